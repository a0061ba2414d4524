// Stand-in for Minecraft's Gui: the in-game HUD, whether it is hidden (F1), and its layers drawn in order each frame.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

public class Gui {
    public final Hud hud = new Hud();
    /** Stand-in only: the HUD layers by id, bottom first. */
    public final Map<Identifier, Layer> layers = new LinkedHashMap<>();
    /** Stand-in only: the GUI-scaled window size screens are laid out in. */
    public int guiWidth = 640, guiHeight = 360;
    private Screen screen;

    /** The open screen, or null in game. */
    public Screen screen() { return screen; }

    /** Shows a screen (null closes it) and initialises it at the window size. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(Minecraft.getInstance(), guiWidth, guiHeight);
    }

    /** Draws every layer, bottom first. */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
    }

    /** The HUD's hidden flag. */
    public static class Hud {
        private boolean hidden;

        public boolean isHidden() { return hidden; }
    }

    /** One HUD layer. */
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }
}
