/*
 * Holds a fixed table of default wind response multipliers keyed by particle id, and helpers that
 * answer questions about it from config-style strings. Every helper parses its input with
 * Identifier.tryParse and treats an unparseable string as "not a default". isDefault also counts
 * any particle in the particular namespace whose path ends in "_leaf", while defaultValue reads
 * only the table and falls back to 1.0, the neutral response. allDefaults lists every table key
 * and installedDefaults lists only those whose particle type is registered, both sorted so the
 * output order is stable. isLegacyStreamsDefault is separate from the table and matches only a
 * fixed set of ids.
 */
package com.pelvoria.livingwind.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Default per-particle wind response multipliers.
 *
 * <ul>
 *   <li>Values below 1.0 make small drifting particles — fog, snowflakes,
 *       steam, embers, sparks — respond more gently to the wind.</li>
 *   <li>Values above 1.0 make heavyweight particles — tree leaves — respond
 *       more strongly.</li>
 * </ul>
 *
 * Any {@code particular:*_leaf} particle also counts as a default entry,
 * even when it is not listed here.
 */
public final class BuiltinParticleResponseMultipliers {
    /**
     * Shared by every listed particular leaf entry below, so changing it moves all of them
     * together; 2.5 makes a leaf react two and a half times as strongly as an unlisted particle at
     * 1.0.
     */
    private static final float LEAF_MULTIPLIER = 2.5f;

    /**
     * Every literal must parse and be unique: Map.entry rejects a null key from a failed tryParse
     * and Map.ofEntries rejects duplicate keys, and either would make class initialisation fail.
     * The map is immutable and its iteration order is unspecified, which is why the list helpers
     * sort their output.
     */
    public static final Map<Identifier, Float> DEFAULTS = Map.ofEntries(
            // Gentle particles respond below the baseline.
            Map.entry(Identifier.tryParse("mowziesmobs:sparkle"), 0.35f),
            Map.entry(Identifier.tryParse("mowziesmobs:vanilla_cloud_extended"), 0.35f),
            Map.entry(Identifier.tryParse("mowziesmobs:snowflake"), 0.55f),
            Map.entry(Identifier.tryParse("mowziesmobs:cloud_soft"), 0.30f),
            Map.entry(Identifier.tryParse("mowziesmobs:leaf"), 0.50f),
            Map.entry(Identifier.tryParse("mekanism:jetpack_flame"), 0.15f),
            Map.entry(Identifier.tryParse("mekanism:jetpack_smoke"), 0.40f),
            Map.entry(Identifier.tryParse("mekanism:radiation"), 0.25f),
            Map.entry(Identifier.tryParse("immersiveengineering:sparks"), 0.25f),

            // Biomes O' Plenty tiny particles and falling effects.
            Map.entry(Identifier.tryParse("biomesoplenty:steam"), 0.65f),
            Map.entry(Identifier.tryParse("biomesoplenty:end_spore"), 0.70f),
            Map.entry(Identifier.tryParse("biomesoplenty:falling_blood"), 0.35f),
            Map.entry(Identifier.tryParse("biomesoplenty:pus"), 0.45f),
            Map.entry(Identifier.tryParse("biomesoplenty:binary"), 0.55f),

            // Iron's Spells 'n Spellbooks custom particles.
            Map.entry(Identifier.tryParse("irons_spellbooks:blood"), 0.20f),
            Map.entry(Identifier.tryParse("irons_spellbooks:wisp"), 0.40f),
            Map.entry(Identifier.tryParse("irons_spellbooks:snowflake"), 0.70f),
            Map.entry(Identifier.tryParse("irons_spellbooks:dragon_fire"), 0.35f),
            Map.entry(Identifier.tryParse("irons_spellbooks:fire"), 0.35f),
            Map.entry(Identifier.tryParse("irons_spellbooks:embers"), 0.65f),
            Map.entry(Identifier.tryParse("irons_spellbooks:spell"), 0.35f),
            Map.entry(Identifier.tryParse("irons_spellbooks:acid"), 0.20f),
            Map.entry(Identifier.tryParse("irons_spellbooks:snow_dust"), 0.60f),
            Map.entry(Identifier.tryParse("irons_spellbooks:fog"), 0.25f),
            Map.entry(Identifier.tryParse("irons_spellbooks:spark"), 0.35f),
            Map.entry(Identifier.tryParse("irons_spellbooks:emberous_ash"), 0.35f),
            Map.entry(Identifier.tryParse("irons_spellbooks:fiery_smoke"), 0.30f),
            Map.entry(Identifier.tryParse("irons_spellbooks:falling_sparkle"), 0.60f),
            Map.entry(Identifier.tryParse("irons_spellbooks:soul_fire"), 0.35f),

            // Cataclysm effects.
            Map.entry(Identifier.tryParse("cataclysm:spark"), 0.40f),
            Map.entry(Identifier.tryParse("cataclysm:soul_lava"), 0.50f),
            Map.entry(Identifier.tryParse("cataclysm:rain_cloud"), 0.25f),
            Map.entry(Identifier.tryParse("cataclysm:rain_fog"), 0.25f),
            Map.entry(Identifier.tryParse("cataclysm:custom_poof"), 0.35f),
            Map.entry(Identifier.tryParse("cataclysm:cursed_flame"), 0.35f),
            Map.entry(Identifier.tryParse("cataclysm:small_cursed_flame"), 0.35f),
            Map.entry(Identifier.tryParse("cataclysm:dust_blast"), 0.25f),
            Map.entry(Identifier.tryParse("cataclysm:dust_pillar"), 0.30f),

            // Flying Stuff clouds.
            Map.entry(Identifier.tryParse("flying_stuff:cloud"), 0.25f),
            Map.entry(Identifier.tryParse("flying_stuff:cloud_smoke"), 0.25f),
            Map.entry(Identifier.tryParse("flying_stuff:cloud_smoke_1"), 0.25f),
            Map.entry(Identifier.tryParse("flying_stuff:cloud_barrier_2"), 0.25f),
            Map.entry(Identifier.tryParse("flying_stuff:cloud_barrier_3"), 0.25f),

            // Vanilla effects kept gentle.
            Map.entry(Identifier.tryParse("minecraft:firework"), 0.25f),
            Map.entry(Identifier.tryParse("minecraft:poof"), 0.35f),
            Map.entry(Identifier.tryParse("minecraft:cloud"), 0.35f),

            Map.entry(Identifier.tryParse("streamsreflowing:stream_splash"), 0.20f),
            Map.entry(Identifier.tryParse("streamsreflowing:stream_foam"), 0.20f),
            Map.entry(Identifier.tryParse("particular:breath"), 0.25f),
            Map.entry(Identifier.tryParse("amendments:fireball_trail"), 0.25f),
            Map.entry(Identifier.tryParse("amendments:dragon_fireball_trail"), 0.25f),
            Map.entry(Identifier.tryParse("skylands:cloud_barrier_3"), 0.50f),
            Map.entry(Identifier.tryParse("skylands:cloud"), 0.50f),
            Map.entry(Identifier.tryParse("skylands:cloud_smoke"), 0.35f),
            Map.entry(Identifier.tryParse("skylands:cloud_smoke_1"), 0.35f),
            Map.entry(Identifier.tryParse("skylands:fire_leaf"), 0.60f),

            // Particular leaves: heavier than the default response.
            Map.entry(Identifier.tryParse("particular:oak_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:birch_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:spruce_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:jungle_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:acacia_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:dark_oak_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:azalea_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:mangrove_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:white_oak_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:white_spruce_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:maple_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:brimwood_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ru_baobab_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:kapok_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:eucalyptus_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:redwood_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:magnolia_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ru_palm_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:larch_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:golden_larch_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:socotra_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:bamboo_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:willow_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ru_cypress_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ww_baobab_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ww_cypress_leaf"), LEAF_MULTIPLIER),
            Map.entry(Identifier.tryParse("particular:ww_palm_leaf"), LEAF_MULTIPLIER)
    );

