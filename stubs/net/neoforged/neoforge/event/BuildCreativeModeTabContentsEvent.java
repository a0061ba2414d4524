// Stand-in for NeoForge's BuildCreativeModeTabContentsEvent: fills one creative tab's list.
package net.neoforged.neoforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/**
 * Extends Event directly, so unlike NeoForge it is not a LivingEvent or EntityEvent.
 */
public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab tab) {
        this.tabKey = tabKey;
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    /**
     * Appends with no duplicate check, while NeoForge throws when the same stack is added twice.
     */
    @Override public void accept(ItemStack stack) { tab.getDisplayItems().add(stack); }
    @Override public void accept(ItemLike item) { accept(new ItemStack(item.asItem())); }
}
