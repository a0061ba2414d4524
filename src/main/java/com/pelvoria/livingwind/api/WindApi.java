/*
 * Builds server-side wind snapshots for a level. get returns a calm snapshot for blacklisted
 * dimensions, and otherwise the saved-data snapshot at the current game time passed through the
 * Beyond End compat. getAt starts from a base snapshot, scales its strength by an altitude
 * multiplier and, in black ice glacier biomes in the Nether, by a biome modifier.
 */
package com.pelvoria.livingwind.api;

import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.server.WindSavedData;
import com.pelvoria.livingwind.wind.BeyondEndWindCompat;
import com.pelvoria.livingwind.wind.WindBiomeModifiers;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Server-side wind readers.
 */
public final class WindApi {
    private WindApi() {
    }

    public static WindSnapshot get(ServerLevel level) {
        if (WindDimensionBlacklist.contains(level)) {
            return WindDimensionBlacklist.calm(level.getGameTime());
        }

        WindSnapshot raw = WindSavedData.get(level).snapshot(level.getGameTime());
        return BeyondEndWindCompat.global(level, raw);
    }

    public static WindSnapshot getAt(ServerLevel level, BlockPos pos) {
        // When the End is scoped, the compat derives the base from the raw saved snapshot for this
        // position; otherwise the level-wide result of get is used.
        WindSnapshot base = BeyondEndWindCompat.scopedEnd(level)
                ? BeyondEndWindCompat.at(level, pos, WindSavedData.get(level).snapshot(level.getGameTime()))
                : get(level);
        float strength = base.strength() * altitudeMultiplier(level, pos.getY());
        if (level.dimension() == Level.NETHER
                && !WindDimensionBlacklist.contains(level)
                && level.getBiome(pos).is(WindBiomeModifiers.BLACK_ICE_GLACIERS)) {
            strength = WindBiomeModifiers.apply(strength, 1.0F);
        }
        // Only strength changes; every other field is carried over from the base snapshot.
        return new WindSnapshot(
                strength,
                base.directionDegrees(),
                base.turbulence(),
                base.directionInstability(),
                base.gustStrength(),
                base.windyPeriod(),
                base.stormFront(),
                base.gameTime()
        );
    }

    public static float altitudeMultiplier(ServerLevel level, int y) {
        // Only the Overworld scales; other dimensions, or scaling turned off, give 1 and leave
        // strength unchanged.
        if (!WindConfig.ALTITUDE_SCALING_ENABLED.get() || level.dimension() != Level.OVERWORLD) {
            return 1.0F;
        }

        int minY = WindConfig.ALTITUDE_MIN_Y.get();
        int maxY = WindConfig.ALTITUDE_MAX_Y.get();
        float min = WindConfig.ALTITUDE_MIN_MULTIPLIER.get().floatValue();
        float max = WindConfig.ALTITUDE_MAX_MULTIPLIER.get().floatValue();
        // A range with maxY not above minY would make the divisor zero or negative, so the max
        // multiplier is returned flat.
        if (maxY <= minY) {
            return max;
        }

        // Example with minY 64, maxY 320, min 0.5 and max 1.5: y 192 gives t = 128/256 = 0.5 and a
        // multiplier of 1.0. Any y at or below 64 gives 0.5, and any y at or above 320 gives 1.5.
        float t = Mth.clamp((float) (y - minY) / (float) (maxY - minY), 0.0F, 1.0F);
        return Mth.lerp(t, min, max);
    }
}
