// Stand-in for Minecraft's GuiGraphicsExtractor: keeps the rectangles and text drawn on the GUI, in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    /** Stand-in only: a filled rectangle. */
    public record Fill(int x0, int y0, int x1, int y1, int color) { }

    /** Stand-in only: a text run. */
    public record Text(String text, int x, int y, int color, boolean shadow) { }

    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();

    public void fill(int x0, int y0, int x1, int y1, int color) { fills.add(new Fill(x0, y0, x1, y1, color)); }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(new Text(text, x, y, color, shadow)); }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }

    public void text(Font font, String text, int x, int y, int color) { text(font, text, x, y, color, true); }

    public void centeredText(Font font, String text, int x, int y, int color) { text(font, text, x - font.width(text) / 2, y, color, true); }

    public void centeredText(Font font, Component text, int x, int y, int color) { centeredText(font, text.getString(), x, y, color); }

    /** Stand-in only: a textured quad. */
    public record Blit(Identifier texture, int x0, int y0, int x1, int y1) { }

    public final List<Blit> blits = new ArrayList<>();
    /** Stand-in only: the clip rectangles currently in force, innermost last. */
    public final List<int[]> scissors = new ArrayList<>();

    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) { blits.add(new Blit(texture, x0, y0, x1, y1)); }

    public void enableScissor(int x0, int y0, int x1, int y1) { scissors.add(new int[]{x0, y0, x1, y1}); }

    public void disableScissor() { scissors.remove(scissors.size() - 1); }
}
