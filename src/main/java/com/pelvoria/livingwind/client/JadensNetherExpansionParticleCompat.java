/*
 * For each axis, replacement returns NaN, leaving the particle alone, unless the id is one of the
 * three listed paths, a sync has arrived, the dimension allows wind, ParticleWindFilter allows
 * steering and the particle exposes its position. A particle under water gets 0 instead. Otherwise
 * the speed comes from the wind strength at the particle's position times its weather exposure,
 * split into X and Z by the current wind direction.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Steers JNE's atmospheric drift particles (black flakes, cold fog) downwind,
 * scaled to the local wind speed.
 */
public final class JadensNetherExpansionParticleCompat {

    private JadensNetherExpansionParticleCompat() {
    }

    /**
     * True for JNE particles that should drift downwind.
     */
    public static boolean isJneAtmosphericParticle(@Nullable Identifier id) {
        return id != null
                && "netherexp".equals(id.getNamespace())
                && switch (id.getPath()) {
                    case "cold_fog", "black_flake", "black_flake_world" -> true;
                    default -> false;
                };
    }

    /**
     * World-X velocity to set for this particle, or {@link Double#NaN} to leave
     * its motion untouched.
     */
    public static double replacementX(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, true);
    }

    /**
     * Z counterpart of replacementX, with the same NaN rule.
     */
    public static double replacementZ(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, false);
    }

    private static double replacement(@Nullable Identifier id, Particle particle, boolean xAxis) {
        if (!isJneAtmosphericParticle(id) || !ClientWindState.hasServerState() || ClientWindState.dimensionWindDisabled()) {
            return Double.NaN;
        }
        if (!ParticleWindFilter.allowsJneSteering(id, particle)) {
            return Double.NaN;
        }
        if (!(particle instanceof WindParticleAccess access)) {
            return Double.NaN;
        }

        double x = access.livingwind$getPositionX();
        double y = access.livingwind$getPositionY();
        double z = access.livingwind$getPositionZ();
        // Returning 0 rather than NaN actively stops horizontal motion under water instead of
        // leaving the particle's own drift.
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            return 0.0D;
        }

        float strength = ClientWindState.strengthAt(x, y, z);
        float exposure = WindShelter.weatherExposureAt(x, y, z);

        // Proportional to wind speed, capped at 2.25x, with a per-particle factor.
        float factor;
        if ("cold_fog".equals(id.getPath())) {
            factor = 0.62F;
        } else if ("black_flake_world".equals(id.getPath())) {
            factor = 0.46F;
        } else {
            factor = 0.42F;
        }
        // Strength is measured against 1.35 and the ratio is capped at 2.25: at strength 1.35 with
        // exposure 1 cold fog moves at 0.62, and at strength 4 the ratio 2.96 is capped, so a
        // black flake moves at 0.42 x 2.25 = 0.945.
        float speed = factor * Math.min(2.25F, Math.max(0.0F, strength / 1.35F)) * exposure;
        return xAxis
                ? WindMath.windX(speed, ClientWindState.directionDegrees())
                : WindMath.windZ(speed, ClientWindState.directionDegrees());
    }
}
