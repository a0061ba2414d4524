/*
 * Turns local wind and an aircraft's own wind stat into a horizontal velocity nudge and a rescaled
 * noise vector. sample checks the entity's state and the enable and influence settings: config on
 * the server, ClientWindState values on the client. It then reads the stat through cached
 * reflection and picks the wind source by side. apply takes that Sample, adds drift to the
 * entity's movement and returns replacement noise, so callers must skip apply and keep native
 * behaviour when sample returns null.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.GameplayShelter;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ImmersiveAircraftWindCompat {

	private ImmersiveAircraftWindCompat() {
	}

	private record Access(Method properties, Method get, Object windStat) {
	}

	/**
	 * Computed once per aircraft class, so failed lookups are not retried each tick: any missing
	 * class, method or field caches an empty Optional. VehicleStat is loaded through the
	 * aircraft's own class loader without initializing it.
	 */
	private static final ClassValue<Optional<Access>> ACCESS = new ClassValue<>() {
		@Override
		protected Optional<Access> computeValue(Class<?> type) {
			try {
				ClassLoader loader = type.getClassLoader();
				Class<?> stat = Class.forName("immersive_aircraft.item.upgrade.VehicleStat", false, loader);
				Method properties = type.getMethod("getProperties");
				// get is resolved on the declared return type of getProperties, taking a
				// VehicleStat argument.
				Method get = properties.getReturnType().getMethod("get", stat);
				return Optional.of(new Access(properties, get, stat.getField("WIND").get(null)));
			} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
				return Optional.empty();
			}
		}
	};

	public record Sample(double x, double z, double response) {
	}

	/**
	 * Reads the local wind and the aircraft's wind sensitivity stat.
	 *
	 * @return the wind components and response for this instant (zero wind when sheltered, in
	 * fluid or on non-finite wind), or {@code null} to leave the aircraft unchanged
	 */
	public static Sample sample(Entity aircraft) {
		if (!aircraft.isAlive() || aircraft.onGround() || aircraft.isPassenger()) {
			return null;
		}
		double influence;
		if (aircraft.level() instanceof ServerLevel) {
			if (!WindConfig.IMMERSIVE_AIRCRAFT_WIND_ENABLED.get()) {
				return null;
			}
			influence = WindConfig.IMMERSIVE_AIRCRAFT_WIND_INFLUENCE.get();
		} else if (ClientWindState.immersiveAircraftWindEnabled()) {
			influence = ClientWindState.immersiveAircraftWindInfluence();
		} else {
			return null;
		}
		// Zero, negative, NaN or infinite influence returns null, leaving native wind untouched.
		if (influence <= 0 || !Double.isFinite(influence)) {
			return null;
		}

		// Reflection lookups are cached per entity class; classes without the stat accessors are skipped.
		Access access = ACCESS.get(aircraft.getClass()).orElse(null);
		if (access == null) {
			return null;
		}
		double sensitivity;
		try {
			// Calls getProperties on the aircraft, then get(WIND) on its result; a non-Number
			// result fails the cast and is caught below.
			sensitivity = ((Number) access.get().invoke(access.properties().invoke(aircraft),
					access.windStat())).doubleValue();
		} catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
			return null;
		}
		if (!Double.isFinite(sensitivity)) {
			return null;
		}

		double response = ImmersiveAircraftWindMath.response(sensitivity, influence);
		// Sheltered or fluid-immersed aircraft keep their response but get zero wind, so drift and
		// turbulence are zero and apply returns zero noise instead of the native effect.
		if (aircraft.isInWater() || aircraft.isInLava()
				|| !GameplayShelter.openSky(aircraft.level(), aircraft.blockPosition().above())) {
			return new Sample(0.0, 0.0, response);
		}
		double x;
		double z;
		if (aircraft.level() instanceof ServerLevel level) {
			WindSnapshot wind = WindApi.getAt(level, aircraft.blockPosition());
			x = wind.windX();
			z = wind.windZ();
		} else {
			x = ClientWindState.windXAt(aircraft.getX(), aircraft.getY(), aircraft.getZ());
			z = ClientWindState.windZAt(aircraft.getX(), aircraft.getY(), aircraft.getZ());
		}
		if (!Double.isFinite(x) || !Double.isFinite(z)) {
			return new Sample(0.0, 0.0, response);
		}
		return new Sample(x, z, response);
	}

	public static Vector3f apply(Entity aircraft, Sample sample, Vector3f nativeNoise, float nativeStrength) {
		ImmersiveAircraftWindMath.Drift drift = ImmersiveAircraftWindMath.drift(sample.x(), sample.z(), sample.response());
		if (drift.x() != 0.0 || drift.z() != 0.0) {
			Vec3 velocity = aircraft.getDeltaMovement();
			aircraft.setDeltaMovement(velocity.x + drift.x(), velocity.y, velocity.z + drift.z());
		}
		double magnitude = ImmersiveAircraftWindMath.turbulence(sample.x(), sample.z(), sample.response());
		// Drift has already been applied at this point; a near-zero or non-finite native strength
		// only zeroes the returned noise.
		if (nativeStrength <= 0.000001F || !Float.isFinite(nativeStrength)) {
			return new Vector3f();
		}
		// On each axis, native noise divided by native strength is clamped to [-1, 1] and scaled
		// by turbulence; the vertical component is always zero.
		return new Vector3f(ImmersiveAircraftWindMath.noise(nativeNoise.x, nativeStrength, magnitude),
				0.0F, ImmersiveAircraftWindMath.noise(nativeNoise.z, nativeStrength, magnitude));
	}
}
