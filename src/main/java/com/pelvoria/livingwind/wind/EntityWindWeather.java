/*
 * Gives the server's weather scaling for entity wind by blending the configured clear, rain and
 * thunder multipliers with the level's current rain and thunder levels. The result is cached per
 * level and recomputed only when the game tick changes.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

public final class EntityWindWeather {
    private EntityWindWeather() {
    }

    /**
     * Weak keys let a level's entry go once nothing else holds that level.
     */
    private static final Map<ServerLevel, CachedMultiplier> SERVER_CACHE = new WeakHashMap<>();

    private static final class CachedMultiplier {
        /**
         * Starting at Long.MIN_VALUE forces the first call for a new entry to compute instead of
         * returning the placeholder 1.0.
         */
        private long tick = Long.MIN_VALUE;
        private double value = 1.0;
    }

    public static double serverMultiplier(ServerLevel level) {
        CachedMultiplier cached = SERVER_CACHE.computeIfAbsent(level, ignored -> new CachedMultiplier());
        long tick = level.getGameTime();
        // Recomputed at most once per game tick.
        if (cached.tick == tick) return cached.value;

        cached.value = interpolate(
                WindConfig.ENTITY_WIND_CLEAR_WEATHER_MULTIPLIER.get(),
                WindConfig.ENTITY_WIND_RAIN_MULTIPLIER.get(),
                WindConfig.ENTITY_WIND_THUNDER_MULTIPLIER.get(),
                level.getRainLevel(1.0f),
                level.getThunderLevel(1.0f));
        cached.tick = tick;
        return cached.value;
    }

    /**
     * Blends clear toward rain by rain level, then blends that result toward thunder by thunder
     * level, with both levels clamped to 0..1. Example: clear 1, rain 1.5, thunder 2 at rain 0.5
     * and thunder 0 gives 1.25; with thunder at 1 it gives 2.
     */
    public static double interpolate(
            double clear,
            double rain,
            double thunder,
            float rainLevel,
            float thunderLevel
    ) {
        double rainWeight = Math.max(0.0, Math.min(1.0, rainLevel));
        double thunderWeight = Math.max(0.0, Math.min(1.0, thunderLevel));
        double withRain = clear + (rain - clear) * rainWeight;
        return withRain + (thunder - withRain) * thunderWeight;
    }
}
