/*
 * Starts an ExampleHost so that the mod's registration runs. It then checks through the built-in
 * registries that each of the five ids has both a block and a block item bound to it, that the
 * special classes are used where expected, that the windmill block entity accepts the redstone
 * windmill, and that the wind leaf particle exists. Finally it requires that the redstone blocks
 * creative tab lists exactly these five items, in the same order.
 */
package com.pelvoria.livingwind.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.block.RedstoneWindVaneBlock;
import com.pelvoria.livingwind.block.WindmillBlock;
import com.pelvoria.livingwind.item.WindmillBlockItem;

import example.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's blocks, items, block entities and particles are registered by id at start. */
class RegistrationTest {
    @TempDir
    Path gameDir;

    @Test
    void everythingIsRegisteredAndListedInTheCreativeTab() {
        // The host is built only for its registration side effects; the object itself is not used.
        new ExampleHost(gameDir);
        List<String> names = List.of("wind_vane", "bird_wind_vane", "redstone_wind_vane", "windmill", "redstone_windmill");
        for (String name : names) {
            Identifier id = Identifier.fromNamespaceAndPath("livingwind", name);
            // The cast fails if the id names an item that is not a BlockItem.
            BlockItem item = (BlockItem) BuiltInRegistries.ITEM.getValue(id);
            // assertSame checks that the item wraps the very same block instance that is
            // registered under the id.
            assertSame(BuiltInRegistries.BLOCK.getValue(id), item.getBlock(), name);
        }
        assertInstanceOf(RedstoneWindVaneBlock.class, ModBlocks.REDSTONE_WIND_VANE.get());
        assertInstanceOf(WindmillBlock.class, BuiltInRegistries.BLOCK.getValue(Identifier.parse("livingwind:redstone_windmill")));
        assertInstanceOf(WindmillBlockItem.class, ModItems.WINDMILL.get());
        // The windmill block entity type is shared, so it must also accept the redstone windmill's
        // state.
        assertTrue(ModBlockEntities.WINDMILL.get().isValid(ModBlocks.REDSTONE_WINDMILL.get().defaultBlockState()));
        assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(Identifier.parse("livingwind:wind_leaf")));

        // The tab is resolved through its registry key, and its display items are reduced to their
        // Item instances.
        List<Item> tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.REDSTONE_BLOCKS.location())
                .getDisplayItems().stream().map(ItemStack::getItem).toList();
        // List equality requires exactly these five items in this order, and nothing else in the
        // tab.
        assertEquals(names.stream().map(n -> BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("livingwind", n))).toList(), tab);
    }
}
