/*
 * Chooses a wind Mode for each dimension. mode checks, in order: user overrides, the dimension
 * blacklist, the Nether and End config settings, built-in mod dimension defaults, and finally the
 * configured default. Override entries are parsed lazily and cached against the config list
 * reference, with a lock so only one thread rebuilds.
 */
package com.pelvoria.livingwind.wind;

import com.pelvoria.livingwind.config.WindConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Resolves built-in dimension defaults and validated user per-dimension overrides. */
public final class WindDimensionSettings {
    public enum Mode {
        NORMAL, REDUCED_GUSTY, VERY_WEAK, DISABLED, STRONG, VERY_STRONG;
        /** Strength multiplier applied for this mode. */
        public float strengthScale() { return this == STRONG ? 2.0f : this == VERY_STRONG ? 3.0f : 1.0f; }
    }

	/**
	 * This table is consulted only after overrides, the blacklist and the Nether and End branches,
	 * so an override or blacklist entry for one of these IDs takes precedence.
	 */
	public static final Map<String, Mode> BUILTIN_MOD_MODES = Map.of(
	        "aether:the_aether", Mode.NORMAL,
	        "aether_ii:aether_highlands", Mode.NORMAL,
	        "twilightforest:twilight_forest", Mode.NORMAL);

    private static volatile List<? extends String> lastEntries;
    private static volatile Map<String, Mode> lastModes = Map.of();

    private WindDimensionSettings() {}

    public static boolean validEntry(Object raw) {
        if (!(raw instanceof String entry)) return false;
        int split = entry.lastIndexOf('=');
        // The entry is split at its last '='. The ID part must pass validId after trim and
        // lower-casing, and the trimmed mode part must name a Mode in any case.
        return split > 0 && split != entry.length() - 1
                && WindDimensionBlacklist.validId(entry.substring(0, split))
                && parseSingleMode(entry.substring(split + 1).trim());
    }

	private static Map<String, Mode> overrides() {
		List<? extends String> entries = WindConfig.DIMENSION_MODES.get();
		// Returns without locking when the config hands back the same list object. Otherwise the
		// lock plus a second check keep two threads from rebuilding. lastModes is written before
		// lastEntries.
		if (entries == lastEntries) return lastModes;
		synchronized (WindDimensionSettings.class) {
			if (entries != lastEntries) {
				Map<String, Mode> parsed = new HashMap<>();
				for (String rawEntry : entries) {
					if (!validEntry(rawEntry)) continue;
					int split = rawEntry.lastIndexOf('=');
					// Keys are trimmed and lower-cased to match dimension ID strings; a later
					// duplicate ID replaces the earlier one.
					parsed.put(rawEntry.substring(0, split).trim().toLowerCase(Locale.ROOT),
							Mode.valueOf(rawEntry.substring(split + 1).trim().toUpperCase(Locale.ROOT)));
				}
				lastModes = Map.copyOf(parsed); lastEntries = entries;
			}
			return lastModes;
		}
	}

	/** True if the End is named in the dimension mode overrides or in the dimension blacklist. */
	public static boolean hasExplicitEndRule() {
		// Override keys are already lower-cased, while blacklist entries are trimmed and compared
		// ignoring case.
		if (overrides().containsKey("minecraft:the_end")) return true;
		for (String blacklisted : WindConfig.DIMENSION_BLACKLIST.get()) {
			if ("minecraft:the_end".equalsIgnoreCase(blacklisted.trim())) return true;
		}
		return false;
	}

    public static Mode mode(ServerLevel level) {
        String id = level.dimension().identifier().toString();
        // Overrides come first, so a blacklisted dimension with an override still gets the
        // override's mode.
        Mode explicit = overrides().get(id);
        if (explicit != null) return explicit;
        for (String disabled : WindConfig.DIMENSION_BLACKLIST.get()) {
            // Blacklist entries are trimmed and lower-cased before an exact comparison with the
            // dimension ID.
            if (id.equals(disabled.trim().toLowerCase(Locale.ROOT))) return Mode.DISABLED;
        }
        // The Nether and End use their own config settings, and the End returns NORMAL first
        // whenever BeyondEndWindCompat.scopedEnd is true.
        if (level.dimension() == Level.NETHER) return switch (WindConfig.NETHER_WIND_MODE.get()) {
            case DISABLED -> Mode.DISABLED; case REDUCED_GUSTY -> Mode.REDUCED_GUSTY; case NORMAL -> Mode.NORMAL;
        };
        if (level.dimension() == Level.END) {
            if (BeyondEndWindCompat.scopedEnd(level)) return Mode.NORMAL;
            return switch (WindConfig.END_WIND_MODE.get()) {
                case DISABLED -> Mode.DISABLED; case VERY_WEAK -> Mode.VERY_WEAK; case NORMAL -> Mode.NORMAL;
            };
        }
		// Any other dimension uses the built-in table, or the configured default when it is not
		// listed.
		return BUILTIN_MOD_MODES.getOrDefault(id, WindConfig.DEFAULT_DIMENSION_MODE.get());
	}

    /**
     * Gives the same Nether mapping as mode, but without overrides or the blacklist.
     */
    public static Mode legacyNetherMode() {
        return switch (WindConfig.NETHER_WIND_MODE.get()) {
            case DISABLED -> Mode.DISABLED; case REDUCED_GUSTY -> Mode.REDUCED_GUSTY; case NORMAL -> Mode.NORMAL;
        };
    }

    /**
     * Gives the same End mapping as mode, but without overrides, the blacklist or the scopedEnd
     * check.
     */
    public static Mode legacyEndMode() {
        return switch (WindConfig.END_WIND_MODE.get()) {
            case DISABLED -> Mode.DISABLED; case VERY_WEAK -> Mode.VERY_WEAK; case NORMAL -> Mode.NORMAL;
        };
    }

    private static boolean parseSingleMode(String rawMode) {
        // valueOf throws IllegalArgumentException for an unknown name, which is reported as false.
        try { Mode.valueOf(rawMode.toUpperCase(Locale.ROOT)); return true; }
        catch (IllegalArgumentException ignored) { return false; }
    }
}
