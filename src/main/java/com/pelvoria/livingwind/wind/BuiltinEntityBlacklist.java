package com.pelvoria.livingwind.wind;

import java.util.List;

/** Shipped entity exclusions; config exceptions and additions are applied on top of these. */
public final class BuiltinEntityBlacklist {
    /**
     * These are matched exactly against lowercase namespace:path entity ids.
     */
    public static final List<String> IDS = List.of(
            "cobblemon:pokemon",
            "mowziesmobs:umvuthi",
            "mowziesmobs:frostmaw",
            "mowziesmobs:sculptor",
            "mekanism:robit");

    public static boolean contains(String id) {
        return IDS.contains(id);
    }

    private BuiltinEntityBlacklist() {}
}
