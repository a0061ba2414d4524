/*
 * Gives Scorchful sandstorm dust a horizontal velocity along the wind heading, one axis per call.
 * The particle's own horizontal speed is scaled by local wind strength, weather exposure and
 * configured multipliers. NaN comes back whenever the particle is not steerable dust.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/** Replacement horizontal velocity for Scorchful sandstorm dust particles, steered by the wind. */
public final class ScorchfulDustCompat {
    private ScorchfulDustCompat() {
    }

    /**
     * Matches exactly one particle id, scorchful:dust_grain.
     */
    public static boolean isSandstormDust(@Nullable Identifier particleId) {
        return particleId != null
                && "scorchful".equals(particleId.getNamespace())
                && "dust_grain".equals(particleId.getPath());
    }

    public static double replacementX(@Nullable Identifier particleId, Particle particle) {
        return replacement(particleId, particle, true);
    }

    public static double replacementZ(@Nullable Identifier particleId, Particle particle) {
        return replacement(particleId, particle, false);
    }

    /**
     * Both axes repeat the full computation, so the X and Z calls each read the wind state
     * separately.
     */
    private static double replacement(@Nullable Identifier particleId, Particle particle, boolean xAxis) {
        if (!isSandstormDust(particleId) || !(particle instanceof WindParticleAccess access)
                || !access.livingwind$isScorchfulStormDust()
                || !ParticleWindFilter.allowsScorchfulDustSteering(particleId, particle)) {
            return Double.NaN;
        }

        double x = access.livingwind$getPositionX();
        double y = access.livingwind$getPositionY();
        double z = access.livingwind$getPositionZ();
        // Submerged dust gets zero rather than NaN, stopping its horizontal drift in water.
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            return 0.0D;
        }

        // A non-finite native speed returns NaN instead of spreading into the result.
        double nativeSpeed = Math.hypot(
                access.livingwind$getVelocityX(),
                access.livingwind$getVelocityZ());
        if (!Double.isFinite(nativeSpeed)) {
            return Double.NaN;
        }

        double strength = ClientWindState.strengthAt(x, y, z);
        double exposure = WindShelter.weatherExposureAt(x, y, z);
        // The particle's own horizontal speed, scaled by local wind strength and exposure,
        // pointed along the wind heading.
        double speed = nativeSpeed * Math.min(2.5D, Math.max(0.0D, strength / 0.8D))
                * exposure
                * ParticleWindFilter.scorchfulDustMultiplier()
                * ParticleWindFilter.biomeParticleWeatherParticleResponse(particleId);
        float heading = ClientWindState.directionDegrees();
        return xAxis
                ? (double) WindMath.windX((float) speed, heading)
                : WindMath.windZ((float) speed, heading);
    }
}
