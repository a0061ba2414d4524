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
