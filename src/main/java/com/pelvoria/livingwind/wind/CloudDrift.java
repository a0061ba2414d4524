/*
 * Simulates cloud offset on a fixed 20-per-second step, easing velocity toward a target set by
 * wind strength and direction. Client then turns the latest stepped Sample into a smooth per-frame
 * position. step is called once per tick with the previous Sample. Client.advance is called every
 * frame with whichever Sample is current.
 */
package com.pelvoria.livingwind.wind;

/** Fixed-tick cloud drift with client-side interpolation. */
public final class CloudDrift {
    private static final double STEP = 0.05; // 1 / 20 TPS
    /**
     * Fraction of the gap to the target velocity closed in one step, about 0.0173. Full
     * convergence therefore takes many seconds of ticks.
     */
    private static final double ALPHA = 1.0 - Math.exp(-0.017499999999999998);
    private static final double MIN_STRENGTH = 0.05;

    private CloudDrift() {}

    public record Sample(double x, double z, double vx, double vz) {
        public static final Sample ZERO = new Sample(0.0, 0.0, 0.0, 0.0);

        public static Sample checked(double x, double z, double vx, double vz) {
            return Double.isFinite(x) && Double.isFinite(z)
                    && Double.isFinite(vx) && Double.isFinite(vz)
                    ? new Sample(x, z, vx, vz) : ZERO;
        }

        public Sample stationary() { return new Sample(x, z, 0.0, 0.0); }
    }

    /** Advances one fixed step, easing the velocity toward the wind-driven target. */
    public static Sample step(Sample previous, float strength, float degrees) {
        if (!Float.isFinite(strength) || !Float.isFinite(degrees)) return previous.stationary();
        // Wind weaker than 0.05, including negative strength, still drifts at 4 * 0.05 = 0.2.
        // Example: strength 0.5 aims for speed 2.
        double speed = 4.0 * Math.max(MIN_STRENGTH, strength);
        double angle = Math.toRadians(degrees);
        // Direction 0 degrees targets +z, and 90 degrees targets -x.
        double targetX = -Math.sin(angle) * speed;
        double targetZ = Math.cos(angle) * speed;
        double vx = previous.vx() + (targetX - previous.vx()) * ALPHA;
        double vz = previous.vz() + (targetZ - previous.vz()) * ALPHA;
        // Position advances with the already-eased velocity. From rest, with target (0, 2), the
        // first step gives vz of about 0.035 and moves z by about 0.0017.
        return Sample.checked(previous.x() + vx * STEP, previous.z() + vz * STEP, vx, vz);
    }

    /**
     * Extrapolates from the latest sample. When a different sample arrives, the offset
     * from the displayed position is kept and decays exponentially instead of jumping.
     */
    public static final class Client {
        private Sample sample;
        private double age;
        private double errorX;
        private double errorZ;
        private double x;
        private double z;

        public void reset() { sample = null; age = errorX = errorZ = x = z = 0.0; }

        public void advance(Sample next, double frameSeconds) {
            if (next == null) { reset(); return; }
            // Compares by reference, not record equality, so a new Sample object with identical
            // values still counts as a new sample and restarts age.
            if (sample != next) {
                // Offset of the shown position from the new sample's base; it is added back below
                // so the display does not jump. The first sample has nothing to correct from.
                errorX = sample == null ? 0.0 : x - next.x();
                errorZ = sample == null ? 0.0 : z - next.z();
                sample = next;
                age = 0.0;
            }
            // Frame time is clamped to 0..0.06 s so a stall or a negative value cannot fling the
            // position. Age is capped at 10 s so extrapolation stops growing if samples stop.
            double dt = Math.max(0.0, Math.min(0.06, frameSeconds));
            age = Math.min(10.0, age + dt);
            // The error decays by e^(-2t) and halves about every 0.35 s.
            double settle = Math.exp(-2.0 * dt);
            errorX *= settle;
            errorZ *= settle;
            x = sample.x() + sample.vx() * age + errorX;
            z = sample.z() + sample.vz() * age + errorZ;
        }

        public double x() { return x; }
        public double z() { return z; }
    }
}
