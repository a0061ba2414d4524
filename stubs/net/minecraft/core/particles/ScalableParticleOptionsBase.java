// Stand-in for Minecraft's ScalableParticleOptionsBase: particle options with a size scale.
package net.minecraft.core.particles;

public abstract class ScalableParticleOptionsBase implements ParticleOptions {
    private final float scale;

    protected ScalableParticleOptionsBase(float scale) {
        this.scale = scale;
    }

    public float getScale() { return scale; }
}
