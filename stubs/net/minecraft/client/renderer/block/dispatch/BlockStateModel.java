// Stand-in for Minecraft's BlockStateModel: a block state's model parts and its particle material.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public record BlockStateModel(List<BlockStateModelPart> parts, Material particleMaterial) {
    public void collectParts(RandomSource random, List<BlockStateModelPart> out) { out.addAll(parts); }

    /** A material: the sprite it draws. */
    public record Material(TextureAtlasSprite sprite) { }
}
