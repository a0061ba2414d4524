/*
 * Maps a block state to an ambient emitter Kind. It checks a cached override map parsed from the
 * client config first, then a fixed table of defaults keyed by id string. The default table is
 * built once when the class loads: BASE_DEFAULTS is copied, then other families are written over
 * it with putAll and put, so for any repeated id the last write wins. The override map is rebuilt
 * only when the config hands back a different list instance. The public validEntry check is also
 * used by the parser, so both accept the same strings. The remaining helpers list default ids,
 * either all of them or only those found in the block registry.
 */
package com.pelvoria.livingwind.client;

import static java.util.Map.entry;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maps block ids to the kind of ambient emitter they produce.
 *
 * id -> kind. Entries from AMBIENT_BLOCK_EMITTER_OVERRIDES take precedence over
 * the built-in defaults; blocks with neither resolve to null.
 */
public final class AmbientEmitterBlocks {

    /** Surface family of an ambient emitter. */
    public enum Kind { GRASS, DUST, SAND, SNOW, LEAF, NETHER_DUST, NONE }

    // Defaults are fallbacks only, in ascending precedence:
    //   BASE, BIOMEMOD_AMBIENT_DEFAULTS, terrain_slabs, minecraft base blocks,
    //   then Skylands exact block ids.
    private static final Map<String, Kind> BASE_DEFAULTS = Map.ofEntries(
        entry("aether:angelic_stone", Kind.DUST),
        entry("aether:carved_stone", Kind.DUST),
        entry("aether:hellfire_stone", Kind.DUST),
        entry("aether:light_angelic_stone", Kind.DUST),
        entry("aether_ii:aether_dirt", Kind.DUST),
        entry("aether_ii:aether_dirt_path", Kind.DUST),
        entry("aether_ii:aether_grass_block", Kind.GRASS),
        entry("aether_ii:aether_long_grass", Kind.GRASS),
        entry("aether_ii:aether_medium_grass", Kind.GRASS),
        entry("aether_ii:aether_short_grass", Kind.GRASS),
        entry("aether_ii:amberoot_leaf_pile", Kind.LEAF),
        entry("aether_ii:amberoot_leaves", Kind.LEAF),
        entry("aether_ii:ambrelinn_moss_block", Kind.GRASS),
        entry("aether_ii:ambrelinn_moss_vines", Kind.GRASS),
        entry("aether_ii:arctic_snow", Kind.SNOW),
        entry("aether_ii:arctic_snow_block", Kind.SNOW),
        entry("aether_ii:blue_aercloud", Kind.DUST),
        entry("aether_ii:bryalinn_moss_block", Kind.GRASS),
        entry("aether_ii:bryalinn_moss_flowers", Kind.GRASS),
        entry("aether_ii:bryalinn_moss_vines", Kind.GRASS),
        entry("aether_ii:coarse_aether_dirt", Kind.DUST),
        entry("aether_ii:cold_aercloud", Kind.SNOW),
        entry("aether_ii:enchanted_aether_grass_block", Kind.GRASS),
        entry("aether_ii:ferrosite_mud", Kind.DUST),
        entry("aether_ii:ferrosite_sand", Kind.SAND),
        entry("aether_ii:golden_aercloud", Kind.DUST),
        entry("aether_ii:greatboa_leaf_pile", Kind.LEAF),
        entry("aether_ii:greatboa_leaves", Kind.LEAF),
        entry("aether_ii:greatoak_leaf_pile", Kind.LEAF),
        entry("aether_ii:greatoak_leaves", Kind.LEAF),
        entry("aether_ii:greatroot_leaf_pile", Kind.LEAF),
        entry("aether_ii:greatroot_leaves", Kind.LEAF),
        entry("aether_ii:green_aercloud", Kind.DUST),
        entry("aether_ii:holystone", Kind.DUST),
        entry("aether_ii:holystone_rock", Kind.DUST),
        entry("aether_ii:icestone", Kind.SNOW),
        entry("aether_ii:irradiated_greatboa_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_greatboa_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_greatoak_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_greatoak_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_greatroot_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_greatroot_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_holystone", Kind.DUST),
        entry("aether_ii:irradiated_skybirch_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_skybirch_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_skypine_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_skypine_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_skyplane_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_skyplane_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_skyroot_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_skyroot_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_wisproot_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_wisproot_leaves", Kind.LEAF),
        entry("aether_ii:irradiated_wisptop_leaf_pile", Kind.LEAF),
        entry("aether_ii:irradiated_wisptop_leaves", Kind.LEAF),
        entry("aether_ii:mossy_holystone", Kind.DUST),
        entry("aether_ii:purple_aercloud", Kind.DUST),
        entry("aether_ii:quicksoil", Kind.SAND),
        entry("aether_ii:shayelinn_moss_block", Kind.GRASS),
        entry("aether_ii:shayelinn_moss_vines", Kind.GRASS),
        entry("aether_ii:skybirch_leaf_pile", Kind.LEAF),
        entry("aether_ii:skybirch_leaves", Kind.LEAF),
        entry("aether_ii:skypine_leaf_pile", Kind.LEAF),
        entry("aether_ii:skypine_leaves", Kind.LEAF),
        entry("aether_ii:skyplane_leaf_pile", Kind.LEAF),
        entry("aether_ii:skyplane_leaves", Kind.LEAF),
        entry("aether_ii:skyroot_leaf_pile", Kind.LEAF),
        entry("aether_ii:skyroot_leaves", Kind.LEAF),
        entry("aether_ii:storm_aercloud", Kind.DUST),
        entry("aether_ii:unstable_holystone", Kind.DUST),
        entry("aether_ii:wisproot_leaf_pile", Kind.LEAF),
        entry("aether_ii:wisproot_leaves", Kind.LEAF),
        entry("aether_ii:wisptop_leaf_pile", Kind.LEAF),
        entry("aether_ii:wisptop_leaves", Kind.LEAF),
        entry("twilightforest:beanstalk_leaves", Kind.LEAF),
        entry("twilightforest:canopy_leaves", Kind.LEAF),
        entry("twilightforest:dark_leaves", Kind.LEAF),
        entry("twilightforest:giant_cobblestone", Kind.DUST),
        entry("twilightforest:mangrove_leaves", Kind.LEAF),
        entry("twilightforest:mazestone", Kind.DUST),
        entry("twilightforest:mining_leaves", Kind.LEAF),
        entry("twilightforest:rainbow_oak_leaves", Kind.LEAF),
        entry("twilightforest:root", Kind.DUST),
        entry("twilightforest:sorting_leaves", Kind.LEAF),
        entry("twilightforest:thorn_leaves", Kind.LEAF),
        entry("twilightforest:time_leaves", Kind.LEAF),
        entry("twilightforest:transformation_leaves", Kind.LEAF),
        entry("twilightforest:twilight_oak_leaves", Kind.LEAF),
        entry("aether:aether_dirt", Kind.DUST),
        entry("aether:aether_dirt_path", Kind.DUST),
        entry("aether:aether_grass_block", Kind.GRASS),
        entry("aether:blue_aercloud", Kind.DUST),
        entry("aether:cold_aercloud", Kind.SNOW),
        entry("aether:crystal_fruit_leaves", Kind.LEAF),
        entry("aether:crystal_leaves", Kind.LEAF),
        entry("aether:decorated_holiday_leaves", Kind.LEAF),
        entry("aether:enchanted_aether_grass_block", Kind.GRASS),
        entry("aether:golden_aercloud", Kind.DUST),
        entry("aether:golden_oak_leaves", Kind.LEAF),
        entry("aether:holiday_leaves", Kind.LEAF),
        entry("aether:holystone", Kind.DUST),
        entry("aether:icestone", Kind.SNOW),
        entry("aether:mossy_holystone", Kind.DUST),
        entry("aether:quicksoil", Kind.SAND),
        entry("aether:skyroot_leaves", Kind.LEAF),
        entry("regions_unexplored:alpha_grass_block", Kind.GRASS),
        entry("regions_unexplored:argillite", Kind.DUST),
        entry("regions_unexplored:argillite_grass_block", Kind.GRASS),
        entry("regions_unexplored:ash", Kind.DUST),
        entry("regions_unexplored:ash_vent", Kind.DUST),
        entry("regions_unexplored:ashen_dirt", Kind.DUST),
        entry("regions_unexplored:ashen_grass", Kind.GRASS),
        entry("regions_unexplored:barley", Kind.GRASS),
        entry("regions_unexplored:bladed_grass", Kind.GRASS),
        entry("regions_unexplored:bladed_tall_grass", Kind.GRASS),
        entry("regions_unexplored:brimsprout_nylium", Kind.NETHER_DUST),
        entry("regions_unexplored:chalk", Kind.DUST),
        entry("regions_unexplored:chalk_grass_block", Kind.GRASS),
        entry("regions_unexplored:cobalt_nylium", Kind.NETHER_DUST),
        entry("regions_unexplored:cobalt_obsidian", Kind.NETHER_DUST),
        entry("regions_unexplored:deepslate_grass_block", Kind.GRASS),
        entry("regions_unexplored:deepslate_prismoss", Kind.GRASS),
        entry("regions_unexplored:deepslate_viridescent_nylium", Kind.GRASS),
        entry("regions_unexplored:frozen_grass", Kind.GRASS),
        entry("regions_unexplored:glistering_fern", Kind.GRASS),
        entry("regions_unexplored:glistering_nylium", Kind.NETHER_DUST),
        entry("regions_unexplored:glistering_wart", Kind.NETHER_DUST),
        entry("regions_unexplored:grass_sprouts", Kind.GRASS),
        entry("regions_unexplored:medium_grass", Kind.GRASS),
        entry("regions_unexplored:mossy_stone", Kind.DUST),
        entry("regions_unexplored:mycotoxic_grass", Kind.GRASS),
        entry("regions_unexplored:mycotoxic_moss", Kind.GRASS),
        entry("regions_unexplored:peat_coarse_dirt", Kind.DUST),
        entry("regions_unexplored:peat_dirt", Kind.DUST),
        entry("regions_unexplored:peat_grass_block", Kind.GRASS),
        entry("regions_unexplored:peat_mud", Kind.DUST),
        entry("regions_unexplored:peat_podzol", Kind.DUST),
        entry("regions_unexplored:prismoss", Kind.GRASS),
        entry("regions_unexplored:prismoss_sprout", Kind.GRASS),
        entry("regions_unexplored:sandy_grass", Kind.GRASS),
        entry("regions_unexplored:sandy_tall_grass", Kind.GRASS),
        entry("regions_unexplored:silt_coarse_dirt", Kind.DUST),
        entry("regions_unexplored:silt_dirt", Kind.DUST),
        entry("regions_unexplored:silt_grass_block", Kind.GRASS),
        entry("regions_unexplored:silt_mud", Kind.DUST),
        entry("regions_unexplored:silt_podzol", Kind.DUST),
        entry("regions_unexplored:steppe_grass", Kind.GRASS),
        entry("regions_unexplored:steppe_shrub", Kind.GRASS),
        entry("regions_unexplored:steppe_tall_grass", Kind.GRASS),
        entry("regions_unexplored:stone_grass_block", Kind.GRASS),
        entry("regions_unexplored:viridescent_nylium", Kind.GRASS),
        entry("regions_unexplored:volcanic_ash", Kind.DUST),
        entry("regions_unexplored:windswept_grass", Kind.GRASS),
        entry("twilightforest:clover_patch", Kind.GRASS),
        entry("twilightforest:cracked_deadrock", Kind.DUST),
        entry("twilightforest:deadrock", Kind.DUST),
        entry("twilightforest:fallen_leaves", Kind.LEAF),
        entry("twilightforest:fiddlehead", Kind.GRASS),
        entry("twilightforest:fluffy_cloud", Kind.DUST),
        entry("twilightforest:giant_leaves", Kind.LEAF),
        entry("twilightforest:hardened_dark_leaves", Kind.LEAF),
        entry("twilightforest:mayapple", Kind.GRASS),
        entry("twilightforest:moss_patch", Kind.GRASS),
        entry("twilightforest:rainy_cloud", Kind.DUST),
        entry("twilightforest:snowy_cloud", Kind.SNOW),
        entry("twilightforest:trollsteinn", Kind.DUST),
        entry("twilightforest:uberous_soil", Kind.GRASS),
        entry("twilightforest:weathered_deadrock", Kind.DUST),
        entry("twilightforest:wispy_cloud", Kind.DUST)
    );

