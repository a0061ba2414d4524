// Stand-in for Minecraft's SpriteContents: a sprite's name, size and private original image (read through the mod's accessor mixin, which it implements here as the mixin would at run time).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.pelvoria.livingwind.mixin.SpriteContentsOriginalImageAccessor;

import net.minecraft.resources.Identifier;

public class SpriteContents implements SpriteContentsOriginalImageAccessor {
    private final Identifier name;
    private final NativeImage originalImage;

    public SpriteContents(Identifier name, NativeImage originalImage) {
        this.name = name;
        this.originalImage = originalImage;
    }

    public Identifier name() { return name; }
    public int width() { return originalImage.getWidth(); }
    public int height() { return originalImage.getHeight(); }

    @Override public NativeImage livingwind$getOriginalImage() { return originalImage; }
}
