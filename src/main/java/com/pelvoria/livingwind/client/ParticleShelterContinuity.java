/*
 * Turns a measured wind exposure for a particle into the value used for display. Small gaps in
 * shelter detection are bridged: a particle that was sheltered a few ticks ago near the same block
 * is kept at zero exposure. Changes between values are eased.
 */
package com.pelvoria.livingwind.client;

public final class ParticleShelterContinuity {
    private static final int MISS_GRACE_TICKS = 6;
    private static final int PARTIAL_GRACE_TICKS = 3;
    private static final float SHELTER_THRESHOLD = 0.2f;
    private static final float CLEARLY_EXPOSED = 0.65f;

    private ParticleShelterContinuity() {
    }

    /**
     * Moves a fraction of the way toward the target each call, 0.18 when falling and 0.26 when
     * rising, so exposure drops more slowly than it rises. From 1.0 toward 0.0 the result is 0.82,
     * and it snaps to the target once within 0.005. NaN means there is no previous value.
     */
    public static float easeVisualExposure(float previousExposure, float targetExposure) {
        if (Float.isNaN(previousExposure)) {
            return targetExposure;
        }

        float step = targetExposure < previousExposure ? 0.18f : 0.26f;
        float exposure = previousExposure + (targetExposure - previousExposure) * step;
        return Math.abs(targetExposure - exposure) < 0.005f ? targetExposure : exposure;
    }

    /**
     * A negative measuredExposure means no measurement. Exposure below 0.2 counts as sheltered and
     * 0.65 or more as clearly exposed; values between them are held at zero for up to 3 ticks
     * after shelter. The last shelter position must be within one block horizontally and two
     * vertically. A missing reading stays at zero for up to 6 ticks and otherwise becomes fully
     * exposed.
     */
    public static float resolve(
            float measuredExposure,
            int currentTick,
            int lastShelteredTick,
            int currentX,
            int currentY,
            int currentZ,
            int shelterX,
            int shelterY,
            int shelterZ) {
        if (measuredExposure >= 0.0f && measuredExposure < SHELTER_THRESHOLD) {
            return 0.0f;
        }

        if (measuredExposure >= CLEARLY_EXPOSED) {
            return measuredExposure;
        }

        // Requiring currentTick at or after lastShelteredTick keeps a tick counter that has gone
        // backwards from granting grace.
        if (lastShelteredTick >= 0
                && currentTick >= lastShelteredTick
                && currentTick - lastShelteredTick <= MISS_GRACE_TICKS
                && Math.abs(currentX - shelterX) <= 1
                && Math.abs(currentY - shelterY) <= 2
                && Math.abs(currentZ - shelterZ) <= 1) {
            if (measuredExposure < 0.0f) {
                return 0.0f;
            }
            if (currentTick - lastShelteredTick <= PARTIAL_GRACE_TICKS) {
                return 0.0f;
            }
        }

        return measuredExposure < 0.0f ? 1.0f : measuredExposure;
    }
}
