package com.pelvoria.livingwind.compat;

/** Pure gameplay-acceleration equation for Immersive Engineering's Glider. */
public final class ImmersiveEngineeringGliderMath {
    private ImmersiveEngineeringGliderMath() {}

    public record Impulse(double x, double z) {}

    private static final Impulse NONE = new Impulse(0.0, 0.0);
    /** Maximum total speed in blocks per tick that wind may push the glider to. */
    private static final double SAFE_SPEED = 1.4D;

    /**
     * Returns NONE for near-still wind (0.015 or less), for zero or negative influence, and for
     * non-finite input. Otherwise the impulse points straight along the wind.
     */
    public static Impulse impulse(double vx, double vy, double vz, double wx, double wz, double influence) {
        double wind = Math.hypot(wx, wz);
        if (wind <= 0.015D || influence <= 0.0D
                || !Double.isFinite(wind) || !Double.isFinite(influence)) return NONE;
        double speedSq = vx * vx + vy * vy + vz * vz;
        if (!Double.isFinite(speedSq)) return NONE;
        double ux = wx / wind;
        double uz = wz / wind;

        // Solve |v + max(0, a) * u| <= safe speed for the non-negative along-wind acceleration.
        double along = vx * ux + vz * uz;
        // Already at or above SAFE_SPEED the allowance is 0, so maxImpulse is 0 when moving with
        // the wind.
        double allowanceSq = Math.max(0.0D, SAFE_SPEED * SAFE_SPEED - speedSq);
        // Positive root of a^2 + 2*along*a + speedSq - SAFE^2 = 0. A still glider gives 1.4.
        double maxImpulse = -along + Math.sqrt(along * along + allowanceSq);

        // The per-tick push is capped at 0.048. For example, wind 2 at influence 1 gives 0.032.
        double amount = Math.min(Math.max(0.0D, maxImpulse), Math.min(0.048D, 0.016D * wind * influence));
        if (amount <= 0.000001D) return NONE;
        return new Impulse(ux * amount, uz * amount);
    }
}
