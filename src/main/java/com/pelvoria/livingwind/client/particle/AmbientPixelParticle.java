/*
 * Ambient pixel motes that drift on the client wind. A provider builds each mote with a random
 * sprite, size, alpha, lifetime and phase offsets. Each tick steers its horizontal velocity toward
 * a downwind target with a cross-wind sway, eases its climb or sink rate, moves it without block
 * collision, and fades it in and out. The constructor and tick both scale wind by nativeExposure,
 * which keeps its own memory of the last sheltered block and an exposure value eased once per
 * shelter tick. Underwater, wind is zeroed and drift is damped.
 */
package com.pelvoria.livingwind.client.particle;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.ParticleShelterContinuity;
import com.pelvoria.livingwind.client.ParticleWaterProtection;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public final class AmbientPixelParticle extends SingleQuadParticle {
    private final float phaseA;
    private final float phaseB;
    private final float baseAlpha;
    /**
     * swayBias and liftBias are each drawn from [0.78, 1.22] and scale this mote's cross-wind sway
     * and upward drift.
     */
    private final float swayBias;
    private final float liftBias;
    /**
     * Last shelter tick and block where the measured exposure counted as sheltered, with -1
     * meaning none yet; they are passed to ParticleShelterContinuity.resolve together with the
     * current block.
     */
    private int lastShelteredTick = -1;
    private int lastShelteredX;
    private int lastShelteredY;
    private int lastShelteredZ;
    /**
     * Eased exposure and the shelter tick it was computed for; the initial NaN is handed as-is to
     * the first easeVisualExposure call.
     */
    private float visualExposure = Float.NaN;
    private int visualExposureTick = -1;

    private float nativeExposure() {
        int now = WindShelter.shelterTick();
        int bx = Mth.floor(x);
        int by = Mth.floor(y);
        int bz = Mth.floor(z);
        float measured = WindShelter.trackedParticleExposureAt(x, y, z);
        // A reading in [0, 0.2) counts as sheltered and stamps the tick and block; negative or
        // higher readings leave the previous stamp unchanged.
        if (measured >= 0.0F && measured < 0.2F) {
            lastShelteredTick = now;
            lastShelteredX = bx;
            lastShelteredY = by;
            lastShelteredZ = bz;
        }
        float target = ParticleShelterContinuity.resolve(measured, now, lastShelteredTick, bx, by, bz,
                lastShelteredX, lastShelteredY, lastShelteredZ);
        // Easing runs at most once per shelter tick, so the constructor and tick calling this
        // within the same shelter tick get one value instead of easing twice.
        if (visualExposureTick != now) {
            visualExposure = ParticleShelterContinuity.easeVisualExposure(visualExposure, target);
            visualExposureTick = now;
        }
        return visualExposure;
    }

    private AmbientPixelParticle(ClientLevel level, double x, double y, double z,
                                 double red, double green, double blue,
                                 SpriteSet sprites) {
        super(level, x, y, z, sprites.first());
        this.setSprite(sprites.get(this.random));
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.friction = 0.99F;
        int minLifetime = ClientWindConfig.AMBIENT_LIFETIME_MIN_TICKS.get();
        // Raising max to at least min keeps the nextInt bound at 1 or more: min 40 and max 60
        // gives 40..60 inclusive, while min 40 and max 30 gives exactly 40.
        int maxLifetime = Math.max(minLifetime, ClientWindConfig.AMBIENT_LIFETIME_MAX_TICKS.get());
        this.lifetime = minLifetime + this.random.nextInt(maxLifetime - minLifetime + 1);
        this.quadSize = 0.026F + this.random.nextFloat() * 0.010F;
        this.phaseA = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.phaseB = this.random.nextFloat() * (float) (Math.PI * 2.0);
        this.baseAlpha = 0.58F + this.random.nextFloat() * 0.20F;
        this.swayBias = 0.78F + this.random.nextFloat() * 0.44F;
        this.liftBias = 0.78F + this.random.nextFloat() * 0.44F;
        this.setAlpha(0.0F);
        // The provider passes its velocity arguments here, so spawners encode the tint in the
        // velocity slots.
        this.setColor(
                Mth.clamp((float) red, 0.0F, 1.0F),
                Mth.clamp((float) green, 0.0F, 1.0F),
                Mth.clamp((float) blue, 0.0F, 1.0F)
        );

        float exposure = this.nativeExposure();
        float windStrength = ParticleWaterProtection.isSubmerged(this.x, this.y, this.z)
                ? 0.0F
                : ClientWindState.altitudeStrength() * exposure;
        double ambientWindMultiplier = ParticleWindFilter.ambientWindResponseMultiplier();
        // Strength is capped at 1.6 for speed, so at multiplier 1 the base speed peaks at 0.025 +
        // 0.032 = 0.057 before exposure and drift boost.
        double speed = (0.025 + Math.min(windStrength, 1.6F) * 0.020) * ambientWindMultiplier;
        this.xd = windStrength > 0.0F
                ? ClientWindState.altitudeWindX() * exposure * speed * WindMath.visualDriftBoost(windStrength)
                : 0.0;
        this.zd = windStrength > 0.0F
                ? ClientWindState.altitudeWindZ() * exposure * speed * WindMath.visualDriftBoost(windStrength)
                : 0.0;
        this.yd = 0.0045 + (this.random.nextDouble() - 0.5) * 0.006;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;

        // Post-increment compares the old age, so a mote with lifetime L runs L active ticks and
        // is removed on the next.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }

        boolean underwater = ParticleWaterProtection.isSubmerged(this.x, this.y, this.z);
        float windStrength = underwater ? 0.0F : ClientWindState.altitudeStrength() * this.nativeExposure();
        // Turbulence is dropped in still or submerged air so it cannot add sway, gust or lift to a
        // mote with no wind.
        float turbulence = underwater || windStrength <= 0.001F ? 0.0F : ClientWindState.turbulence();
        float windForSpeed = Math.min(windStrength, 1.6F);
        double ambientWindMultiplier = ParticleWindFilter.ambientWindResponseMultiplier();
        double targetSpeed = (0.026 + windForSpeed * 0.042) * ambientWindMultiplier;
        // Direction d gives the unit wind vector (-sin d, cos d) and the perpendicular (-cos d,
        // -sin d); at 0° wind blows toward +Z and the cross vector is (-1, 0).
        double direction = Math.toRadians(ClientWindState.directionDegrees());
        double windX = -Math.sin(direction);
        double windZ = Math.cos(direction);
        double crossX = -windZ;
        double crossZ = windX;
        double ambientSwayMultiplier = ParticleWindFilter.ambientSwayMultiplier();

        double sway = Math.sin(this.age * 0.055 + this.phaseA) * 0.72 +
                Math.sin(this.age * 0.021 + this.phaseB) * 0.28;
        double swayStrength = sway * this.swayBias * ambientSwayMultiplier
                * (0.035 + turbulence * 0.105 + ClientWindState.directionInstability() * 0.055);
        double gust = 1.0 + Math.sin(this.age * 0.033 + this.phaseB) * turbulence * 0.055;

        double targetX = underwater
                ? 0.0
                : windForSpeed * targetSpeed * gust * WindMath.visualDriftBoost(windStrength);
        double targetZ = underwater
                ? 0.0
                : windForSpeed * targetSpeed * gust * WindMath.visualDriftBoost(windStrength);
        double targetAlongX = windX * targetX + crossX * targetX * swayStrength;
        double targetAlongZ = windZ * targetZ + crossZ * targetZ * swayStrength;
        // Fraction of the gap to the target closed each tick; at the 1.6 cap with no turbulence it
        // is 0.095, about 10% per tick.
        double response = 0.055 + windForSpeed * 0.025 + turbulence * 0.018;
        this.xd += (targetAlongX - this.xd) * response;
        this.zd += (targetAlongZ - this.zd) * response;
        // Extra damping on top of steering: 0.65 per tick halts motes quickly underwater, while
        // 0.88 lets them coast to rest in still air.
        if (underwater) {
            this.xd *= 0.65;
            this.zd *= 0.65;
        } else if (windStrength <= 0.001F) {
            this.xd *= 0.88;
            this.zd *= 0.88;
        }

        double ambientLiftMultiplier = ParticleWindFilter.ambientLiftMultiplier();
        double bob = Math.sin(this.age * 0.17 + this.phaseA) * 0.0028 +
                Math.sin(this.age * 0.061 + this.phaseB) * 0.0016;
        double wantedYd = (0.0038 + windForSpeed * 0.0036 + turbulence * 0.0015)
                * this.liftBias * ambientLiftMultiplier + bob;
        // calmAmount is 1 at zero wind and 0 from strength 0.35 up; at 0.175 it is 0.5, giving
        // half the lift minus 0.0115, so motes sink in calm air.
        double calmAmount = 1.0 - Mth.clamp(windStrength / 0.35F, 0.0F, 1.0F);
        if (underwater) {
            wantedYd = 0.0;
        } else {
            wantedYd = wantedYd * (1.0 - calmAmount) - 0.023 * calmAmount;
        }
        // Vertical speed moves 10.5% of the way to wantedYd each tick instead of jumping to it.
        this.yd += (wantedYd - this.yd) * 0.105;

        this.move(this.xd, this.yd, this.zd);
        this.xd *= 0.993;
        this.zd *= 0.993;
        this.yd *= 0.965;

        // Opacity ramps up over the first 8 ticks and down over the last 14, reaching 0 on the
        // final active tick.
        float fadeIn = Math.min(1.0F, this.age / 8.0F);
        float fadeOut = Math.min(1.0F, (this.lifetime - this.age) / 14.0F);
        this.setAlpha(this.baseAlpha * Math.max(0.0F, Math.min(fadeIn, fadeOut)));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    /**
     * Builds motes from the registered sprite set, and the velocity arguments become the color.
     */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType simpleParticleType, ClientLevel level,
                                       double x, double y, double z,
                                       double xd, double yd, double zd,
                                       RandomSource randomSource) {
            return new AmbientPixelParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
