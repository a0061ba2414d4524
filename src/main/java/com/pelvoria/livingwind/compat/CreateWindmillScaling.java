/*
 * Converts wind strength into a target rotation speed for Create windmills and then moves the
 * current speed toward it in bounded steps. multiplier maps strength 0..2 linearly onto a
 * minimum..maximum range, targetRpm applies it, eases in near calm and rounds the result, and
 * approachRpm advances one step per call.
 */
package com.pelvoria.livingwind.compat;

public final class CreateWindmillScaling {
    private static final float CALM_BLEND_WIND = 0.1F;
    public static final float CALM_RPM = 0.1F;

    private CreateWindmillScaling() {
    }

    public static float multiplier(final float windStrength, final float minimum, final float maximum) {
        final float t = Math.max(0.0F, Math.min(1.0F, windStrength / 2.0F));
        return minimum + (maximum - minimum) * t;
    }

    public static float targetRpm(final float vanillaRpm, final float windStrength, final float minimum,
                                  final float maximum, final float rpmStep) {
        // A stopped vanilla windmill stays at 0; otherwise the result is never below CALM_RPM.
        if (vanillaRpm <= 0.0F) {
            return 0.0F;
        }
        if (windStrength <= 0.0F) {
            return CALM_RPM;
        }
        final float multiplier = multiplier(windStrength, minimum, maximum);
        float target = vanillaRpm * multiplier;
        // Below 0.1 strength a smoothstep blends up from CALM_RPM: at strength 0.05, u is 0.5,
        // giving halfway.
        if (windStrength < CALM_BLEND_WIND) {
            float u = windStrength / CALM_BLEND_WIND;
            u = u * u * (3.0F - 2.0F * u);
            target = CALM_RPM + (target - CALM_RPM) * u;
        }
        // Under 1 RPM the rounding step is 0.1; above it the step is rpmStep but at least 0.25, so
        // vanilla 16 with multiplier 1.1 gives 17.6, which rounds to 17.5 at step 0.5.
        final float step = target < 1.0F ? CALM_RPM : Math.max(0.25F, rpmStep);
        return Math.max(CALM_RPM, Math.round(target / step) * step);
    }

    public static float approachRpm(final float current, final float target, final float maxStep,
                                    final float minDelta) {
        // Deadband: changes smaller than the threshold are ignored, and the threshold is at most
        // 0.05 below 1 RPM and at least 0.01 above it.
        final float threshold = target < 1.0F ? Math.min(0.05F, minDelta) : Math.max(0.01F, minDelta);
        if (Math.abs(target - current) < threshold) {
            return current;
        }
        final float safeMax = Math.max(0.25F, maxStep);
        final float delta = Math.max(-safeMax, Math.min(safeMax, target - current));
        return current + delta;
    }
}
