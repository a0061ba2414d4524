/*
 * Turns a High Seas wind query into a High Seas WindSample built from Living Wind, or returns null
 * so High Seas keeps its own wind. On a server level, strength and bearing come from a snapshot
 * cached per level and game tick. On a client level, they come from ClientWindState. Either way
 * the value is scaled by altitude, turned into a horizontal velocity, and passed to a constructor
 * handle that getFactory resolves once by reflection. The shared unavailable flag is set by any
 * failed lookup or call, and from then on override returns null at once.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindMath;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes High Seas/Create: High Seas wind-field queries through the authoritative or client-visual
 * Living Wind field. Absence of High Seas is a normal configuration; a failed reflective call
 * never retries and leaves High Seas' own wind in place.
 */
public final class HighSeasWindBridge {
  private static final Logger LOG = LoggerFactory.getLogger("LivingWind/HighSeas");
  /**
   * Published through volatile so the unlocked fast-path read in getFactory sees a fully resolved
   * handle. It stays null until resolution succeeds.
   */
  private static volatile MethodHandle constructor;
  /**
   * Once true, it is never cleared, so the first reflective failure disables the bridge for the
   * rest of the run.
   */
  private static volatile boolean unavailable;
  /**
   * Guards the one-time info log only.
   */
  private static boolean firstSuccess;
  // The resolved Living Wind value is kept for the current level tick so repeated queries in the
  // same tick skip the field lookup.
  private static ServerLevel cachedLevel;
  /**
   * Starts at a value no real game tick takes, so the first server query always fetches.
   */
  private static long cachedTick = Long.MIN_VALUE;
  private static WindSnapshot cachedWind;

  private HighSeasWindBridge() {}

  public static Object override(Level level, double x, double y, double z) {
    if (level == null || unavailable) return null;
    float strength;
    float direction;
    double altitude;
    if (level instanceof ServerLevel server) {
      if (!WindConfig.HIGH_SEAS_WIND_ENABLED.get()) return null;
      long tick = server.getGameTime();
      // Refetches when the level changes, the tick advances or nothing is cached. For example, two
      // queries in the same level at tick 100 share one WindApi.get, and tick 101 fetches again.
      if (cachedLevel != server || cachedTick != tick || cachedWind == null) {
        cachedWind = WindApi.get(server);
        cachedLevel = server;
        cachedTick = tick;
      }
      strength = cachedWind.strength();
      direction = cachedWind.directionDegrees();
      // Taken per call and not cached, because it depends on the queried height.
      altitude = WindApi.altitudeMultiplier(server, (int) Math.floor(y));
    } else if (level.isClientSide()) {
      if (!ClientWindState.highSeasWindEnabled()) return null;
      strength = ClientWindState.strength();
      direction = ClientWindState.directionDegrees();
      // The client has no direct multiplier, so it is derived as a ratio: base 0.5 with 0.75 at
      // this height gives 1.5. Zero base strength uses 1.0 to avoid dividing by zero.
      altitude = strength == 0.0F
          ? 1.0
          : ClientWindState.strengthAtAltitude(
              (int) Math.floor(y), level.dimension() == Level.OVERWORLD) / strength;
    } else {
      return null;
    }
    // NaN or infinite inputs return null, so High Seas never receives a non-finite velocity.
    if (!Float.isFinite(strength) || !Float.isFinite(direction) || !Double.isFinite(altitude)) {
      return null;
    }
    // Negative products are floored at zero. For example, strength 0.4 with altitude 1.5 gives a
    // speed of 0.6.
    double s = Math.max(0.0, strength * altitude);
    Vec3 velocity = new Vec3(
        WindMath.windX((float) s, direction), 0.0, WindMath.windZ((float) s, direction));
    try {
      MethodHandle factory = getFactory();
      if (factory == null) return null;
      // The altitude multiplier is passed through; the remaining multipliers stay neutral.
      Object result = factory.invokeExact(velocity, 1.0, 1.0, altitude, 1.0, 1.0);
      if (!firstSuccess) {
        firstSuccess = true;
        LOG.info("Create: High Seas wind queries now use Living Wind. Ships, sail physics, vane and sail visuals share a single wind source.");
      }
      return result;
    } catch (Throwable error) {
      // Any failure during construction disables the bridge permanently rather than retrying on
      // every query.
      unavailable = true;
      LOG.warn("Failed to construct the installed High Seas wind result; falling back to High Seas wind.", error);
      return null;
    }
  }

  private static MethodHandle getFactory() {
    MethodHandle result = constructor;
    if (result != null || unavailable) return result;
    synchronized (HighSeasWindBridge.class) {
      // Checked again under the lock, because another thread may have resolved the handle or
      // failed while this one waited.
      if (constructor != null || unavailable) return constructor;
      try {
        Class<?> type = Class.forName("com.maxenonyme.highseas.wind.WindSample");
        // asType widens the return type to Object, so callers need no compile-time reference to
        // the High Seas class.
        constructor = MethodHandles.publicLookup()
            .findConstructor(type, MethodType.methodType(
                void.class, Vec3.class, double.class, double.class, double.class, double.class, double.class))
            .asType(MethodType.methodType(Object.class, Vec3.class, double.class, double.class, double.class,
                double.class, double.class));
        return constructor;
      } catch (ReflectiveOperationException | LinkageError e) {
        unavailable = true;
        LOG.warn("Create: High Seas changed its wind API; leaving its original wind provider active.", e);
        return null;
      }
    }
  }
}
