// Stand-in for Minecraft's CreativeModeTab: a named tab listing item stacks.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getDisplayItems() { return items; }

    /** The tab's item list, as the contents event fills it. */
    public interface Output {
        void accept(ItemStack stack);

        default void accept(net.minecraft.world.level.ItemLike item) { accept(new ItemStack(item.asItem())); }
    }
}
