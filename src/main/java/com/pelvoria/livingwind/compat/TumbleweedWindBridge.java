/*
 * Computes a server-side wind velocity for Tumbleweed entities. allowed gates on a live entity in
 * a non-blacklisted server level. velocity reads the wind at the entity's block and hands it to
 * fromWind. fromWind returns a horizontal vector along the wind direction whose speed grows
 * quadratically with wind strength, scaled by a clamped variation and capped.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Supplies a server-side wind velocity for Tumbleweed entities.
 */
public final class TumbleweedWindBridge {
    private static final double SPEED_AT_STRENGTH_ONE = 0.088D;
    private static final double MAX_SPEED = 0.55D;

    private TumbleweedWindBridge() { }

    public static boolean allowed(Entity tumbleweed) {
        return tumbleweed != null
                && tumbleweed.level() instanceof ServerLevel level
                && !tumbleweed.isRemoved()
                && !WindDimensionBlacklist.contains(level);
    }

    public static Vec3 velocity(Entity tumbleweed, double originalVariation,
                                double multiplier) {
        // Unlike allowed, this does not null-check the entity. It returns ZERO on the client.
        if (!(tumbleweed.level() instanceof ServerLevel level)) return Vec3.ZERO;
        WindSnapshot wind = WindApi.getAt(level, tumbleweed.blockPosition());
        return fromWind(wind.windX(), wind.windZ(), originalVariation, multiplier);
    }

    public static Vec3 fromWind(double x, double z, double originalVariation,
                                double multiplier) {
        double strength = Math.hypot(x, z);
        // Calm or non-finite wind leaves the tumbleweed inert.
        if (!Double.isFinite(strength) || strength < 1.0e-5D) return Vec3.ZERO;
        if (!Double.isFinite(multiplier) || multiplier <= 0.0D) return Vec3.ZERO;
        // The variation is clamped to 0.9–1.1. NaN or infinite values fall back to a neutral 1.0.
        double variation = Double.isFinite(originalVariation)
                ? Math.max(0.9D, Math.min(1.1D, originalVariation))
                : 1.0D;

        // Speed grows with the square of wind strength, up to a cap.
        double speed = Math.min(MAX_SPEED,
                SPEED_AT_STRENGTH_ONE * strength * strength * multiplier * variation);
        // Dividing by strength gives the unit direction. Example: wind (3, 4) has strength 5, and
        // 0.088 × 25 = 2.2 caps to 0.55, giving (0.33, 0, 0.44).
        return new Vec3(x / strength * speed, 0.0D, z / strength * speed);
    }
}
