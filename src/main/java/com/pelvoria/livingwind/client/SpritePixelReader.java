package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.mixin.SpriteContentsOriginalImageAccessor;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Reads sprite pixels from the sprite's original image and returns them as RGBA.
 */
public final class SpritePixelReader {
    private SpritePixelReader() { }

    public static int getPixelRGBA(
        final TextureAtlasSprite sprite, final int mipLevel, final int x, final int y
    ) {
        // Swap the red and blue channels of the image pixel.
        final int argb = ((SpriteContentsOriginalImageAccessor) sprite.contents())
            .livingwind$getOriginalImage().getPixel(x, y);
        // Alpha and green stay in place; the low and high colour bytes are exchanged. Example:
        // 0xFF112233 becomes 0xFF332211.
        return (argb & 0xFF00FF00) | ((argb >>> 16) & 0xFF) | ((argb & 0xFF) << 16);
    }
}
