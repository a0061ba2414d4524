/*
 * Turns an ordinary wind reading into a 0..1 position, maps that position into each weather type's
 * configured min..max strength, and blends the three results by the rain and thunder levels.
 * position produces the input that sample expects.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

/** Blends clear, rain, and thunder wind profiles as weather intensities change. */
public final class WeatherWindProfiles {
	private WeatherWindProfiles() {}

	public static float position(float ordinaryWind, float ordinaryMidpoint, float fluctuation) {
		// The 0.2 floor avoids dividing by a tiny or negative midpoint. With wind 1.5, midpoint
		// 1.0 and fluctuation 0.5, the centered value 0.5 scales to 0.25, giving position 0.75. A
		// fluctuation of 0 always yields 0.5.
		float range = Math.max(0.2F, ordinaryMidpoint);
		float centered = ordinaryWind - ordinaryMidpoint;
		return clamp(0.5F + centered * clamp(fluctuation, 0.0F, 1.0F) / range);
	}

	public static float sample(float position, float rain, float thunder) {
		float clear = inRange(position,
				WindConfig.CLEAR_WEATHER_MIN_STRENGTH.get(), WindConfig.CLEAR_WEATHER_MAX_STRENGTH.get());
		float rainy = inRange(position,
				WindConfig.RAIN_WEATHER_MIN_STRENGTH.get(), WindConfig.RAIN_WEATHER_MAX_STRENGTH.get());
		float thunderstorm = inRange(position,
				WindConfig.THUNDER_WEATHER_MIN_STRENGTH.get(), WindConfig.THUNDER_WEATHER_MAX_STRENGTH.get());
		return interpolate(clear, rainy, thunderstorm, rain, thunder);
	}

	/** Blends clear weather toward rain and rain toward full thunder. */
	public static float interpolate(float clear, float rainy, float thunderstorm, float rain, float thunder) {
		// Rain blends clear toward rainy first, then thunder blends that result toward
		// thunderstorm, so thunder 1 returns the thunderstorm value whatever rain is. Clear 0.4,
		// rainy 1.0 and rain 0.5 give 0.7.
		float withRain = lerp(clamp(rain), clear, rainy);
		return lerp(clamp(thunder), withRain, thunderstorm);
	}

	public static float inRange(float position, double minimum, double maximum) {
		// A reversed min/max pair is reordered, so results still stay between the two configured
		// values.
		float low = (float) Math.min(minimum, maximum);
		float high = (float) Math.max(minimum, maximum);
		return lerp(clamp(position), low, high);
	}

	public static float clamp(float value) { return clamp(value, 0.0F, 1.0F); }
	private static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
	private static float lerp(float amount, float start, float end) { return start + amount * (end - start); }
}
