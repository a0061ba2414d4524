/*
 * Reads the current season from whichever optional seasons mod is present and reduces it to a
 * season plus a 0–1 progress through the year from spring. Ecliptic Seasons is tried first in any
 * dimension, then Serene Seasons in the overworld only, and NONE is returned otherwise. Method
 * lookups run once under a lock. Each level's result is cached for 40 ticks in a weak map. The
 * multiplier methods turn a snapshot into scale factors by smoothly blending four per-season
 * anchor values, then scaling their distance from 1 by a user intensity and clamping the result.
 */
package com.pelvoria.livingwind.compat;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Provides Living Wind's seasonal signal from Ecliptic Seasons or Serene Seasons. */
public final class SeasonalWindCompat {
  /**
   * NONE marks that neither seasons source gave a usable reading.
   */
  public enum Season { SPRING, SUMMER, AUTUMN, WINTER, NONE }

  /** @param progress continuous 0–1 position measured from the start of Spring. */
  public record Snapshot(Season season, float progress, boolean ecliptic) {
    /**
     * Inactive snapshots make every multiplier return 1.0.
     */
    public boolean active() { return season != Season.NONE; }
  }

  private record Cached(long tick, Snapshot value) {
  }

  private static final Snapshot NONE = new Snapshot(Season.NONE, 0.0F, false);
  /**
   * Weak keys let unloaded levels be collected. The synchronized wrapper guards concurrent reads
   * and writes.
   */
  private static final Map<Level, Cached> CACHE = Collections.synchronizedMap(new WeakHashMap<>());
  private static final int REFRESH_TICKS = 40;
  /**
   * Volatile and set last, after both lookup attempts, so the unlocked check in snapshot never
   * sees a partial discovery.
   */
  private static volatile boolean discovered;
  private static Method esInstance;
  private static Method esEnabled;
  private static Method esSolarTerm;
  private static Method esTermDays;
  private static Method esDayInTerm;
  private static Method esSnowy;
  private static Method ssGetState;
  private static Method ssGetCycleTicks;
  private static Method ssGetCycleDuration;

  private SeasonalWindCompat() {
  }

  /**
   * Synchronized and checked again, so concurrent first calls run the lookups only once.
   */
  private static synchronized void discover() {
    if (discovered) return;
    // Ecliptic Seasons is preferred; it may be active in any dimension.
    try {
      final Class<?> es = Class.forName("com.teamtea.eclipticseasons.api.EclipticSeasonsApi");
      esInstance = es.getMethod("getInstance");
      esEnabled = es.getMethod("isSeasonEnabled", Level.class);
      esSolarTerm = es.getMethod("getSolarTerm", Level.class);
      esTermDays = es.getMethod("getLastingDaysOfEachTerm", Level.class);
      esDayInTerm = es.getMethod("getDayInTerm", Level.class);
      esSnowy = es.getMethod("isSnowyBlock", Level.class, BlockState.class, BlockPos.class);
    } catch (final ReflectiveOperationException | LinkageError ignored) {
      // A null instance method makes read skip Ecliptic Seasons entirely.
      esInstance = null;
    }
    try {
      // Serene Seasons is only consulted in the overworld; absence is normal.
      final Class<?> ss = Class.forName("sereneseasons.api.season.SeasonHelper");
      final Class<?> state = Class.forName("sereneseasons.api.season.ISeasonState");
      ssGetState = ss.getMethod("getSeasonState", Level.class);
      ssGetCycleTicks = state.getMethod("getSeasonCycleTicks");
      ssGetCycleDuration = state.getMethod("getCycleDuration");
    } catch (final ReflectiveOperationException | LinkageError ignored) {
      // A null state method makes read skip Serene Seasons entirely.
      ssGetState = null;
    }
    discovered = true;
  }

  public static Snapshot snapshot(final Level level) {
    if (level == null) return NONE;
    final long time = level.getGameTime();
    final Cached cached = CACHE.get(level);
    // A reading cached at tick 100 is reused through tick 139 and reread at 140. A game time
    // earlier than the cached tick also forces a reread.
    if (cached != null && time >= cached.tick() && time - cached.tick() < REFRESH_TICKS) return cached.value();
    if (!discovered) discover();
    final Snapshot read = read(level);
    // NONE results are cached too, so a level with no season is not probed on every call.
    CACHE.put(level, new Cached(time, read));
    return read;
  }

