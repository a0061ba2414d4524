package com.pelvoria.livingwind.compat;

/** Heading-scaling math for Mekanism's wind-driven heading. */
public final class MekanismWindMath {
    private MekanismWindMath() {}

    /**
     * Returns 1 for negative or non-finite influence, 0 for still air or zero influence, and
     * otherwise a scale capped at 3.
     */
    public static double factor(double strength, double influence) {
        if (influence < 0.0D || !Double.isFinite(influence)) return 1.0D;
        if (!Double.isFinite(strength) || strength <= 0.0D || influence == 0.0D) return 0.0D;
        // For example, strength 0.5 at influence 1 gives 1.0, which leaves the heading unchanged.
        return Math.min(3.0D, strength * 2.0D * influence);
    }

    /** Scales the shortest signed delta between two wrapped headings. */
    public static double scaledAngle(double before, double after, double factor) {
        if (factor == 1.0D || before == after) return after;
        // Wraps the raw delta into [-180, 180]. Going from 350 to 10 gives -340, which becomes
        // +20.
        double step = (after - before) % 360.0D;
        if (step < -180.0D) step += 360.0D;
        if (step > 180.0D) step -= 360.0D;
        // Java % keeps the sign, so the result can be negative.
        return (before + step * factor) % 360.0D;
    }
}
