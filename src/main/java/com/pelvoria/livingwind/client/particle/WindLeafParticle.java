/*
 * Wind-blown foliage fragments. One class serves plain leaves, grass fragments, conifer needles
 * and petals, chosen by the flag each of the four providers passes in. The constructor draws size,
 * lifetime, spin rates and starting angles, then sets an initial drift from the exposed wind. Each
 * tick steers horizontal velocity toward a wind target with a sideways wobble and accelerates the
 * fragment downward, adding wind lift and eddies. It then moves the fragment with block collision,
 * lets it slide, hop and finally vanish on the ground, advances its tumble and sets its fade.
 * extract draws the quad with tumble angles interpolated between ticks.
 */
package com.pelvoria.livingwind.client.particle;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.ParticleShelterContinuity;
import com.pelvoria.livingwind.client.ParticleWaterProtection;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.joml.Quaternionf;

public final class WindLeafParticle extends SingleQuadParticle {
    /** Scaling factors that keep conifer needle clusters calmer than other foliage. */
    private static final double NEEDLE_WIND_DRIFT = 0.40;
    /**
     * The remaining needle factors scale lift, eddy, and ground-hop chance and height in tick,
     * while NEEDLE_FALL_ACCELERATION replaces the fall term of -0.010 for grass or -0.0071 for
     * other foliage.
     */
    private static final double NEEDLE_LIFT = 0.14;
    private static final double NEEDLE_FALL_ACCELERATION = -0.020;
    private static final double NEEDLE_EDDY = 0.12;
    private static final double NEEDLE_GROUND_HOP = 0.30;
    /**
     * Variant flags; each provider sets at most one. Size and lifetime test grass first, then
     * petal, so needles get plain-leaf size and lifetime.
     */
    private final boolean grassFragment;
    private final boolean coniferNeedles;
    private final boolean petalFragment;
    private final float phase;
    private final float phase2;
    /**
     * wobble in [0.70, 1.35] scales sideways instability; windAffinity in [0.72, 1.32] scales wind
     * response.
     */
    private final float wobble;
    private final float windAffinity;
    /**
     * Per-axis tumble rates in radians with random sign, multiplied each tick by the spin factor.
     */
    private final float spinX;
    private final float spinY;
    private final float spinZ;
    /**
     * Current and previous tumble angles; the previous ones are captured at the top of each tick
     * so extract can interpolate.
     */
    private float pitchAngle;
    private float prevPitchAngle;
    private float yawAngle;
    private float prevYawAngle;
    private float rollAngle;
    private float prevRollAngle;
    /**
     * Consecutive ticks spent on the ground, reset when airborne or after a hop.
     */
    private int groundTicks;
    /**
     * Last tick and block where measured exposure read as sheltered, fed to resolve along with the
     * current block.
     */
    private int lastShelteredTick = -1;
    private int lastShelteredX;
    private int lastShelteredY;
    private int lastShelteredZ;
    /** Exposure eased at most once per shelter tick. */
    private float visualExposure = Float.NaN;
    private int visualExposureTick = -1;

    private float nativeExposure() {
        int now = WindShelter.shelterTick();
        int bx = Mth.floor(this.x);
        int by = Mth.floor(this.y);
        int bz = Mth.floor(this.z);
        float measured = WindShelter.trackedParticleExposureAt(this.x, this.y, this.z);
        // A reading in [0, 0.2) counts as sheltered and refreshes the stamp; other readings keep
        // the old one.
        if (measured >= 0.0F && measured < 0.2F) {
            this.lastShelteredTick = now;
            this.lastShelteredX = bx;
            this.lastShelteredY = by;
            this.lastShelteredZ = bz;
        }
        float target = ParticleShelterContinuity.resolve(measured, now, this.lastShelteredTick,
                bx, by, bz, this.lastShelteredX, this.lastShelteredY, this.lastShelteredZ);
        if (this.visualExposureTick != now) {
            this.visualExposure = ParticleShelterContinuity.easeVisualExposure(
                    this.visualExposure, target);
            this.visualExposureTick = now;
        }
        return this.visualExposure;
    }

