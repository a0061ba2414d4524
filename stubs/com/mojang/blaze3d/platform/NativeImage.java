// Stand-in for Minecraft's NativeImage: an image's pixels in memory, each an ARGB int.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Reads a PNG image. */
    public static NativeImage read(java.io.InputStream in) throws java.io.IOException {
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(in);
        if (png == null) throw new java.io.IOException("Not an image");
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight());
        png.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * There is no bounds check here, unlike Minecraft, which throws for a pixel outside the image.
     */
    public int getPixel(int x, int y) { return pixels[y * width + x]; }
    public void setPixel(int x, int y, int color) { pixels[y * width + x] = color; }
}
