/*
 * Simulates and draws a single wind streak. Each streak gets a random lifetime, length, width,
 * opacity and wave phase at creation. Every tick it eases its horizontal heading toward the
 * current direction from ClientWindState. It moves at a speed set by altitude strength, with a
 * small sideways weave scaled by turbulence, and it fades in and out. Rendering lays a chain of
 * camera-facing quads along the heading and bends them into a travelling sine wave. A shared
 * counter goes up in the constructor and down once in remove, so it tracks how many streaks are
 * alive.
 */
package com.pelvoria.livingwind.client.particle;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WindStreakParticle extends SingleQuadParticle {
    /**
     * Shared across all instances. The decrement in remove clamps at zero, so removals after
     * resetActiveCount cannot drive the count negative.
     */
    private static final AtomicInteger ACTIVE = new AtomicInteger();
    private static final int RIBBON_SEGMENTS = 4;
    private static final float QUARTER_SINE = 0.70710677F;

    private final float length;
    private final float width;
    private final float baseAlpha;
    private final float phase;
    private float dirX;
    private float dirZ;
    /**
     * Set on the first remove so later remove calls do not decrement ACTIVE again.
     */
    private boolean released;

    private WindStreakParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        setSprite(sprites.get(this.random));
        this.hasPhysics = false;
        this.gravity = 0.0F;
        // Ranges: lifetime 36–59 ticks, length 2.75–5.75, width 0.22–0.33, base alpha 0.42–0.58.
        this.lifetime = 36 + this.random.nextInt(24);
        this.length = 2.75F + this.random.nextFloat() * 3.0F;
        this.width = 0.22F + this.random.nextFloat() * 0.11F;
        this.baseAlpha = 0.42F + this.random.nextFloat() * 0.16F;
        this.phase = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.quadSize = 0.10F;
        this.setColor(0.88F, 0.94F, 1.0F);
        // Starts invisible; tick raises alpha through the fade-in.
        this.setAlpha(0.0F);
        float radians = (float) Math.toRadians(ClientWindState.directionDegrees());
        // Maps the wind angle to the unit vector (-sin, cos). For example, 0° gives (0, 1), which
        // is +Z, and 90° gives (-1, 0).
        this.dirX = -Mth.sin(radians);
        this.dirZ = Mth.cos(radians);
        ACTIVE.incrementAndGet();
    }

    public static int activeCount() {
        return ACTIVE.get();
    }

    /** Drops the live count without destroying particles. */
    public static void resetActiveCount() {
        ACTIVE.set(0);
    }

    @Override
    public void remove() {
        if (!this.released) {
            this.released = true;
            ACTIVE.updateAndGet(count -> Math.max(0, count - 1));
        }
        super.remove();
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The post-increment compares the old age, so a particle with lifetime 40 is removed on
        // the tick it reaches age 40. Turning streaks off in the config removes every streak on
        // its next tick.
        if (!ClientWindConfig.WIND_STREAKS_ENABLED.get() || this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        float radians = (float) Math.toRadians(ClientWindState.directionDegrees());
        float targetX = -Mth.sin(radians);
        float targetZ = Mth.cos(radians);
        // Moves 13% of the way toward the target heading each tick. A blend between opposite
        // headings can shrink toward zero length, so it is renormalised only when the length is
        // clearly above zero.
        this.dirX += (targetX - this.dirX) * 0.13F;
        this.dirZ += (targetZ - this.dirZ) * 0.13F;
        float length = Mth.sqrt(this.dirX * this.dirX + this.dirZ * this.dirZ);
        if (length > 0.01F) {
            this.dirX /= length;
            this.dirZ /= length;
        }
        float strength = Math.min(2.5F, ClientWindState.altitudeStrength());
        // Strength is capped at 2.5, so speed is at most 0.2825 blocks per tick. At strength 1 the
        // speed is 0.185.
        double speed = 0.12 + 0.065 * strength;
        float turbulence = ClientWindState.turbulence();
        // The weave is applied along (-dirZ, dirX), at right angles to the heading. Its amplitude
        // is 0.0015 + 0.003·turbulence, for example 0.0045 at turbulence 1.
        double weave = Math.sin(this.age * 0.12F + this.phase) * (0.0015 + 0.0030 * turbulence);
        this.move(this.dirX * speed - this.dirZ * weave,
                0.0012 * Math.sin(this.age * 0.09F + this.phase),
                this.dirZ * speed + this.dirX * weave);
        // Age has already been incremented here. For lifetime 40 at age 5, fadeIn is 0.556 and
        // fadeOut is 1, so alpha is 0.556 × baseAlpha.
        float fadeIn = Mth.clamp(this.age / 9.0F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp((this.lifetime - this.age) / 12.0F, 0.0F, 1.0F);
        this.setAlpha(this.baseAlpha * Math.min(fadeIn, fadeOut));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void extract(
            QuadParticleRenderState output,
            Camera camera,
            float partialTickTime
    ) {
        Vec3 cameraPos = camera.position();
        // Interpolated between ticks and expressed relative to the camera, which is what the quad
        // render state is given.
        float px = (float) (Mth.lerp(partialTickTime, this.xo, this.x) - cameraPos.x);
        float py = (float) (Mth.lerp(partialTickTime, this.yo, this.y) - cameraPos.y);
        float pz = (float) (Mth.lerp(partialTickTime, this.zo, this.z) - cameraPos.z);

        // Builds a rotation frame. Right follows the heading, sideAxis is at right angles to both
        // the heading and the line to the camera, and back completes the frame. When the heading
        // points straight at the camera, the cross product vanishes and world up is used instead.
        Vector3f right = new Vector3f(this.dirX, 0.0F, this.dirZ).normalize();
        Vector3f sideAxis = new Vector3f(right).cross(-px, -py, -pz);
        if (sideAxis.lengthSquared() < 1.0E-4F) {
            sideAxis.set(0.0F, 1.0F, 0.0F);
        } else {
            sideAxis.normalize();
        }
        Vector3f back = new Vector3f(right).cross(sideAxis).normalize();
        Quaternionf orientation = new Quaternionf().setFromNormalized(
                new Matrix3f().setColumn(0, right).setColumn(1, sideAxis).setColumn(2, back));

        // One segment per width of length, for example length 4 and width 0.25 give 16 segments,
        // each with a chord of 0.25. Every segment shares the same orientation.
        int segments = Math.max(1, (int) Math.ceil(this.length / this.width));
        float chordLength = this.length / segments;
        int color = ARGB.colorFromFloat(this.alpha, this.rCol, this.gCol, this.bCol);
        int lightCoords = this.getLightCoords(partialTickTime);
        float animatedAge = (this.age + partialTickTime) * 0.105F + this.phase;
        // For example, width 0.25 gives an amplitude of 0.29.
        float amplitude = 0.19F + this.width * 0.40F;
        for (int i = 0; i < segments; i++) {
            // Each segment sits at its centre fraction t along the ribbon. The sin(πt) taper pins
            // the ends near the centre line, and the phase term makes the wave travel along the
            // ribbon over time.
            float normalizedCenter = (i + 0.5F) / segments;
            float taper = (float) Math.sin(normalizedCenter * Math.PI);
            float sideOffset = amplitude * taper * (float) Math.sin(animatedAge + normalizedCenter * 3.6F);
            float ribbonOffset = (normalizedCenter - 0.5F) * this.length;
            float centerX = px + right.x * ribbonOffset + sideAxis.x * sideOffset;
            float centerY = py + right.y * ribbonOffset + sideAxis.y * sideOffset;
            float centerZ = pz + right.z * ribbonOffset + sideAxis.z * sideOffset;
            output.add(
                    this.getLayer(),
                    centerX, centerY, centerZ,
                    orientation.x, orientation.y, orientation.z, orientation.w,
                    chordLength * 0.52F,
                    Mth.lerp((float) i / segments, this.getU0(), this.getU1()),
                    Mth.lerp((float) (i + 1) / segments, this.getU0(), this.getU1()),
                    this.getV0(), this.getV1(), color, lightCoords);
        }
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed,
                RandomSource random
        ) {
            // The requested velocity is ignored; motion comes only from the wind state in tick.
            return new WindStreakParticle(level, x, y, z, this.sprites);
        }
    }
}
