/*
 * Adds two aqua, translated tooltip lines to Create's windmill bearing item. It does so only while
 * the synced wind state reports the Create windmill integration as enabled, which also requires a
 * server sync and a wind-enabled dimension.
 */
package com.pelvoria.livingwind.client;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class CreateWindmillTooltip {

    private CreateWindmillTooltip() {
    }

    public static void onTooltip(ItemTooltipEvent event) {
        if (!ClientWindState.createWindmillsEnabled()) {
            return;
        }

        // The item is matched by registry namespace and path, so the check needs no Create
        // classes.
        Identifier itemId = BuiltInRegistries.ITEM.getKey(event.getItemStack().getItem());
        if (!"create".equals(itemId.getNamespace()) || !"windmill_bearing".equals(itemId.getPath())) {
            return;
        }

        event.getToolTip().add(Component.translatable("tooltip.livingwind.create_windmill_bearing_header")
                .withStyle(ChatFormatting.AQUA));
        event.getToolTip().add(Component.translatable("tooltip.livingwind.create_windmill_bearing")
                .withStyle(ChatFormatting.AQUA));
    }
}
