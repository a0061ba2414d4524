/*
 * Angle and vector helpers: they wrap angles into [0, 360), turn toward a target by a bounded step
 * along the shorter arc, and split a strength and heading into X and Z components.
 */
package com.pelvoria.livingwind.wind;

import net.minecraft.util.Mth;

public final class WindMath {
    private WindMath() {}

    public static float normalizeDegrees(float degrees) {
        // Java's % keeps the dividend's sign, so -90 stays -90 and is shifted to 270.
        float wrapped = degrees % 360.0F;
        return wrapped < 0.0F ? wrapped + 360.0F : wrapped;
    }

    public static float shortestDeltaDegrees(float from, float to) {
        return Mth.wrapDegrees(to - from);
    }

    public static float approach(float current, float target, float maxDelta) {
        // Moves at most maxDelta and never overshoots: 1.0 toward 1.3 with step 0.5 gives 1.3.
        if (current < target) return Math.min(current + maxDelta, target);
        return Math.max(current - maxDelta, target);
    }

    public static float approachDegrees(float current, float target, float maxDelta) {
        float delta = shortestDeltaDegrees(current, target);
        // From 350 toward 10 the delta is +20. A step of 5 gives 355, while a step of 25 lands on
        // 10.
        if (Math.abs(delta) <= maxDelta) return normalizeDegrees(target);
        return normalizeDegrees(current + Math.copySign(maxDelta, delta));
    }

    public static float visualDriftBoost(float strength) {
        float normalized = Mth.clamp(strength / 2.0F, 0.0F, 1.0F);
        // Dividing strength by 2 and clamping means 0 gives 1.0 and any strength of 2 or more
        // gives 1.6.
        return 1.0F + 0.6F * (float) Math.pow(normalized, 1.1D);
    }

    public static float windX(float strength, float directionDegrees) {
        // Heading 0 points along +Z and 90 along -X, so windX(1, 90) is -1.
        return (float) (-Math.sin(Math.toRadians(directionDegrees)) * strength);
    }

    public static float windZ(float strength, float directionDegrees) {
        return (float) (Math.cos(Math.toRadians(directionDegrees)) * strength);
    }
}
