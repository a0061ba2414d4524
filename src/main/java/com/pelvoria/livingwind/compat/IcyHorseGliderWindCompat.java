/*
 * Pushes horses sideways with the wind while Better Horses reports their stabilizer as open or
 * half open. The glider interface and its getter are looked up once by reflection, and both stay
 * null if either is missing. tick rejects horses that are grounded, in liquid, riding as
 * passengers or not gliding. It then picks one side to simulate, reads wind and influence from the
 * server field or the client state, and adds a capped horizontal acceleration to the horse's
 * motion. A failed reflective call clears the shared handles, so every later glide check returns
 * false.
 */
package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.config.WindConfig;
import com.pelvoria.livingwind.wind.GameplayShelter;
import com.pelvoria.livingwind.wind.WindSnapshot;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Detects Better Horses' glider state and pushes gliding horses with the wind. The API is
 * resolved dynamically so the dependency remains optional; if it cannot be resolved, glider
 * wind is disabled.
 */
public final class IcyHorseGliderWindCompat {
  // Horizontal acceleration per unit of wind, and its per-tick cap.
  private static final double ACCELERATION_PER_WIND = 0.006D;
  /**
   * Caps the length of the combined horizontal acceleration vector, not each axis on its own.
   */
  private static final double MAX_ACCELERATION = 0.018D;
  /**
   * Set before the lookup is tried, so a failed resolution is not attempted again.
   */
  private static boolean initialized;
  private static Class<?> horseDataClass;
  private static Method stabilizerState;

  private IcyHorseGliderWindCompat() {
  }

  public static boolean isGliding(final AbstractHorse horse) {
    if (!initialized) initialize();
    // A null class means resolution failed or was cleared after an error. Horses that do not
    // implement the interface never count as gliding.
    if (horseDataClass == null || !horseDataClass.isInstance(horse)) return false;
    try {
      final Object state = stabilizerState.invoke(horse);
      // A null or non-enum state counts as not gliding. Only the constant names OPEN and HALF_OPEN
      // count as gliding.
      if (!(state instanceof Enum<?> active)) return false;
      return "OPEN".equals(active.name()) || "HALF_OPEN".equals(active.name());
    } catch (final ReflectiveOperationException | LinkageError ignored) {
      // Fail closed if the Better Horses API no longer matches.
      horseDataClass = null;
      // With the class cleared, later calls stop at the instance check without reflecting. Because
      // initialized stays true, nothing is looked up again.
      stabilizerState = null;
      return false;
    }
  }

  private static void initialize() {
    initialized = true;
    try {
      // Passing false loads the interface without running its static initializer, using this
      // class's own loader.
      final Class<?> data = Class.forName(
          "icy.betterhorses.net.IHorseData", false, IcyHorseGliderWindCompat.class.getClassLoader());
      final Method method = data.getMethod("bh_getStabilizerState");
      horseDataClass = data;
      // Both fields are assigned only after both lookups succeed.
      stabilizerState = method;
    } catch (final ReflectiveOperationException | LinkageError ignored) {
    }
  }

  /**
   * The toggle alone is not enough: an influence of zero also counts as disabled.
   */
  public static boolean enabledOnServer() {
    return WindConfig.GLIDER_WIND_ENABLED.get()
        && WindConfig.GLIDER_WIND_INFLUENCE.get() > 0.0D;
  }

  /**
   * True only when server config enables glider wind and this horse is currently gliding.
   */
  public static boolean handlesMobWind(final AbstractHorse horse) {
    return enabledOnServer() && isGliding(horse);
  }

  public static void tick(final AbstractHorse horse) {
    if (!horse.isAlive() || horse.onGround() || horse.isPassenger() || horse.isInWater()
        || horse.level().getBlockState(horse.blockPosition()).is(Blocks.BUBBLE_COLUMN)
        || horse.isInLava() || !isGliding(horse)) return;

    final boolean serverSide = horse.level() instanceof ServerLevel;
    final boolean riddenByPlayer = horse.getControllingPassenger() instanceof Player;
    // Keeps a horse from being pushed twice when both a client and the server run this tick.
    if (!shouldSimulateHere(serverSide, riddenByPlayer, horse.isLocalInstanceAuthoritative())) return;

    final double windX;
    final double windZ;
    final double influence;
    if (horse.level() instanceof ServerLevel level) {
      // Sky exposure and wind are both sampled one block above the horse. A covered spot gets no
      // push.
      if (!enabledOnServer() || !GameplayShelter.openSky(level, horse.blockPosition().above())) return;
      final WindSnapshot wind = WindApi.getAt(level, horse.blockPosition().above());
      windX = wind.windX();
      windZ = wind.windZ();
      influence = WindConfig.GLIDER_WIND_INFLUENCE.get();
    } else {
      if (!ClientWindState.gliderWindEnabled() || !GameplayShelter.openSky(horse.level(), horse.blockPosition().above())) return;
      // The client samples at the exact position, while the server uses the block above the horse.
      windX = ClientWindState.windXAt(horse.getX(), horse.getY(), horse.getZ());
      windZ = ClientWindState.windZAt(horse.getX(), horse.getY(), horse.getZ());
      influence = ClientWindState.gliderWindInfluence();
    }
    if (influence <= 0.0D || !Double.isFinite(windX) || !Double.isFinite(windZ)) return;

    // Example: wind (3, 4) at influence 1 gives (0.018, 0.024). Its length of 0.03 exceeds 0.018,
    // so both axes are scaled by 0.6, giving (0.0108, 0.0144).
    double accelX = windX * influence * ACCELERATION_PER_WIND;
    double accelZ = windZ * influence * ACCELERATION_PER_WIND;
    final double accelLength = Math.hypot(accelX, accelZ);
    // Pushes too small to matter are skipped.
    if (accelLength < 1.0E-5D) return;
    if (accelLength > MAX_ACCELERATION) {
      accelX *= MAX_ACCELERATION / accelLength;
      accelZ *= MAX_ACCELERATION / accelLength;
    }
    final Vec3 movement = horse.getDeltaMovement();
    // Only the horizontal motion changes; vertical glide motion is kept.
    horse.setDeltaMovement(movement.x + accelX, movement.y, movement.z + accelZ);
  }

  // Player-ridden horses are simulated by the controlling client; all others by the server.
  static boolean shouldSimulateHere(
      final boolean serverLevel, final boolean riddenByPlayer, final boolean locallyControlled) {
    // A player-ridden horse runs only on a client that is locally authoritative. Any other horse
    // runs only on the server, so an unridden horse on a client returns false.
    return riddenByPlayer ? !serverLevel && locallyControlled : serverLevel;
  }
}
