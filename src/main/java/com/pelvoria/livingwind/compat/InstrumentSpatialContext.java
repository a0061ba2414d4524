package com.pelvoria.livingwind.compat;

import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Resolves the horizontal reference frame of an instrument so that Living Wind's world bearing
 * can be shown relative to a moving structure. Adapters can supply the frame; the world wind
 * field itself is unchanged.
 */
public final class InstrumentSpatialContext {
  /**
   * Resolvers must return a frame, not null, because at() passes the result straight to callers.
   */
  @FunctionalInterface public interface Resolver {
    /** @return the frame for this position, or stationary when no compatible assembly owns it. */
    Frame resolve(Level level, BlockPos terminal, float partialTick);
  }

  /** A horizontal reference frame and the world position represented by the reading. */
  public record Frame(
      BlockPos worldPosition,
      boolean moving,
      double rightX,
      double rightZ,
      double forwardX,
      double forwardZ) {
    public static Frame stationary(final BlockPos position) {
      // The identity frame, with right along +X and forward along +Z.
      return new Frame(position, false, 1.0, 0.0, 0.0, 1.0);
    }

    /** Re-expresses a world bearing in the supplied frame. */
    public float localBearing(final float worldBearing) {
      // Stationary frames skip the projection, so the world bearing is only normalized.
      if (!moving) return WindMath.normalizeDegrees(worldBearing);
      final double dx = WindMath.windX(1.0F, worldBearing);
      final double dz = WindMath.windZ(1.0F, worldBearing);
      // The unit wind vector is projected onto the frame's right and forward axes.
      final double localRight = dx * rightX + dz * rightZ;
      final double localForward = dx * forwardX + dz * forwardZ;
      // A frame with degenerate axes gives a near-zero projection, so the world bearing is used
      // instead.
      if (localRight * localRight + localForward * localForward < 1.0E-7D) {
        return WindMath.normalizeDegrees(worldBearing);
      }
      return WindMath.normalizeDegrees((float) Math.toDegrees(Math.atan2(-localRight, localForward)));
    }
  }

  /**
   * Both sides default to stationary frames. The fields are volatile so a resolver set on one
   * thread is visible to the others.
   */
  private static volatile Resolver client = (level, position, partial) -> Frame.stationary(position);
  private static volatile Resolver server = (level, position, partial) -> Frame.stationary(position);

  private InstrumentSpatialContext() {
  }

  public static void setClientResolver(final Resolver resolver) {
    client = resolver;
  }

  public static void setServerResolver(final Resolver resolver) {
    server = resolver;
  }

  public static Frame at(final Level level, final BlockPos position, final float partialTick) {
    // The level's side picks the resolver.
    return (level.isClientSide() ? client : server).resolve(level, position, partialTick);
  }
}
