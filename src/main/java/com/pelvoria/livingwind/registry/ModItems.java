/*
 * Registers one block item per wind block, reusing each block's registry name in the item
 * registry, which is separate, so the names do not clash. Every supplier calls get() on a
 * ModBlocks entry, so items can only be built once those blocks exist; registering ITEMS without
 * BLOCKS would fail when these suppliers run.
 */
package com.pelvoria.livingwind.registry;

import com.pelvoria.livingwind.item.WindmillBlockItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "livingwind");

    public static final DeferredHolder<Item, BlockItem> WIND_VANE = ITEMS.register("wind_vane", id ->
            new BlockItem(ModBlocks.WIND_VANE.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

    public static final DeferredHolder<Item, BlockItem> BIRD_WIND_VANE = ITEMS.register("bird_wind_vane", id ->
            new BlockItem(ModBlocks.BIRD_WIND_VANE.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

    public static final DeferredHolder<Item, BlockItem> REDSTONE_WIND_VANE = ITEMS.register("redstone_wind_vane", id ->
            new BlockItem(ModBlocks.REDSTONE_WIND_VANE.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

    /**
     * Both windmills use WindmillBlockItem rather than a plain BlockItem, while the field type
     * stays BlockItem so all five entries share one declared type.
     */
    public static final DeferredHolder<Item, BlockItem> WINDMILL = ITEMS.register("windmill", id ->
            new WindmillBlockItem(ModBlocks.WINDMILL.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

    public static final DeferredHolder<Item, BlockItem> REDSTONE_WINDMILL = ITEMS.register("redstone_windmill", id ->
            new WindmillBlockItem(ModBlocks.REDSTONE_WINDMILL.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));

    private ModItems() {
    }

    /**
     * Must be given the mod event bus, or none of the items are registered.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
