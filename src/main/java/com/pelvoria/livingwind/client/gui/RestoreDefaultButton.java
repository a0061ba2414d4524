/*
 * A text-less button that shows the given hint as its tooltip and draws a 10x10 icon over the
 * normal button background.
 */
package com.pelvoria.livingwind.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Compact icon button for resetting one value or section to defaults. */
public final class RestoreDefaultButton extends Button.Plain {

    private static final Identifier ICON =
            Identifier.fromNamespaceAndPath("livingwind", "textures/gui/restore_default.png");

    public RestoreDefaultButton(int x, int y, int width, int height, OnPress action, String hint) {
        super(x, y, width, height, Component.empty(), action, DEFAULT_NARRATION);
        setTooltip(Tooltip.create(Component.literal(hint)));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        final int renderSize = 10;
        // Centres the icon; a 20 px wide button puts it 5 px in from the left.
        int left = getX() + (getWidth() - renderSize) / 2;
        int top = getY() + (getHeight() - renderSize) / 2;
        // Draws the full texture scaled to 10x10, centred in the button.
        graphics.blit(ICON, left, top, left + renderSize, top + renderSize, 0f, 1f, 0f, 1f);
    }
}
