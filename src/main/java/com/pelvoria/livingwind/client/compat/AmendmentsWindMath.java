/*
 * Pure helpers turning wind direction, strength and exposure into a bounded swing impulse, with
 * non-finite or non-positive inputs mapped to zero.
 */
package com.pelvoria.livingwind.client.compat;

public final class AmendmentsWindMath {
    private AmendmentsWindMath() {
    }

    public static double projection(double windX, double windZ, double axisX, double axisZ) {
        double axisLength = Math.hypot(axisX, axisZ);
        if (axisLength < 0.000001 || !Double.isFinite(axisLength)) {
            return 0.0;
        }

        // A 2D cross product divided by the axis length gives the wind component perpendicular to
        // the axis. Wind (1,0) against axis (0,1) gives (0·0 − 1·1)/1 = −1.
        double projection = (windZ * axisX - windX * axisZ) / axisLength;
        return Double.isFinite(projection)
                ? Math.max(-1.0, Math.min(1.0, projection))
                : 0.0;
    }

    public static double impulse(
            double wind,
            double multiplier,
            double exposure,
            double projection,
            double flutter) {
        if (!Double.isFinite(wind)
                || !Double.isFinite(multiplier)
                || !Double.isFinite(exposure)
                || !Double.isFinite(projection)) {
            return 0.0;
        }
        if (wind <= 0.0 || multiplier <= 0.0 || exposure <= 0.0) {
            return 0.0;
        }

        // The product of wind, multiplier and exposure is capped at 3.
        double effectiveWind = Math.min(3.0, Math.max(0.0, wind * multiplier * exposure));
        // Flutter scales the push between 0.8 and 1.0.
        double coherentFlutter = 0.9 + 0.1 * Math.sin(flutter);
        double impulse = 0.075 * effectiveWind * Math.max(-1.0, Math.min(1.0, projection)) * coherentFlutter;
        // Clamped to ±0.16. Effective wind 3, projection 1 and flutter factor 1 give 0.225, which
        // becomes 0.16.
        return Math.max(-0.16, Math.min(0.16, impulse));
    }
}
