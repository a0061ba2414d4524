// Stand-in for Minecraft's ARGB: packing colour channels into an ARGB int.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** Channels from 0..1, each rounded down to 0..255. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return color((int) (alpha * 255.0F), (int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F));
    }
}
