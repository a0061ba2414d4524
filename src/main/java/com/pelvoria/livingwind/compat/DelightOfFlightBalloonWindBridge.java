/*
 * Drifts a Delight of Flight balloon sideways with the local Living Wind after the balloon's own
 * tick, on the server only. The wind at the balloon's block gives a per-tick offset proportional
 * to wind components and the multiplier, capped in length, which is then applied by setPos only if
 * the moved box is free and inside the world border.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class DelightOfFlightBalloonWindBridge {
    /**
     * Balloons younger than 11 ticks are left alone, so the rise gets underway before any drift is
     * added.
     */
    private static final int RISE_START_TICK = 10;
    private static final double DRIFT_PER_STRENGTH = 0.075D;
    private static final double MAX_DRIFT_PER_TICK = 0.18D;

    private DelightOfFlightBalloonWindBridge() {
    }

    public static void afterBalloonTick(final Entity balloon, final boolean enabled, final double multiplier) {
        // Returns early for disabled or non-positive multipliers, missing or removed entities,
        // client levels and blacklisted dimensions.
        if (!enabled || multiplier <= 0.0D || balloon == null || balloon.isRemoved()
                || balloon.tickCount <= RISE_START_TICK || !(balloon.level() instanceof ServerLevel level)
                || WindDimensionBlacklist.contains(level)) {
            return;
        }

        final WindSnapshot wind = WindApi.getAt(level, balloon.blockPosition());
        // Wind component 2 with multiplier 1 gives 0.15 blocks per tick.
        final double deltaX = wind.windX() * DRIFT_PER_STRENGTH * multiplier;
        final double deltaZ = wind.windZ() * DRIFT_PER_STRENGTH * multiplier;
        if (!Double.isFinite(deltaX) || !Double.isFinite(deltaZ)) {
            return;
        }
        final double horizontalSpeed = Math.hypot(deltaX, deltaZ);
        // Near-zero drift is skipped rather than spending collision checks on an invisible move.
        if (horizontalSpeed < 0.0001D) {
            return;
        }
        final double limitedX;
        final double limitedZ;
        // Scales both axes together, so wind (3, 0) gives 0.225, which becomes 0.18 with its
        // direction kept.
        if (horizontalSpeed > MAX_DRIFT_PER_TICK) {
            final double scale = MAX_DRIFT_PER_TICK / horizontalSpeed;
            limitedX = deltaX * scale;
            limitedZ = deltaZ * scale;
        } else {
            limitedX = deltaX;
            limitedZ = deltaZ;
        }

        // Horizontal drift only; the move is skipped if it would collide or leave the world border.
        final AABB nextBounds = balloon.getBoundingBox().move(limitedX, 0.0D, limitedZ);
        if (!level.noCollision(balloon, nextBounds)) {
            return;
        }
        final double nextX = balloon.getX() + limitedX;
        final double nextZ = balloon.getZ() + limitedZ;
        if (!level.getWorldBorder().isWithinBounds(BlockPos.containing(nextX, balloon.getY(), nextZ))) {
            return;
        }
        // Moves by position directly instead of changing velocity, so the drift adds no momentum
        // and Y is never changed.
        balloon.setPos(nextX, balloon.getY(), nextZ);
    }
}