    /**
     * Whether a stored value is the old 0.30 default for one of the
     * Streams Reflowing particles.
     */
    public static boolean isLegacyStreamsDefault(String id, String rawValue) {
        // Only these five exact id strings qualify; any other id, including a bare path without
        // the namespace, returns false before the value is parsed.
        boolean oldStreamId = switch (id) {
            case "streamsreflowing:stream_bubble", "streamsreflowing:stream_splash",
                 "streamsreflowing:stream_foam", "streamsreflowing:stream_leaf",
                 "streamsreflowing:stream_stick" -> true;
            default -> false;
        };
        if (!oldStreamId) return false;
        try {
            // Exact float equality works because "0.3", "0.30" and "3e-1" all parse to the same
            // float, while a value like "0.31" does not match. Whitespace around the number is
            // tolerated by parseFloat.
            return Float.parseFloat(rawValue) == 0.30f;
        } catch (NumberFormatException ignored) {
            // A value that is not a number cannot be the old default, so it is reported as not
            // matching rather than thrown.
            return false;
        }
    }

    /**
     * Example: "particular:cedar_leaf" is not in the table but returns true through the namespace
     * and suffix test; "minecraft:poof" returns true from the table; an unparseable string returns
     * false. The && pair binds tighter than ||, so the suffix test applies only to the particular
     * namespace.
     */
    public static boolean isDefault(String rawId) {
        Identifier id = Identifier.tryParse(rawId);
        return id != null && (DEFAULTS.containsKey(id)
                || "particular".equals(id.getNamespace()) && id.getPath().endsWith("_leaf"));
    }

    /** Listed regardless of whether those mods are installed right now. */
    public static List<String> allDefaults() {
        // A new mutable list on each call, so callers may change it without touching the table.
        List<String> result = new ArrayList<>();
        for (Identifier id : DEFAULTS.keySet()) result.add(id.toString());
        // Sorting lexicographically by the full "namespace:path" string gives a repeatable order
        // despite the map's unspecified iteration order.
        result.sort(String::compareTo);
        return result;
    }

    /** Only default entries registered as particle types. */
    public static List<String> installedDefaults() {
        List<String> result = new ArrayList<>();
        for (Identifier id : DEFAULTS.keySet()) {
            // Presence in the particle type registry is what makes an entry count as installed, so
            // the result depends on which particle types the running game has registered.
            if (BuiltInRegistries.PARTICLE_TYPE.containsKey(id)) result.add(id.toString());
        }
        result.sort(String::compareTo);
        return result;
    }

    /**
     * Example: "minecraft:poof" gives 0.35, "particular:oak_leaf" gives 2.5, and an unlisted id
     * such as "foo:bar" or an unparseable string gives 1.0. An unlisted particular leaf also gets
     * 1.0 here, since only the table is consulted.
     */
    public static float defaultValue(String id) {
        Identifier parsed = Identifier.tryParse(id);
        Float value = parsed == null ? null : DEFAULTS.get(parsed);
        return value == null ? 1.0f : value;
    }

    private BuiltinParticleResponseMultipliers() {
    }
}
