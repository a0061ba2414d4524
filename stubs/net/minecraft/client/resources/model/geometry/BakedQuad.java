// Stand-in for Minecraft's BakedQuad: a quad's material (sprite and tint index).
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record BakedQuad(MaterialInfo materialInfo) {
    /** The sprite a quad draws and its tint index (-1 for none). */
    public record MaterialInfo(TextureAtlasSprite sprite, int tintIndex) { }
}
