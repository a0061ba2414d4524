/*
 * An immutable wind state at one game tick. windX and windZ turn its strength and heading into
 * horizontal components through WindMath, so heading 0 gives pure +Z.
 */
package com.pelvoria.livingwind.wind;

public record WindSnapshot(
        float strength,
        float directionDegrees,
        float turbulence,
        float directionInstability,
        float gustStrength,
        boolean windyPeriod,
        boolean stormFront,
        long gameTime
) {
    public float windX() {
        return WindMath.windX(strength, directionDegrees);
    }

    public float windZ() {
        return WindMath.windZ(strength, directionDegrees);
    }
}
