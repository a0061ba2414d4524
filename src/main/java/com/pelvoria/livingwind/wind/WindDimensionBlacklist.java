/*
 * Reports whether wind is off in a level by asking WindDimensionSettings for its mode, builds a
 * calm snapshot, and checks that a dimension ID string is already canonical.
 */
package com.pelvoria.livingwind.wind;

import java.util.Locale;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;

public final class WindDimensionBlacklist {
    private WindDimensionBlacklist() {}

    public static boolean contains(ServerLevel level) {
        return WindDimensionSettings.mode(level) == WindDimensionSettings.Mode.DISABLED;
    }

    public static WindSnapshot calm(long gameTime) {
        // Every magnitude is zero and both flags are false; only the tick is kept.
        return new WindSnapshot(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, false, false, gameTime);
    }

    public static boolean validId(String rawId) {
        if (rawId == null || rawId.isBlank()) return false;
        Identifier id = Identifier.tryParse(rawId.trim().toLowerCase(Locale.ROOT));
        // The trimmed, lower-cased input must parse and its parsed form must print back as exactly
        // the same text.
        return id != null && id.toString().equals(rawId.trim().toLowerCase(Locale.ROOT));
    }
}
