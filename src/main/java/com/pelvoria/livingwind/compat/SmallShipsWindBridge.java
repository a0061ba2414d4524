/*
 * Builds a Small Ships Wind object from Living Wind's bearing and strength, or returns null so
 * Small Ships keeps its own wind. Server calls read the level's snapshot and are gated by the
 * dimension blacklist and Living Wind's config. Client calls read ClientWindState. Both also
 * require Small Ships' own windEnable setting, read by reflection. The Wind constructor is
 * resolved once into a method handle. A failed lookup or call sets unavailable, and a failed
 * setting probe sets enableProbeFailed; neither flag is ever cleared. The client helpers wrap and
 * clamp values the same way newWind does.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.WindDimensionBlacklist;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Supplies Small Ships' Wind value from Living Wind, only while Small Ships' own
 * {@code windEnable} setting is on.
 */
public final class SmallShipsWindBridge {
  private static final Logger LOG = LoggerFactory.getLogger("LivingWind/SmallShips");
  private static volatile MethodHandle constructor;
  private static volatile boolean unavailable;
  /**
   * The setting field and its getter are cached together, and each is used only once both are set.
   */
  private static volatile Field enableField;
  private static volatile Method enableGet;
  /**
   * Once true, smallShipsWindAllowed returns false without probing again.
   */
  private static volatile boolean enableProbeFailed;
  /**
   * Guards the one-time info log only.
   */
  private static boolean logged;

  private SmallShipsWindBridge() {
  }

  public static Object serverWind(final ServerLevel level) {
    if (level == null || WindDimensionBlacklist.contains(level)) return null;
    if (!WindConfig.SMALL_SHIPS_WIND_ENABLED.get()) return null;
    // Respect Small Ships' own windEnable setting.
    if (!smallShipsWindAllowed()) return null;
    final WindSnapshot snapshot = WindApi.get(level);
    // The Wind constructor takes the bearing first, then the strength.
    return newWind(snapshot.directionDegrees(), snapshot.strength());
  }

  public static Object clientWind() {
    if (!ClientWindState.smallShipsWindEnabled() || !smallShipsWindAllowed()) return null;
    return newWind(ClientWindState.directionDegrees(), ClientWindState.strength());
  }

  /** True when Living Wind supplies Small Ships' wind on the client. */
  public static boolean clientActive() {
    return ClientWindState.smallShipsWindEnabled() && smallShipsWindAllowed();
  }

  /** The wrapped client bearing, matching the value handed to the ship on the server. */
  public static float clientDirection() {
    // Wraps into -180 to 180, so 270 becomes -90.
    return Mth.wrapDegrees(ClientWindState.directionDegrees());
  }

  /** The client strength, matching the clamped value handed to the ship on the server. */
  public static float clientStrength() {
    return Mth.clamp(ClientWindState.strength(), 0.0F, 1.0F);
  }

  private static Object newWind(final float direction, final float strength) {
    // Non-finite input returns null before touching the constructor handle.
    if (!Float.isFinite(direction) || !Float.isFinite(strength)) return null;
    final MethodHandle ctor = factory();
    if (ctor == null) return null;
    try {
      // Example: bearing 200 with strength 1.4 becomes Wind(-160, 1.0). The float arguments and
      // Object result match the adapted handle type exactly, as invokeExact requires.
      final Object result = ctor.invokeExact(Mth.wrapDegrees(direction), Mth.clamp(strength, 0.0F, 1.0F));
      if (!logged) {
        logged = true;
        LOG.info("Small Ships 2.0 wind now follows Living Wind; Small Ships' sailing physics are unchanged.");
      }
      return result;
    } catch (final Throwable error) {
      // Stop using the bridge after a failed call; Small Ships keeps its own wind.
      unavailable = true;
      LOG.warn("Small Ships wind API call failed; using its own wind instead.", error);
      return null;
    }
  }

  private static MethodHandle factory() {
    // Checked before the volatile read, so a disabled bridge returns at once.
    if (unavailable) return null;
    MethodHandle result = constructor;
    if (result != null) return result;
    synchronized (SmallShipsWindBridge.class) {
      // Checked again under the lock in case another thread resolved the handle or failed first.
      if (constructor != null || unavailable) return constructor;
      try {
        final Class<?> windType = Class.forName("com.talhanation.smallships.world.wind.Wind");
        // asType widens the return type to Object, so this class needs no compile-time reference
        // to Small Ships.
        constructor = MethodHandles.publicLookup()
            .findConstructor(windType, MethodType.methodType(void.class, float.class, float.class))
            .asType(MethodType.methodType(Object.class, float.class, float.class));
        return constructor;
      } catch (final ReflectiveOperationException | LinkageError error) {
        unavailable = true;
        LOG.warn("Could not resolve Small Ships 2.0 Wind(float,float); leaving its own wind intact.", error);
        return null;
      }
    }
  }

  private static boolean smallShipsWindAllowed() {
    if (enableProbeFailed) return false;
    try {
      if (enableField == null || enableGet == null) {
        synchronized (SmallShipsWindBridge.class) {
          // Checked again under the lock so only one thread resolves the field and getter.
          if (enableField == null || enableGet == null) {
            final Class<?> configClass = Class.forName("com.talhanation.smallships.config.SmallShipsConfig$Server");
            final Field field = configClass.getField("windEnable");
            final Object value = field.get(null);
            // A null value returns false without setting the probe-failed flag, so the next call
            // tries again.
            if (value == null) return false;
            // The getter is looked up on the value's runtime class.
            enableGet = value.getClass().getMethod("get");
            enableField = field;
          }
        }
      }
      // The field is read fresh on each call, so the current value object's state is used.
      final Object setting = enableField.get(null);
      // Only a result of Boolean.TRUE enables the bridge; any other return value leaves Small
      // Ships' wind in place.
      return Boolean.TRUE.equals(enableGet.invoke(setting));
    } catch (final ReflectiveOperationException | LinkageError error) {
      // Fail closed: Small Ships keeps its own wind.
      enableProbeFailed = true;
      LOG.warn("Unable to read Small Ships' windEnable setting; leaving its own wind active.", error);
      return false;
    }
  }
}
