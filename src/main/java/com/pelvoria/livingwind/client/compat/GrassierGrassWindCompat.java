package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.util.Mth;

/** Maps Living Wind's synchronized wind onto Grassier Grass's client-side shaders. */
public final class GrassierGrassWindCompat {
    private GrassierGrassWindCompat() {}

    /**
     * Active only with synchronized server wind and the compat option enabled; otherwise the native
     * motion is left untouched.
     */
    public static boolean active() {
        return ClientWindState.hasServerState() && ClientWindConfig.GRASSIER_GRASS_WIND_COMPAT.get();
    }

    /** Altitude wind strength scaled by the configured multiplier; zero where dimension wind is disabled. */
    public static float bladeWindStrength() {
        if (ClientWindState.dimensionWindDisabled()) return 0.0F;
        float strength = ClientWindState.altitudeStrength()
                * ClientWindConfig.GRASSIER_GRASS_WIND_MULTIPLIER.get().floatValue();
        // NaN or infinite strength becomes 0; otherwise it is clamped to [0, 5].
        return Float.isFinite(strength) ? Mth.clamp(strength, 0.0F, 5.0F) : 0.0F;
    }

    /**
     * X component of the unit wind direction.
     */
    public static float directionX() {
        return WindMath.windX(1.0F, ClientWindState.directionDegrees());
    }

    public static float directionZ() {
        return WindMath.windZ(1.0F, ClientWindState.directionDegrees());
    }

    /** Scales Grassier's noise scroll speed by the configured wave speed multiplier. */
    public static float noiseScrollCoefficient(float nativeCoefficient) {
        if (!active()) return nativeCoefficient;
        return nativeCoefficient * ClientWindConfig.GRASSIER_GRASS_WAVE_SPEED_MULTIPLIER.get().floatValue();
    }

    /** Replaces the detached blade wind speed with one derived from the blade wind strength. */
    public static float detachedBladeWindSpeed(float nativeSpeed) {
        if (!active()) return nativeSpeed;
        // Native speed is ignored. For example, strength 1.5 gives 150, and the maximum is 500.
        return 100.0F * bladeWindStrength();
    }
}