    private WindLeafParticle(ClientLevel level, double x, double y, double z,
                             double red, double green, double blue,
                             SpriteSet sprites,
                             boolean grassFragment,
                             boolean coniferNeedles,
                             boolean petalFragment) {
        super(level, x, y, z, sprites.first());
        this.grassFragment = grassFragment;
        this.coniferNeedles = coniferNeedles;
        this.petalFragment = petalFragment;
        this.setSprite(sprites.get(this.random));
        // Sizes are grass 0.065–0.11, petal 0.088–0.133, leaves and needles 0.105–0.16; lifetimes
        // are grass 65–149, petal 78–155, leaves and needles 95–194 ticks.
        this.quadSize = grassFragment
                ? 0.065F + this.random.nextFloat() * 0.045F
                : petalFragment
                        ? 0.088F + this.random.nextFloat() * 0.045F
                        : 0.105F + this.random.nextFloat() * 0.055F;
        this.lifetime = grassFragment
                ? 65 + this.random.nextInt(85)
                : petalFragment
                        ? 78 + this.random.nextInt(78)
                        : 95 + this.random.nextInt(100);
        // With physics on, move collides with blocks and sets onGround, which the ground handling
        // in tick depends on.
        this.hasPhysics = true;
        this.gravity = 0.0F;
        this.friction = 0.98F;
        // The provider's velocity arguments arrive here as the tint.
        this.setColor(
                Mth.clamp((float) red, 0.0F, 1.0F),
                Mth.clamp((float) green, 0.0F, 1.0F),
                Mth.clamp((float) blue, 0.0F, 1.0F)
        );
        this.alpha = 0.0F;
        this.phase = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.phase2 = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.wobble = 0.70F + this.random.nextFloat() * 0.65F;
        this.windAffinity = 0.72F + this.random.nextFloat() * 0.60F;
        this.spinX = (this.random.nextBoolean() ? 1 : -1) * (0.046F + this.random.nextFloat() * 0.065F);
        this.spinY = (this.random.nextBoolean() ? 1 : -1) * (0.032F + this.random.nextFloat() * 0.060F);
        this.spinZ = (this.random.nextBoolean() ? 1 : -1) * (0.050F + this.random.nextFloat() * 0.090F);
        this.pitchAngle = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.yawAngle = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.rollAngle = this.random.nextFloat() * (float) (Math.PI * 2.0);

        float exposure = this.nativeExposure();
        float windStrength = ParticleWaterProtection.isSubmerged(this.x, this.y, this.z)
                ? 0.0F
                : ClientWindState.altitudeStrength() * exposure;
        // Initial drift factor is 1.00 for grass, 1.16 for petals and 1.30 otherwise, times 0.40
        // for needles, so a needle starts at 0.52.
        double foliageWindBoost = (grassFragment ? 1.00 : petalFragment ? 1.16 : 1.30)
                * (coniferNeedles ? NEEDLE_WIND_DRIFT : 1.0);
        double initialDriftBoost = WindMath.visualDriftBoost(windStrength) * foliageWindBoost;
        this.xd = windStrength > 0.0F
                ? ClientWindState.altitudeWindX() * exposure * (0.085 + windStrength * 0.025) * initialDriftBoost
                : 0.0;
        this.zd = windStrength > 0.0F
                ? ClientWindState.altitudeWindZ() * exposure * (0.085 + windStrength * 0.025) * initialDriftBoost
                : 0.0;
        // Vertical start is only a small random value in [-0.0125, 0.0125); wind sets none.
        this.yd = (this.random.nextDouble() - 0.5) * 0.025;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        // Captured before the angles advance so extract interpolates from last tick's pose.
        this.prevPitchAngle = this.pitchAngle;
        this.prevYawAngle = this.yawAngle;
        this.prevRollAngle = this.rollAngle;

        boolean underwater = ParticleWaterProtection.isSubmerged(this.x, this.y, this.z);
        // Exposure-scaled wind is clamped to [0, 2.5] for the drift boost, then capped at 1.8 for
        // speed, alignment, lift, hops and spin.
        float observedWind = underwater
                ? 0.0F
                : Mth.clamp(ClientWindState.altitudeStrength() * this.nativeExposure(), 0.0F, 2.5F);
        float wind = Math.min(observedWind, 1.8F);
        float turbulence = underwater || wind <= 0.001F ? 0.0F : ClientWindState.turbulence();

        double windResponse = ClientWindConfig.LEAF_PARTICLE_WIND_RESPONSE.get();
        double fragmentWindFactor = grassFragment ? 1.00 : petalFragment ? 1.16 : 1.30;
        double foliageWindMultiplier = coniferNeedles ? NEEDLE_WIND_DRIFT : 1.0;
        // For a plain leaf with config response 1 and affinity 1.0 this is 1.30, so at wind 1 the
        // target speed is 0.162 × 1.30 ≈ 0.21 before drift boost and surge.
        double response = windResponse * this.windAffinity * fragmentWindFactor * foliageWindMultiplier;
        double highWindDriftBoost = WindMath.visualDriftBoost(observedWind);
        // A zero target in near-still air lets alignment and the 0.88 damping bring the fragment
        // to rest.
        double targetSpeed = wind <= 0.001F ? 0.0 : (0.052 + 0.110 * wind) * response * highWindDriftBoost;
        double direction = Math.toRadians(ClientWindState.directionDegrees());
        double baseX = -Math.sin(direction);
        double baseZ = Math.cos(direction);
        double crossX = -baseZ;
        double crossZ = baseX;

        // Needles wobble at higher frequency but with 0.45 of the amplitude; the raw sum stays
        // within ±0.195, and turbulence raises the scale from its 0.45 base.
        double instability = Math.sin(this.age * (this.coniferNeedles ? 0.120 : 0.075) + this.phase) * 0.13 +
                Math.sin(this.age * (this.coniferNeedles ? 0.055 : 0.031) + this.phase2) * 0.065;
        instability *= this.wobble * (0.45 + turbulence * 0.60)
                * (this.coniferNeedles ? 0.45 : 1.0);
        // Surge varies the target between 0.81 and 1.05 of its speed.
        double surge = 0.93 + 0.12 * Math.sin(this.age * 0.050 + this.phase2);
        double targetX = (baseX + crossX * instability) * targetSpeed * surge;
        double targetZ = (baseZ + crossZ * instability) * targetSpeed * surge;
        // Fraction of the velocity gap closed per tick: 0.045 in calm air, up to about 0.092 at
        // the 1.8 cap.
        double alignment = 0.045 + wind * 0.026;
        this.xd += (targetX - this.xd) * alignment;
        this.zd += (targetZ - this.zd) * alignment;
        if (underwater) {
            this.xd *= 0.65;
            this.zd *= 0.65;
        } else if (wind <= 0.001F) {
            this.xd *= 0.88;
            this.zd *= 0.88;
        }

        double eddy = Math.sin(this.age * 0.088 + this.phase) * 0.008 +
                Math.sin(this.age * 0.037 + this.phase2) * 0.006;
        if (this.coniferNeedles) eddy *= NEEDLE_EDDY;
        // Lift starts only above wind 0.37; at 1.8 with turbulence 0.5 it is 1.43 × 0.012 × 1.0 ≈
        // 0.017, enough to outweigh a leaf's -0.0071 fall term.
        double lift = underwater
                ? 0.0
                : Math.max(0.0, wind - 0.37) * 0.012 * (0.5 + turbulence);
        if (this.coniferNeedles) lift *= NEEDLE_LIFT;
        double wantedYd = (this.grassFragment ? -0.010 : this.coniferNeedles ? NEEDLE_FALL_ACCELERATION : -0.0071)
                + lift + eddy;
        // wantedYd acts as a per-tick acceleration scaled by 0.10, with a drag of 0.0018 × yd. A
        // leaf in still air would settle near -0.39 without the clamp, so the -0.125 floor sets
        // its terminal fall speed.
        this.yd += (wantedYd - this.yd * 0.018) * 0.10;
        this.yd = Mth.clamp(this.yd, -0.125, 0.100);

        this.move(this.xd, this.yd, this.zd);
        if (this.onGround) {
            this.groundTicks++;
            // Ground friction removes 29% of horizontal speed on each grounded tick.
            this.xd *= 0.71;
            this.zd *= 0.71;
            // Above wind 0.24 the hop chance grows with wind: 7% per tick at wind 1, or 2.1% for
            // needles. A hop lifts the fragment, pushes it downwind and resets the ground count.
            if (wind > 0.24F && this.random.nextFloat() < (0.025F + wind * 0.045F)
                    * (this.coniferNeedles ? NEEDLE_GROUND_HOP : 1.0)) {
                this.yd = (0.027 + this.random.nextDouble() * 0.045 + wind * 0.014)
                        * (this.coniferNeedles ? NEEDLE_GROUND_HOP : 1.0);
                this.xd += baseX * 0.025 * wind * (this.coniferNeedles ? NEEDLE_WIND_DRIFT : 1.0);
                this.zd += baseZ * 0.025 * wind * (this.coniferNeedles ? NEEDLE_WIND_DRIFT : 1.0);
                this.groundTicks = 0;
            }
            // The threshold is redrawn each tick in 28..42, so a resting fragment lasts at least
            // 29 grounded ticks and is always gone by the 43rd.
            if (this.groundTicks > 28 + this.random.nextInt(15)) this.remove();
        } else {
            this.groundTicks = 0;
        }

        // Needles tumble faster in calm air (0.94 versus 0.68) but gain only 0.4 of the wind term;
        // with zero turbulence the result is scaled to 0.70.
        float spin = (this.coniferNeedles ? 0.94F : 0.68F) + wind * 0.580F
                * (this.coniferNeedles ? 0.4F : 1.0F);
        spin *= (float) (0.70 + 0.30 * turbulence);
        // Pitch also gets an oscillating nudge, slower and larger for non-needle foliage.
        this.pitchAngle += this.spinX * spin + (float) Math.sin(this.age * (this.coniferNeedles ? 0.120 : 0.060) + this.phase) * (this.coniferNeedles ? 0.009F : 0.017F);
        this.yawAngle += this.spinY * spin;
        this.rollAngle += this.spinZ * spin;
        // Opacity peaks at 0.93, ramping up over 7 ticks and down over the last 18.
        float fadeIn = Mth.clamp(this.age / 7.0F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp((this.lifetime - this.age) / 18.0F, 0.0F, 1.0F);
        this.alpha = 0.93F * Math.min(fadeIn, fadeOut);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    public void extract(QuadParticleRenderState particles, Camera camera, float partialTick) {
        // Working on a copy keeps the camera's own quaternion unchanged while the tumble turns are
        // applied in the camera-facing frame.
        Quaternionf rotation = new Quaternionf(camera.rotation());
        // Yaw, pitch, then roll, each lerped by partialTick between last and current tick so
        // tumbling stays smooth between ticks.
        rotation.rotateY(Mth.lerp(partialTick, this.prevYawAngle, this.yawAngle));
        rotation.rotateX(Mth.lerp(partialTick, this.prevPitchAngle, this.pitchAngle));
        rotation.rotateZ(Mth.lerp(partialTick, this.prevRollAngle, this.rollAngle));
        this.extractRotatedQuad(particles, camera, rotation, partialTick);
    }

    /**
     * Plain leaves: all variant flags false.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level,
                                       double x, double y, double z,
                                       double xd, double yd, double zd,
                                       RandomSource randomSource) {
            return new WindLeafParticle(level, x, y, z, xd, yd, zd, this.sprites, false, false, false);
        }
    }

    /**
     * Grass fragments: smallest and shortest-lived.
     */
    public static final class GrassProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public GrassProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource randomSource) {
            return new WindLeafParticle(level, x, y, z, xd, yd, zd, this.sprites, true, false, false);
        }
    }

    /**
     * Conifer needles: leaf size and lifetime with the calmer needle motion.
     */
    public static final class NeedlesProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public NeedlesProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource randomSource) {
            return new WindLeafParticle(level, x, y, z, xd, yd, zd, this.sprites, false, true, false);
        }
    }

    /**
     * Petals: mid-size, with a 1.16 wind factor.
     */
    public static final class PetalProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public PetalProvider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType particleType, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource randomSource) {
            return new WindLeafParticle(level, x, y, z, xd, yd, zd, this.sprites, false, false, true);
        }
    }
}
