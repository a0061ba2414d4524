/*
 * Extends LeafTypeMappingScreen only by painting the screen background first on every render; the
 * constructor hands the parent screen, values and save callback through unchanged.
 */
package com.pelvoria.livingwind.client.gui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ForgeLeafTypeMappingScreen extends LeafTypeMappingScreen {
    public ForgeLeafTypeMappingScreen(Screen parent, List<? extends String> values, Consumer<List<String>> save) {
        super(parent, values, save);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Paint the screen background before the shared screen rendering.
        extractBackground(graphics);
        // Calling super after the background keeps the shared screen content drawn on top of it.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
