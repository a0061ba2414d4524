// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one textured quad, with its sprite, size, colour and alpha; extract() hands the camera-facing quad to the render state.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
        this.quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }

    /** Stand-in only: the sprite shown now. */
    public TextureAtlasSprite sprite() { return sprite; }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    protected void setAlpha(float alpha) { this.alpha = alpha; }

    /** Stand-in only: the current colour and alpha as ARGB. */
    public int color() { return ARGB.colorFromFloat(alpha, rCol, gCol, bCol); }

    protected float getU0() { return sprite.getU0(); }
    protected float getU1() { return sprite.getU1(); }
    protected float getV0() { return sprite.getV0(); }
    protected float getV1() { return sprite.getV1(); }

    protected abstract Layer getLayer();

    /**
     * Unlike Minecraft's SingleQuadParticle, the quad always takes the camera's own rotation, with
     * no facing-camera mode and no roll.
     */
    public void extract(QuadParticleRenderState particles, Camera camera, float partialTick) {
        extractRotatedQuad(particles, camera, camera.rotation(), partialTick);
    }

    protected void extractRotatedQuad(QuadParticleRenderState particles, Camera camera, Quaternionf rotation, float partialTick) {
        Vec3 cam = camera.position();
        // The size passed is the quadSize field itself, where Minecraft calls
        // getQuadSize(partialTick), which subclasses can override.
        particles.add(getLayer(),
                (float) (Mth.lerp(partialTick, xo, x) - cam.x),
                (float) (Mth.lerp(partialTick, yo, y) - cam.y),
                (float) (Mth.lerp(partialTick, zo, z) - cam.z),
                rotation.x, rotation.y, rotation.z, rotation.w, quadSize,
                getU0(), getU1(), getV0(), getV1(), color(), getLightCoords(partialTick));
    }

    /** How a quad particle is blended. */
    public enum Layer { OPAQUE, TRANSLUCENT }
}
