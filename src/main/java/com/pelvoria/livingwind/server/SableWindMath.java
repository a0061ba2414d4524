package com.pelvoria.livingwind.server;

public final class SableWindMath {
    private SableWindMath() {
    }

    /**
     * Area of a box seen along the wind: each face (2a·2b) weighted by the wind component on its
     * normal. A half 0.5 cube with wind (1,0,0) gives 4·0.25·1 = 1.0.
     */
    public static double projectedArea(double halfSizeX, double halfSizeY, double halfSizeZ, double windX, double windY, double windZ) {
        return 4.0 * (
                halfSizeX * halfSizeY * Math.abs(windZ)
                        + halfSizeY * halfSizeZ * Math.abs(windX)
                        + halfSizeX * halfSizeZ * Math.abs(windY)
        );
    }

    /**
     * Area of an ordinary contraption seen along the wind: each silhouette (in blocks, as seen
     * along X, Y and Z) weighted by the wind component on that axis. Silhouettes 10, 4, 6 with
     * wind (0.6, 0, 0.8) give 6 + 4.8 = 10.8.
     */
    public static double projectedSilhouette(double areaAlongX, double areaAlongY, double areaAlongZ,
                                             double windX, double windY, double windZ) {
        return areaAlongX * Math.abs(windX) + areaAlongY * Math.abs(windY) + areaAlongZ * Math.abs(windZ);
    }

    /**
     * One component of the wind a moving contraption feels, in wind-strength units: the wind minus
     * the contraption's own velocity (blocks per second) over the speed of strength 1. Wind 0.5
     * against a contraption moving at 8 m/s the same way, at 16 m/s per strength, gives 0.
     */
    public static double relativeWindComponent(double wind, double velocity, double speedPerStrength) {
        return wind - velocity / speedPerStrength;
    }

    /**
     * Scale from a force tuned as a once-per-tick impulse to one physics step of the given
     * length in seconds: a 0.05 s step (one game tick) gives 1, a 0.0125 s sub-step 0.25. Zero,
     * negative or non-finite steps give 0.
     */
    public static double legacyImpulseScale(double timeStepSeconds) {
        return timeStepSeconds > 0.0 && Double.isFinite(timeStepSeconds) ? timeStepSeconds * 20.0 : 0.0;
    }

    public static double pressure(double coefficient, double multiplier, double windStrength, double area, double catchRatio, double forceCap) {
        // Any zero or negative input gives no force.
        if (coefficient > 0.0 && multiplier > 0.0 && windStrength > 0.0 && area > 0.0 && catchRatio > 0.0 && forceCap > 0.0) {
            double result = coefficient * multiplier * windStrength * windStrength * area * catchRatio;
            // Overflow to infinity or NaN is clamped to forceCap.
            return Double.isFinite(result) ? Math.min(result, forceCap) : forceCap;
        }
        return 0.0;
    }

    /**
     * 0° gives (0, 1), blowing toward +Z, and 90° gives (-1, 0).
     */
    public static double windX(double degrees) {
        return -Math.sin(Math.toRadians(degrees));
    }

    public static double windZ(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }
}