    /**
     * Built once during static initialisation and never changed afterwards. Map.ofEntries in
     * BASE_DEFAULTS throws on a duplicate key, so a repeated id in that list would fail class
     * loading rather than silently pick one value.
     */
    private static final Map<String, Kind> DEFAULTS = buildDefaults();

    /**
     * Copies into a mutable HashMap so each later family can replace an earlier value for the same
     * id, then freezes the result. For example, an id placed in BASE_DEFAULTS as DUST and given
     * again below as GRASS ends up GRASS.
     */
    private static Map<String, Kind> buildDefaults() {
        Map<String, Kind> out = new HashMap<>(BASE_DEFAULTS);
        // Added after the base table, so any id that BiomeModAmbientDefaults also lists takes the
        // biome-mod Kind rather than the base one.
        out.putAll(BiomeModAmbientDefaults.entries());

        // Slab ids are written after both earlier families, so they win over any matching id from
        // them.
        out.put("terrain_slabs:grass_slab", Kind.GRASS);
        out.put("terrain_slabs:fern_on_top", Kind.GRASS);
        out.put("terrain_slabs:short_grass_on_top", Kind.GRASS);
        out.put("terrain_slabs:dirt_slab", Kind.DUST);
        out.put("terrain_slabs:coarse_slab", Kind.DUST);
        out.put("terrain_slabs:rooted_dirt_slab", Kind.DUST);
        out.put("terrain_slabs:gravel_slab", Kind.DUST);
        out.put("terrain_slabs:deepslate_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_stone_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_andesite_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_diorite_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_granite_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_tuff_slab", Kind.DUST);
        out.put("terrain_slabs:terrain_cobblestone_slab", Kind.DUST);
        out.put("terrain_slabs:endstone_slab", Kind.DUST);
        out.put("terrain_slabs:sand_slab", Kind.SAND);
        out.put("terrain_slabs:red_sand_slab", Kind.SAND);
        out.put("terrain_slabs:snow_slab", Kind.SNOW);
        out.put("terrain_slabs:snow_on_top", Kind.SNOW);
        out.put("terrain_slabs:netherrack_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:soul_sand_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:soul_soil_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:basalt_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:terrain_blackstone_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:crimson_nylium_slab", Kind.NETHER_DUST);
        out.put("terrain_slabs:warped_nylium_slab", Kind.NETHER_DUST);

        // Vanilla ids are written after the slab family and can replace a same-id value from any
        // earlier family.
        out.put("minecraft:end_stone", Kind.DUST);
        out.put("minecraft:end_stone_bricks", Kind.DUST);
        out.put("minecraft:obsidian", Kind.DUST);
        out.put("minecraft:purpur_block", Kind.DUST);
        out.put("minecraft:purpur_pillar", Kind.DUST);
        out.put("minecraft:chorus_plant", Kind.GRASS);
        out.put("minecraft:chorus_flower", Kind.GRASS);

        // Exact Skylands ids are the last default family.
        out.put("skylands:golden_grass_block", Kind.GRASS);
        out.put("skylands:golden_grass", Kind.GRASS);
        out.put("skylands:golden_short_grass", Kind.GRASS);
        out.put("skylands:glaciated_grass_block", Kind.GRASS);
        out.put("skylands:short_glaciated_grass", Kind.GRASS);
        out.put("skylands:tall_glaciated_grass", Kind.GRASS);
        out.put("skylands:arid_grass_block", Kind.GRASS);
        out.put("skylands:arid_grass", Kind.GRASS);
        out.put("skylands:lavic_skymetal_grass", Kind.GRASS);
        out.put("skylands:short_lavic_grass", Kind.GRASS);
        out.put("skylands:cherry_grass_block", Kind.GRASS);
        out.put("skylands:cherry_grass", Kind.GRASS);
        out.put("skylands:cherry_short_grass", Kind.GRASS);
        out.put("skylands:swamp_grass_block", Kind.GRASS);
        out.put("skylands:swamp_grass", Kind.GRASS);
        out.put("skylands:swamp_mossy_skyrock", Kind.GRASS);
        out.put("skylands:grimstone_mycelium", Kind.GRASS);

        // Mossy skyrock and sandstone variants map to GRASS, while the plain stone ids below map
        // to DUST. Lookup is by exact id, so each variant needs its own line here.
        out.put("skylands:golden_mossy_skyrock", Kind.GRASS);
        out.put("skylands:golden_mossy_tiled_skyrock", Kind.GRASS);
        out.put("skylands:glaciated_mossy_skyrock", Kind.GRASS);
        out.put("skylands:glaciated_mossy_skyrock_bricks", Kind.GRASS);
        out.put("skylands:cherry_mossy_skyrock", Kind.GRASS);
        out.put("skylands:cherry_mossy_tiled_skyrock", Kind.GRASS);
        out.put("skylands:swamp_mossy_skyrock_bricks", Kind.GRASS);
        out.put("skylands:mossy_sky_sandstone", Kind.GRASS);
        out.put("skylands:mossy_sky_sandstone_bricks", Kind.GRASS);

        // Plain, cobbled, polished, tiled and chiseled stone ids all map to DUST.
        out.put("skylands:skyrock", Kind.DUST);
        out.put("skylands:cobbled_skyrock", Kind.DUST);
        out.put("skylands:tiled_skyrock", Kind.DUST);
        out.put("skylands:polished_skyrock", Kind.DUST);
        out.put("skylands:glaciated_skyrock", Kind.DUST);
        out.put("skylands:cobbled_glaciated_skyrock", Kind.DUST);
        out.put("skylands:glaciated_skyrock_bricks", Kind.DUST);
        out.put("skylands:polished_glaciated_skyrock", Kind.DUST);
        out.put("skylands:chiseled_skyrock", Kind.DUST);
        out.put("skylands:chiseled_glaciated_skyrock", Kind.DUST);
        out.put("skylands:grimstone", Kind.DUST);
        out.put("skylands:polished_grimstone", Kind.DUST);
        out.put("skylands:grimstone_bricks", Kind.DUST);
        out.put("skylands:lavic_skymetal", Kind.DUST);
        out.put("skylands:polished_lavic_skymetal", Kind.DUST);
        out.put("skylands:lavic_skymetal_bricks", Kind.DUST);
        out.put("skylands:lavic_skymetal_tiles", Kind.DUST);
        out.put("skylands:sky_sandstone", Kind.DUST);
        out.put("skylands:polished_sky_sandstone", Kind.DUST);
        out.put("skylands:sky_sandstone_bricks", Kind.DUST);
        out.put("skylands:chiseled_sky_sandstone", Kind.DUST);
        out.put("skylands:sky_sandstone_pillar_base", Kind.DUST);
        out.put("skylands:shrine_floor", Kind.DUST);
        out.put("skylands:shrine_tiles", Kind.DUST);

        // Sand-type ids map to SAND, and the ice id maps to SNOW.
        out.put("skylands:sky_sand", Kind.SAND);
        out.put("skylands:sulfur_sand", Kind.SAND);
        out.put("skylands:shrine_sand", Kind.SAND);
        out.put("skylands:cristalizedice", Kind.SNOW);

        // Leaf ids are the last writes into the table, so for these ids they override anything put
        // in earlier.
        out.put("skylands:golden_leaves", Kind.LEAF);
        out.put("skylands:glaciated_leaves", Kind.LEAF);
        out.put("skylands:celestial_tree_leaves", Kind.LEAF);
        out.put("skylands:lavic_burnt_leaves", Kind.LEAF);
        // Map.copyOf gives an unmodifiable map and throws on a null key or value. A null coming
        // from BiomeModAmbientDefaults.entries() would therefore surface here, at class load.
        return Map.copyOf(out);
    }