  private static Snapshot read(final Level level) {
    if (esInstance != null) {
      try {
        final Object api = esInstance.invoke(null);
        if (api != null && Boolean.TRUE.equals(esEnabled.invoke(api, level))) {
          final Object solar = esSolarTerm.invoke(api, level);
          // Ordinals 0 to 23 are treated as solar terms, six per season, so ordinal divided by 6
          // selects the season.
          if (solar instanceof Enum<?> term && term.ordinal() < 24) {
            // Term length is floored at 1 to avoid dividing by zero, and the day is clamped into
            // the term.
            final int days = Math.max(1, ((Number) esTermDays.invoke(api, level)).intValue());
            final int day = Mth.clamp(((Number) esDayInTerm.invoke(api, level)).intValue(), 0, days - 1);
            // Example: term 7, day 2 of 15 gives (7 + 2.5/15) / 24 ≈ 0.299, and 7 / 6 = 1 selects
            // SUMMER.
            final float year = (term.ordinal() + (day + 0.5F) / days) / 24.0F;
            return new Snapshot(Season.values()[term.ordinal() / 6], year, true);
          }
        }
      } catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      }
    }
    if (ssGetState != null && level.dimension() == Level.OVERWORLD) {
      try {
        final Object state = ssGetState.invoke(null, level);
        if (state != null) {
          final int duration = ((Number) ssGetCycleDuration.invoke(state)).intValue();
          final int ticks = ((Number) ssGetCycleTicks.invoke(state)).intValue();
          if (duration > 0) {
            // floorMod keeps negative tick counts in range. Example: 30000 of 96000 gives 0.3125,
            // which selects SUMMER. Math.min keeps a float result rounding up to 1.0 from indexing
            // past WINTER.
            final float year = (float) Math.floorMod(ticks, duration) / duration;
            return new Snapshot(Season.values()[Math.min(3, (int) (year * 4.0F))], year, false);
          }
        }
      } catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      }
    }
    return NONE;
  }

  public static boolean snowCoveredAt(final Level level, final BlockState state, final BlockPos pos) {
    // This returns false until snapshot has run discovery, because the snowy-block method is only
    // set there.
    if (esSnowy == null) return false;
    try {
      final Object api = esInstance.invoke(null);
      return api != null && Boolean.TRUE.equals(esSnowy.invoke(api, level, state, pos));
    } catch (final ReflectiveOperationException | RuntimeException | LinkageError ignored) {
      return false;
    }
  }

  private static float seasonalValue(
      final Snapshot state, final float spring, final float summer, final float autumn, final float winter) {
    if (!state.active()) return 1.0F;
    // Anchor each value at its season centre and interpolate through the neighbouring two quarters.
    final float phase = state.progress() * 4.0F - 0.5F;
    final int index = Mth.floor(phase);
    float t = phase - index;
    // Smoothstep easing: a raw t of 0.7 becomes 0.784, so the blend is flat at each anchor.
    t = t * t * (3.0F - 2.0F * t);
    float a = switch (Math.floorMod(index, 4)) {
      case 0 -> spring;
      case 1 -> summer;
      case 2 -> autumn;
      default -> winter;
    };
    final float b = switch (Math.floorMod(index + 1, 4)) {
      case 0 -> spring;
      case 1 -> summer;
      case 2 -> autumn;
      default -> winter;
    };
    return Mth.lerp(t, a, b);
  }

  private static float intensity(final float natural, final double userIntensity) {
    // Scales the distance from neutral. Natural 1.38 at intensity 0.5 gives 1.19. The result is
    // always clamped to 0.2–3.0.
    return Mth.clamp((float) (1.0 + (natural - 1.0F) * userIntensity), 0.2F, 3.0F);
  }

  public static float backgroundMultiplier(final Snapshot s, final double intensity) {
    return intensity(seasonalValue(s, 1.12F, 0.80F, 1.38F, 1.10F), intensity);
  }

  public static float gustFrequencyMultiplier(final Snapshot s, final double intensity) {
    return intensity(seasonalValue(s, 1.27F, 0.78F, 1.60F, 1.27F), intensity);
  }

  public static float gustIntensityMultiplier(final Snapshot s, final double intensity) {
    return intensity(seasonalValue(s, 1.12F, 0.88F, 1.25F, 1.23F), intensity);
  }

  public static float particleMultiplier(final Snapshot s, final String kind, final double userIntensity) {
    if (!s.active()) return 1.0F;
    // Unknown kinds map to 1.0, which stays 1.0 at any intensity. Under Ecliptic Seasons, canopy
    // values above 1 keep 68% of their boost, so 2.00 becomes 1.68.
    final float natural = switch (kind) {
      case "canopy" -> seasonalValue(s, 0.85F, 0.60F, 2.00F, 0.27F);
      case "petal" -> seasonalValue(s, 1.85F, 1.10F, 0.54F, 0.18F);
      case "grass" -> seasonalValue(s, 1.35F, 1.45F, 0.90F, 0.26F);
      case "snow" -> seasonalValue(s, 0.55F, 0.20F, 0.75F, 2.65F);
      default -> 1.0F;
    };
    // Under Ecliptic Seasons the canopy boost is damped.
    return intensity(s.ecliptic() && "canopy".equals(kind) && natural > 1.0F
        ? 1.0F + (natural - 1.0F) * 0.68F
        : natural, userIntensity);
  }
}
