package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.wind.WindMath;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Interop between Atmospherics dust particles and Living Wind: spawn gating and wind-driven
 * horizontal velocity for the named dust particles only.
 */
public final class AtmosphericsDustCompat {
    private AtmosphericsDustCompat() {
    }

    /**
     * Only ids in the atmospherics namespace with one of the listed paths match, and null never
     * matches.
     */
    public static boolean isDustParticle(@Nullable Identifier id) {
        return id != null && "atmospherics".equals(id.getNamespace()) && switch (id.getPath()) {
            case "desert_dust", "desert_dust_ground", "desert_sandstorm", "desert_sandstorm_ground",
                    "desert_sandstorm_feet", "desert_sandstorm_haze", "desert_sandstorm_surface" -> true;
            default -> false;
        };
    }

    /**
     * Dust particles only spawn when Living Wind is strong; between strength 0.5 and 1.0 they spawn
     * with a rising probability.
     */
    public static boolean shouldSpawn(@Nullable Identifier id, double x, double y, double z) {
        if (!isDustParticle(id)) {
            return true;
        }
        if (!ParticleWindFilter.allowsAtmosphericsDustSteering(id, null)) {
            // Steering disabled for this particle: leave spawning untouched.
            return true;
        }
        // Without server wind state, or with wind disabled for the dimension, dust is suppressed
        // entirely.
        if (!ClientWindState.hasServerState() || ClientWindState.dimensionWindDisabled()) {
            return false;
        }
        float strength = ClientWindState.strengthAt(x, y, z);
        if (strength < 0.5f) {
            return false;
        }
        if (strength >= 1.0f) {
            return true;
        }
        float density = 0.1f + (strength - 0.5f) * 1.8f;
        return ThreadLocalRandom.current().nextFloat() < density;
    }

    public static double replacementX(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, true);
    }

    public static double replacementZ(@Nullable Identifier id, Particle particle) {
        return replacement(id, particle, false);
    }

    /**
     * NaN marks that no steered value applies. This is distinct from the 0 returned for submerged
     * particles, which stops their horizontal drift.
     */
    private static double replacement(@Nullable Identifier id, Particle particle, boolean xAxis) {
        if (!ClientWindState.hasServerState() || ClientWindState.dimensionWindDisabled()
                || !ParticleWindFilter.allowsAtmosphericsDustSteering(id, particle)
                || !(particle instanceof WindParticleAccess access)) {
            return Double.NaN;
        }
        double x = access.livingwind$getPositionX();
        double y = access.livingwind$getPositionY();
        double z = access.livingwind$getPositionZ();
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            return 0.0d;
        }
        double nativeSpeed = Math.hypot(access.livingwind$getVelocityX(), access.livingwind$getVelocityZ());
        if (!Double.isFinite(nativeSpeed)) {
            return Double.NaN;
        }
        float strength = ClientWindState.strengthAt(x, y, z);
        float exposure = WindShelter.weatherExposureAt(x, y, z);
        // Scale the particle's native horizontal speed by local wind strength and exposure,
        // then point it along the current wind direction.
        double speed = nativeSpeed * Math.min(2.5f, Math.max(0.0f, strength / 0.8f)) * exposure;
        float direction = ClientWindState.directionDegrees();
        return xAxis ? WindMath.windX((float) speed, direction) : WindMath.windZ((float) speed, direction);
    }
}
