package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.config.ClientWindConfig;

import net.minecraft.util.Mth;

/**
 * Wind drift for Advanced Chimneys smoke particles that implement
 * {@link WindParticleAccess}, driven by the client's altitude wind.
 */
public final class AdvancedChimneysSmokeWind {
    // Drift speed per unit of wind strength.
    private static final double SMOKE_SPEED_PER_STRENGTH = 0.15D;

    private AdvancedChimneysSmokeWind() {}

    /** True when the compat option is enabled and server wind state is available. */
    public static boolean active() {
        // Both must hold; without server state the altitude wind values have nothing to drive
        // drift.
        return ClientWindConfig.ADVANCED_CHIMNEYS_WIND_COMPAT.get() && ClientWindState.hasServerState();
    }

    /**
     * Wind exposure of the particle: zero when submerged, otherwise the shelter
     * exposure resolved against the particle's last sheltered position.
     */
    public static float exposure(WindParticleAccess particle) {
        double x = particle.livingwind$getPositionX();
        double y = particle.livingwind$getPositionY();
        double z = particle.livingwind$getPositionZ();
        // No wind drift for submerged smoke.
        if (ParticleWaterProtection.isSubmerged(x, y, z)) {
            // Returns before any shelter lookup, so submerged smoke never updates its remembered
            // shelter.
            return 0.0f;
        }
        float measured = WindShelter.trackedParticleExposureAt(x, y, z);
        int now = WindShelter.shelterTick();
        // Mth.floor rounds toward negative infinity, so -0.5 maps to block -1, where an int cast
        // would give 0.
        int bx = Mth.floor(x);
        int by = Mth.floor(y);
        int bz = Mth.floor(z);
        // Well sheltered: remember where and when.
        if (measured >= 0.0f && measured < 0.2f) {
            // Recorded before resolve, so a fresh sheltered reading is already the last sheltered
            // tick and block passed in below.
            particle.livingwind$rememberSheltered(now, bx, by, bz);
        }
        float effective =
            ParticleShelterContinuity.resolve(
                measured,
                now,
                particle.livingwind$getLastShelteredTick(),
                bx,
                by,
                bz,
                particle.livingwind$getLastShelteredX(),
                particle.livingwind$getLastShelteredY(),
                particle.livingwind$getLastShelteredZ()
            );
        return effective;
    }

    /** X drift target from the altitude wind, scaled by exposure. */
    public static double targetX(float exposure) {
        // With altitude wind X 4.0 and exposure 0.5, the target is 4.0 * 0.15 * 0.5 = 0.3.
        return ClientWindState.altitudeWindX() * SMOKE_SPEED_PER_STRENGTH * exposure;
    }

    /** Z drift target from the altitude wind, scaled by exposure. */
    public static double targetZ(float exposure) {
        return ClientWindState.altitudeWindZ() * SMOKE_SPEED_PER_STRENGTH * exposure;
    }
}
