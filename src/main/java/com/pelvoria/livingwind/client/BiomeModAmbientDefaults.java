/*
 * Builds a fixed table that maps namespaced block IDs from several biome mods to ambient emitter
 * kinds. Each entries call fills a fresh HashMap through add, which prefixes every short name with
 * its namespace and a colon. It returns an unmodifiable copy, so callers cannot change the table
 * and repeated calls rebuild it.
 */
package com.pelvoria.livingwind.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Bundled ambient emitter defaults for biome mod blocks, keyed by explicit namespaced block IDs.
 */
public final class BiomeModAmbientDefaults {
    private BiomeModAmbientDefaults() {
    }

    /**
     * Keys take the form "namespace:path". If the same key were added twice, the later add call
     * would overwrite the earlier kind.
     */
    public static Map<String, AmbientEmitterBlocks.Kind> entries() {
        Map<String, AmbientEmitterBlocks.Kind> out = new HashMap<>();
        // A namespace can appear in several add calls, one per kind, and each call only adds keys
        // under its own prefix.
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.GRASS,
                "origin_grass_block", "glowing_moss_block", "glowing_moss_carpet", "bush", "dead_grass",
                "desert_grass", "dune_grass", "high_grass", "high_grass_plant", "sprout", "tundra_shrub",
                "wildflower", "cattail", "spanish_moss", "spanish_moss_plant");
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.SAND,
                "black_sand", "orange_sand", "white_sand", "mossy_black_sand");
        // End-stone and sandstone variants are listed as dust rather than sand.
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.DUST,
                "dried_salt", "algal_end_stone", "null_end_stone", "unmapped_end_stone",
                "black_sandstone", "orange_sandstone", "white_sandstone");
        // These NETHER_DUST entries share their name with the EmitterKind constant that classify
        // in AmbientWindParticles turns into Nether ground emitters.
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.NETHER_DUST, "brimstone");
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.LEAF,
                "dead_leaves", "red_maple_leaf_pile", "orange_maple_leaf_pile", "yellow_maple_leaf_pile");
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.GRASS,
                "barley", "clover", "sea_oats", "reed", "lavender");
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.DUST,
                "thermal_calcite", "rose_quartz_block");
        add(out, "biomesoplenty", AmbientEmitterBlocks.Kind.NETHER_DUST, "flesh", "porous_flesh");
        // The same short name can map under several namespaces, since different prefixes give
        // separate keys, as with "cattail" here and in the other two mods.
        add(out, "biomeswevegone", AmbientEmitterBlocks.Kind.GRASS,
                "lush_grass_block", "overgrown_stone", "beach_grass", "tall_beach_grass",
                "prairie_grass", "tall_prairie_grass", "shrub", "blueberry_bush", "cattail_sprout",
                "cattail", "flower_patch", "snowdrops", "spirit_roots", "fluorescent_cattail_sprout",
                "fluorescent_cattail");
        add(out, "biomeswevegone", AmbientEmitterBlocks.Kind.SAND,
                "black_sand", "blue_sand", "pink_sand", "purple_sand", "white_sand",
                "windswept_sand", "cracked_sand", "cracked_red_sand", "quicksand", "red_quicksand");
        add(out, "biomeswevegone", AmbientEmitterBlocks.Kind.DUST,
                "lush_dirt", "lush_dirt_path", "peat", "sandy_dirt", "sandy_dirt_path",
                "sandy_farmland", "dacite", "dacite_cobblestone", "white_dacite",
                "white_dacite_cobblestone", "mossy_stone", "red_rock", "rocky_stone", "pale_mud",
                "packed_pale_mud", "black_sandstone", "blue_sandstone", "pink_sandstone",
                "purple_sandstone", "white_sandstone", "windswept_sandstone");
        add(out, "biomeswevegone", AmbientEmitterBlocks.Kind.LEAF, "leaf_pile");
        add(out, "natures_spirit", AmbientEmitterBlocks.Kind.GRASS,
                "red_moss_block", "red_moss_carpet", "beach_grass", "tall_beach_grass",
                "frigid_grass", "tall_frigid_grass", "melic_grass", "tall_melic_grass",
                "oat_grass", "tall_oat_grass", "scorched_grass", "tall_scorched_grass",
                "sedge_grass", "tall_sedge_grass", "lush_fern", "large_lush_fern",
                "flaxen_fern", "large_flaxen_fern", "green_bitter_sprouts",
                "red_bitter_sprouts", "purple_bitter_sprouts", "coconut_sprout", "silverbush",
                "purple_wildflower", "yellow_wildflower", "cattail");
        add(out, "natures_spirit", AmbientEmitterBlocks.Kind.SAND, "pink_sand");
        add(out, "natures_spirit", AmbientEmitterBlocks.Kind.DUST,
                "sandy_soil", "chert", "travertine", "cobbled_travertine",
                "mossy_cobbled_travertine", "pink_sandstone");
        // The kaolin and chalk colour variants all map to DUST, so their colour comes only from
        // the block tint or map colour.
        add(out, "natures_spirit", AmbientEmitterBlocks.Kind.DUST, "kaolin", "white_kaolin", "orange_kaolin",
                "magenta_kaolin", "light_blue_kaolin", "yellow_kaolin", "lime_kaolin",
                "pink_kaolin", "gray_kaolin", "light_gray_kaolin", "cyan_kaolin", "purple_kaolin",
                "blue_kaolin", "brown_kaolin", "green_kaolin", "red_kaolin", "black_kaolin");
        add(out, "natures_spirit", AmbientEmitterBlocks.Kind.DUST, "white_chalk", "orange_chalk",
                "magenta_chalk", "light_blue_chalk", "yellow_chalk", "lime_chalk", "pink_chalk",
                "gray_chalk", "light_gray_chalk", "cyan_chalk", "purple_chalk", "blue_chalk",
                "brown_chalk", "green_chalk", "red_chalk", "black_chalk");
        // End-dimension blocks from this namespace are also covered, and the End sampler draws
        // most of its samples from the surface.
        add(out, "the_beyond", AmbientEmitterBlocks.Kind.DUST,
                "engraved_end_stone", "bedazzled_end_stone", "plate_block", "plated_end_stone",
                "soot_block", "gaussanite", "nacre", "raked_nacre", "unstable_nacre", "rich_nacre",
                "rich_raked_nacre", "pale_nacre", "pale_raked_nacre", "pearl", "stardust");
        add(out, "the_beyond", AmbientEmitterBlocks.Kind.GRASS,
                "zymote", "reaching_zymote", "creeping_zymote", "vilet", "vile_growth",
                "obiroot_sprout", "obiroot_arm", "perka_stalk", "bleeding_thorn", "blinding_thorn");
        // Map.copyOf rejects null keys and values, and none can occur here because every key and
        // kind is a literal.
        return Map.copyOf(out);
    }

    /**
     * Each name in the varargs list becomes one entry, so an empty list adds nothing.
     */
    private static void add(Map<String, AmbientEmitterBlocks.Kind> out, String namespace,
                            AmbientEmitterBlocks.Kind kind, String... names) {
        for (String name : names) {
            out.put(namespace + ":" + name, kind);
        }
    }
}
