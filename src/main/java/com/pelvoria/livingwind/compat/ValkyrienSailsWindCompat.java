/*
 * serverTick stores a per-dimension Sample of wind and config values, which direction and strength
 * then read on the server; on the client both read ClientWindState instead. Either returns null
 * for null arguments, a disabled client toggle or a dimension with no sample yet. Disabling the
 * server toggle removes the sample, so server queries return null until a tick runs with it
 * re-enabled.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Supplies Valkyrien Sails with Living Wind's direction and strength. On the server the wind is
 * sampled once per tick and cached per dimension; on the client it is read from the client state.
 */
public final class ValkyrienSailsWindCompat {
    /**
     * Immutable copy taken once per tick, so queries between ticks see one consistent set of wind
     * and config values.
     */
    private record Sample(
            float strength,
            float direction,
            float multiplier,
            boolean altitudeEnabled,
            int minY,
            int maxY,
            float minScale,
            float maxScale) {
        float strengthAt(int y) {
            // Altitude factor: 1 when disabled, maxScale when maxY <= minY, otherwise linear from
            // minScale at minY to maxScale at maxY and clamped beyond. Example: minY 64, maxY 256,
            // minScale 0.5, maxScale 1.5, y 160 gives 96/192 = 0.5, so scale 1.0.
            float scale = altitudeEnabled
                    ? maxY <= minY
                        ? maxScale
                        : Mth.lerp(Mth.clamp((float) (y - minY) / (float) (maxY - minY), 0.0F, 1.0F), minScale, maxScale)
                    : 1.0F;
            // Example: strength 0.6, scale 1.0, multiplier 2.0 gives 1.2, clamped to 1.0.
            return Mth.clamp(strength * scale * multiplier, 0.0F, 1.0F);
        }
    }

    private static final ConcurrentHashMap<ResourceKey<Level>, Sample> SERVER =
            new ConcurrentHashMap<>();

    private ValkyrienSailsWindCompat() {
    }

    /**
     * Must run for each level every tick; until it has, server queries for that dimension return
     * null.
     */
    public static void serverTick(ServerLevel level) {
        ResourceKey<Level> key = level.dimension();
        if (!WindConfig.VALKYRIEN_SAILS_WIND_ENABLED.get()) {
            SERVER.remove(key);
            return;
        }

        WindSnapshot snapshot = WindApi.get(level);
        // Config values are copied each tick. Altitude scaling applies only in the dimension whose
        // key is Level.OVERWORLD, compared by reference.
        SERVER.put(key, new Sample(
                snapshot.strength(),
                snapshot.directionDegrees(),
                WindConfig.VALKYRIEN_SAILS_WIND_MULTIPLIER.get().floatValue(),
                WindConfig.ALTITUDE_SCALING_ENABLED.get() && key == Level.OVERWORLD,
                WindConfig.ALTITUDE_MIN_Y.get(),
                WindConfig.ALTITUDE_MAX_Y.get(),
                WindConfig.ALTITUDE_MIN_MULTIPLIER.get().floatValue(),
                WindConfig.ALTITUDE_MAX_MULTIPLIER.get().floatValue()));
    }

    /**
     * The heading is the same across a level; pos is only checked for null.
     */
    public static Float direction(Level level, Vec3 pos) {
        if (level == null || pos == null) {
            return null;
        }
        if (level.isClientSide()) {
            if (!ClientWindState.valkyrienSailsWindEnabled()) {
                return null;
            }
            return toSailsDegrees(ClientWindState.directionDegrees());
        }
        Sample sample = SERVER.get(level.dimension());
        return sample == null ? null : toSailsDegrees(sample.direction);
    }

    /**
     * On the server only pos's Y matters, through the altitude factor; on the client strength is
     * sampled at the block centre.
     */
    public static Float strength(Level level, BlockPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        if (level.isClientSide()) {
            if (!ClientWindState.valkyrienSailsWindEnabled()) {
                return null;
            }
            return Mth.clamp(
                    ClientWindState.strengthAt(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D)
                            * ClientWindState.valkyrienSailsWindMultiplier(),
                    0.0F,
                    1.0F);
        }
        Sample sample = SERVER.get(level.dimension());
        return sample == null ? null : sample.strengthAt(pos.getY());
    }

    /**
     * Shifts a Living Wind heading by 90 degrees into Valkyrien Sails' convention, in [0, 360).
     */
    public static float toSailsDegrees(float livingWindYaw) {
        // Example: -100 becomes -10, wrapped to 350; 300 becomes 390, wrapped to 30.
        return Mth.positiveModulo(livingWindYaw + 90.0F, 360.0F);
    }
}
