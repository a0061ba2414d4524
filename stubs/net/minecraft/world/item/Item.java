// Stand-in for Minecraft's Item: a registered item kind with its properties.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    @Override public Item asItem() { return this; }

    public static class Properties {
        private net.minecraft.resources.ResourceKey<Item> id;
        private int stacksTo = 64;

        public Properties setId(net.minecraft.resources.ResourceKey<Item> id) { this.id = id; return this; }
        public Properties stacksTo(int size) { stacksTo = size; return this; }
        public net.minecraft.resources.ResourceKey<Item> id() { return id; }
        public int maxStackSize() { return stacksTo; }
    }
}
