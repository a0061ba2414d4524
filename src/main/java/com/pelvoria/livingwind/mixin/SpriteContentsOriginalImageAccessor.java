/*
 * Accessor mixin exposing SpriteContents' private originalImage field; cast a SpriteContents to
 * this interface to read it.
 */
package com.pelvoria.livingwind.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SpriteContents.class)
public interface SpriteContentsOriginalImageAccessor {
    @Accessor("originalImage")
    NativeImage livingwind$getOriginalImage();
}