    /**
     * Has only static members, so no instances are made.
     */
    private AmbientEmitterBlocks() {}

    /**
     * Returns true only for a String of the form "id=kind" where both sides are non-blank after
     * trimming, the id parses, and the kind names a Kind in any letter case. A null or non-String
     * value fails the instanceof test. For example, "minecraft:sand = sand" passes as SAND, and
     * "minecraft:stone=none" passes as NONE.
     */
    public static boolean validEntry(Object candidate) {
        if (!(candidate instanceof String s)) return false;
        int split = s.lastIndexOf('=');
        // Rejects a leading '=' (split 0) or a missing one (split -1), as in "=dust", and a
        // trailing '=', as in "minecraft:stone=". "minecraft:stone=  " gets past this check, but
        // its trimmed kind is empty and fails below.
        if (split <= 0 || split == s.length() - 1) return false;
        if (Identifier.tryParse(s.substring(0, split).trim()) == null) return false;
        try {
            // Uppercasing with Locale.ROOT makes the result independent of the default locale.
            // valueOf throws IllegalArgumentException for any unknown or empty name, which is
            // turned into false.
            Kind.valueOf(s.substring(split + 1).trim().toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Holds the exact list instance the cached map was parsed from, compared by reference. It
     * starts null, so the first non-null list from the config always triggers a parse. Volatile so
     * other threads see the published value without taking the lock.
     */
    private static volatile List<? extends String> lastEntries;
    /**
     * Starts empty, so resolve falls straight through to the defaults until a config list has been
     * parsed. If the config returns null, it matches the initial null lastEntries and this empty
     * map is returned.
     */
    private static volatile Map<Identifier, Kind> lastOverrides = Map.of();

    /**
     * Double-checked cache. The fast path compares list references without locking. A change is
     * detected only by reference, so a new list instance causes a full reparse even when its
     * contents are equal.
     */
    private static Map<Identifier, Kind> overrides() {
        List<? extends String> entries = ClientWindConfig.AMBIENT_BLOCK_EMITTER_OVERRIDES.get();
        if (entries == lastEntries) return lastOverrides;
        synchronized (AmbientEmitterBlocks.class) {
            // Checked again under the lock so that, when several threads see a new list at once,
            // only the first one parses it and the rest return its result.
            if (entries == lastEntries) return lastOverrides;
            Map<Identifier, Kind> parsed = new HashMap<>();
            for (String entry : entries) {
                // Invalid strings are skipped silently. The rest of the list still applies, and a
                // bad entry just means that block keeps its default.
                if (!validEntry(entry)) continue;
                int separator = entry.lastIndexOf('=');
                Identifier id = Identifier.tryParse(entry.substring(0, separator).trim());
                // Duplicate ids resolve to the last one in list order. For example,
                // ["minecraft:stone=sand", "minecraft:stone=snow"] stores SNOW.
                parsed.put(id, Kind.valueOf(entry.substring(separator + 1).trim().toUpperCase(Locale.ROOT)));
            }
            // lastOverrides is written before lastEntries. A thread that reads the new list
            // reference on the fast path through the volatile lastEntries is then guaranteed to
            // see the matching map, not the previous one.
            lastOverrides = Map.copyOf(parsed);
            lastEntries = entries;
            return lastOverrides;
        }
    }

    /**
     * Overrides are keyed by Identifier, while defaults are looked up by the id's string form. An
     * override of NONE is a non-null value, so it is returned as NONE and hides any default for
     * that block. A block listed in neither map gives null.
     */
    public static Kind resolve(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Kind override = overrides().get(id);
        return override != null ? override : DEFAULTS.get(id.toString());
    }

    /** Raw lookups into the built-in defaults; unknown ids fall back to DUST in defaultKind. */
    public static boolean isDefault(String id) { return DEFAULTS.containsKey(id); }
    /**
     * Unlike resolve, this ignores config overrides and never returns null. An id that is not in
     * the table, or is malformed, reports DUST.
     */
    public static Kind defaultKind(String id) { return DEFAULTS.getOrDefault(id, Kind.DUST); }

    /** All default ids, sorted; includes blocks not present in the current registry. */
    public static List<String> allDefaults() {
        // Returns a new mutable list that callers may change. Plain string order groups ids by
        // namespace, since the namespace comes first in "namespace:path".
        List<String> out = new ArrayList<>(DEFAULTS.keySet());
        out.sort(String::compareTo);
        return out;
    }

    /** Default ids actually present in the loaded registry, sorted. */
    public static List<String> installedDefaults() {
        // Keeps only default ids that also exist as registered blocks, so ids from families that
        // are not loaded drop out.
        List<String> out = new ArrayList<>();
        for (String id : DEFAULTS.keySet()) {
            // tryParse returning null for a malformed id skips that id instead of throwing.
            Identifier key = Identifier.tryParse(id);
            if (key != null && BuiltInRegistries.BLOCK.containsKey(key)) out.add(id);
        }
        // Sorted the same way as allDefaults, so this list keeps the relative order of those ids
        // in the full list.
        out.sort(String::compareTo);
        return out;
    }
}
