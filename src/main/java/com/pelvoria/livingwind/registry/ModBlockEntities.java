/*
 * Registers the mod's two block entity types in the "livingwind" namespace through a deferred
 * register. Each type's supplier looks up its blocks through ModBlocks holders, so blocks must
 * already be registered when these suppliers run. NeoForge fires the block registry before block
 * entity types, which gives that order. register(bus) must be called on the mod bus before either
 * holder can resolve.
 */
package com.pelvoria.livingwind.registry;

import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "livingwind");

    /**
     * One type is shared by the plain, bird and redstone vanes, so all three create
     * WindVaneBlockEntity instances. A new vane block must be added to this array, or the type
     * will not accept that block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindVaneBlockEntity>> WIND_VANE =
            TYPES.register("wind_vane", () -> new BlockEntityType<>(
                    WindVaneBlockEntity::new,
                    new Block[]{
                            ModBlocks.WIND_VANE.get(),
                            ModBlocks.BIRD_WIND_VANE.get(),
                            ModBlocks.REDSTONE_WIND_VANE.get()
                    }
            ));

    /**
     * Both windmill variants share one WindmillBlockEntity type. What differs between the two
     * blocks comes from the flag passed to WindmillBlock, not from the block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WindmillBlockEntity>> WINDMILL =
            TYPES.register("windmill", () -> new BlockEntityType<>(
                    WindmillBlockEntity::new,
                    new Block[]{ModBlocks.WINDMILL.get(), ModBlocks.REDSTONE_WINDMILL.get()}
            ));

    private ModBlockEntities() {
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
