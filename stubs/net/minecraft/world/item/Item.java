// Stand-in for Minecraft's Item: a registered item kind with its properties.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    public Item(Properties properties) {
    }

    @Override public Item asItem() { return this; }

    public static class Properties {
        // The id is the game's business (translation key, loot), not read here.
        public Properties setId(net.minecraft.resources.ResourceKey<Item> id) { return this; }
    }
}
