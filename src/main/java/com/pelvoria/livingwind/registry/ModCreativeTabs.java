package com.pelvoria.livingwind.registry;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Lists the five block items in the vanilla redstone tab, since every one of them reads the wind
 * and two drive redstone.
 */
public final class ModCreativeTabs {
    private ModCreativeTabs() {
    }

    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(ModItems.WIND_VANE.get());
            event.accept(ModItems.BIRD_WIND_VANE.get());
            event.accept(ModItems.REDSTONE_WIND_VANE.get());
            event.accept(ModItems.WINDMILL.get());
            event.accept(ModItems.REDSTONE_WINDMILL.get());
        }
    }
}
