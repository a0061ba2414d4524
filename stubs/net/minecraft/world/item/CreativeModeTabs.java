// Stand-in for Minecraft's CreativeModeTabs: keys of the vanilla tabs, registered at start.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks");
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = register("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities");

    private CreativeModeTabs() {
    }

    public static void bootstrap() {
    }

    private static ResourceKey<CreativeModeTab> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Registers a bare tab with no title, icon or display items, where Minecraft builds each
        // tab with these.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, new CreativeModeTab());
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
