/*
 * Maps a wind stat and an influence setting to a response, then maps wind plus response to a
 * capped acceleration and to a turbulence amount that rescales noise.
 */
package com.pelvoria.livingwind.compat;

public final class ImmersiveAircraftWindMath {

	private static final double BASE_ACCELERATION = 0.012;
	private static final double MAX_ACCELERATION = 0.025;

	private ImmersiveAircraftWindMath() {
	}

	public record Drift(double x, double z) {
	}

	public static double response(double sensitivity, double influence) {
		if (!Double.isFinite(sensitivity) || !Double.isFinite(influence)) {
			return 0;
		}
		// Sensitivity 0.1 with influence 1.5 gives (0.1 / 0.05) * 1.5 = 3; results are clamped to
		// [0, 4].
		return Math.max(0, Math.min(4, (sensitivity / 0.05) * Math.max(0, influence)));
	}

	/** Builds a clipped, response-scaled directional acceleration from local airflow. */
	public static Drift drift(double windX, double windZ, double response) {
		double magnitude = Math.hypot(windX, windZ);
		if (magnitude <= 0 || !Double.isFinite(magnitude) || !(response > 0)) {
			return new Drift(0, 0);
		}
		// Wind (3, 4) at response 1 gives 5 * 1 * 0.012 = 0.06, capped to 0.025, so drift is
		// (0.015, 0.02) along the wind direction.
		double acceleration = Math.min(MAX_ACCELERATION, magnitude * response * BASE_ACCELERATION);
		return new Drift(windX / magnitude * acceleration, windZ / magnitude * acceleration);
	}

	/** Turbulence amount from wind speed and response, capped at 0.65. */
	public static double turbulence(double windX, double windZ, double response) {
		double magnitude = Math.hypot(windX, windZ);
		if (!Double.isFinite(magnitude) || !(response > 0)) {
			return 0;
		}
		return Math.min(0.65, magnitude * response * 0.3);
	}

	public static float noise(float baseline, float strength, double magnitude) {
		if (!Float.isFinite(baseline) || strength <= 0 || !Float.isFinite(strength)) {
			return 0;
		}
		// Baseline 0.1 with strength 0.25 gives ratio 0.4, and times magnitude 0.3 that yields
		// 0.12.
		return (float) (Math.max(-1, Math.min(1, baseline / strength)) * magnitude);
	}
}
