/*
 * Models one gust burst over the half-open tick window [startTick, endTick) and scales its shape
 * curve by magnitude. The static envelope does all the shaping. The instance methods only pass the
 * record's fields to it, and contribution multiplies the result by magnitude. blend then folds the
 * strongest pulse's contribution and the total of all overlapping pulses into one value.
 */
package com.pelvoria.livingwind.wind;

/** A single deterministic gust burst; all time comparisons are integer tick based. */
public record GustPulse(
        long startTick,
        long endTick,
        float magnitude,
        float directionOffset,
        int shape,
        float attackFraction,
        float releaseFraction
) {
    public float envelope(long gameTime) {
        return envelope(gameTime, startTick, endTick, shape, attackFraction, releaseFraction);
    }

    public float contribution(long gameTime) {
        return magnitude * envelope(gameTime);
    }

    public static float envelope(long gameTime, long start, long end, int shape, float attack, float release) {
        // Outside the window the result is zero. The end <= start case also returns zero, which
        // keeps the progress division below from dividing by zero or going negative.
        if (gameTime < start || gameTime >= end || end <= start) return 0.0f;
        float progress = (float)(gameTime - start) / (float)(end - start);
        // Shape 0 is a sine hump that peaks at the window midpoint: start 0, end 100 and tick 50
        // give progress 0.5 and sin(pi/2) = 1.
        if (shape == 0) return (float) Math.sin(Math.PI * progress);
        // Any other shape uses ramps whose lengths are the attack and release fractions, floored
        // at 0.01. The envelope is the product of both smoothstepped ramps, with a plateau of 1
        // where both saturate. For example, attack 0.2 at progress 0.1 gives attackT 0.5 and
        // smoothstep 0.5.
        float attackT = clamp01(progress / Math.max(0.01f, attack));
        float releaseT = clamp01((1.0f - progress) / Math.max(0.01f, release));
        return smoothstep(attackT) * smoothstep(releaseT);
    }

    /**
     * Blends overlapping pulses while preserving a gust's full peak magnitude.
     * The strongest pulse is primary, so configured magnitude remains distinct.
     */
    public static float blend(float strongestContribution, float totalContribution) {
        if (totalContribution <= 0.0f) return 0.0f;
        // Only a quarter of the excess over the strongest pulse is added, capped at 1.35 times the
        // strongest. Strongest 1.0 with total 2.0 gives 1.25; with total 3.0 it gives 1.35.
        float overlap = Math.max(0.0f, totalContribution - strongestContribution);
        return Math.min(strongestContribution + overlap * 0.25f, strongestContribution * 1.35f);
    }

    /**
     * Maps 0..1 onto 0..1 with zero slope at both ends; callers pass values already clamped by
     * clamp01.
     */
    private static float smoothstep(float value) { return value * value * (3.0f - 2.0f * value); }
    private static float clamp01(float value) { return Math.max(0.0f, Math.min(1.0f, value)); }
}
