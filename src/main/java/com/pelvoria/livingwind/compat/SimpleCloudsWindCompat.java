/*
 * Adjusts a server wind snapshot at a player's position using SimpleClouds' local cloud type, rain
 * level and weather type; only strength changes and every other field is copied. Sky-less
 * dimensions, a missing manager, vanilla-weather mode, an unknown cloud type or an active
 * command-forced strength return the input unchanged. With weather ranges enabled, the saved data
 * gives a range difference. Otherwise the local rain and thunder bonuses take the place of the
 * level-wide ones, scaled by the natural weather influence.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.server.WindSavedData;
import com.pelvoria.livingwind.wind.WindDimensionSettings;
import com.pelvoria.livingwind.wind.WindSnapshot;

import dev.nonamecrackers2.simpleclouds.api.SimpleCloudsAPI;
import dev.nonamecrackers2.simpleclouds.api.common.cloud.ScAPICloudType;
import dev.nonamecrackers2.simpleclouds.api.common.cloud.weather.WeatherType;
import dev.nonamecrackers2.simpleclouds.api.common.world.ScAPICloudManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

import org.apache.commons.lang3.tuple.Pair;

/** Server-side read-only adapter for SimpleClouds procedural realtime weather. */
public final class SimpleCloudsWindCompat {
    private SimpleCloudsWindCompat() {}

    public static WindSnapshot atPlayer(ServerPlayer player, WindSnapshot wind) {
        ServerLevel level = player.level();
        if (!level.dimensionType().hasSkyLight()) return wind;
        ScAPICloudManager clouds = SimpleCloudsAPI.getApi().getCloudManager(level);
        if (clouds == null || clouds.shouldUseVanillaWeather()) return wind;

        float x = (float) player.getX();
        float z = (float) player.getZ();
        float y = (float) player.getY();
        Pair<? extends ScAPICloudType, Float> local = clouds.getCloudTypeAtPosition(x, z);
        if (local == null || local.getLeft() == null) return wind;

        WeatherType weather = local.getLeft().weatherType();
        float rain = weather.includesRain() ? Mth.clamp(clouds.getRainLevel(x, y, z), 0.0F, 1.0F) : 0.0F;
        // The Float paired with the cloud type maps linearly to thunder: 0 at 0.7, 1 at 0.6 and
        // below, so 0.65 gives 0.5.
        float thunder = weather.includesThunder()
            ? Mth.clamp((0.7F - local.getRight()) / 0.1F, 0.0F, 1.0F) : 0.0F;
        WindSavedData state = WindSavedData.get(level);
        float dimensionScale = WindDimensionSettings.mode(level).strengthScale();
        // A command-forced strength wins over local weather, even though rain and thunder are
        // already computed.
        if (state.commandForcedStrengthTicksRemaining(level.getGameTime()) > 0L) return wind;
        if (WindConfig.WEATHER_STRENGTH_RANGES_ENABLED.get()) {
            float difference = state.localWeatherRangeDifference(rain, thunder);
            float globalScale = WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue()
                * dimensionScale;
            float limit = WindConfig.MAX_EFFECTIVE_STRENGTH.get().floatValue()
                * globalScale;
            // The upper bound is the scaled limit, but when natural weather influence is below 1,
            // an input strength already above the limit is kept rather than cut down.
            float strength = Mth.clamp(wind.strength() + difference * globalScale, 0.0F,
                state.naturalWeatherInfluence() < 1.0F ? Math.max(limit, wind.strength()) : limit);
            return new WindSnapshot(strength, wind.directionDegrees(), wind.turbulence(),
                wind.directionInstability(), wind.gustStrength(), wind.windyPeriod(), wind.stormFront(),
                wind.gameTime());
        }
        float localBias = rain * WindConfig.RAIN_STRENGTH_BONUS.get().floatValue()
            + thunder * WindConfig.THUNDER_STRENGTH_BONUS.get().floatValue();
        float vanillaBias = (level.isRaining() ? WindConfig.RAIN_STRENGTH_BONUS.get().floatValue() : 0.0F)
            + (level.isThundering() ? WindConfig.THUNDER_STRENGTH_BONUS.get().floatValue() : 0.0F);
        // Local rain under a clear level sky adds the full rain bonus times the multipliers, and a
        // clear local sky while the level rains subtracts it.
        float adjustment = (localBias - vanillaBias)
            * WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue()
            * dimensionScale * state.naturalWeatherInfluence();
        float limit = WindConfig.MAX_EFFECTIVE_STRENGTH.get().floatValue()
            * WindConfig.GLOBAL_STRENGTH_MULTIPLIER.get().floatValue()
            * dimensionScale;
        // Here the clamp cuts any strength above the limit, with no exception for the input
        // strength.
        float strength = Mth.clamp(wind.strength() + adjustment, 0.0F, limit);
        return new WindSnapshot(strength, wind.directionDegrees(), wind.turbulence(),
            wind.directionInstability(), wind.gustStrength(), wind.windyPeriod(),
            wind.stormFront(), wind.gameTime());
    }
}
