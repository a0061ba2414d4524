/*
 * Decides whether a leaf block sheds needle-style or leaf-style particles. The override table is
 * rebuilt from the client config only when the config list changes, and every lookup goes through
 * it first. A block without an override falls to the automatic path: vanilla falling-particle
 * tags, then a match of the block path against the species set.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.config.ClientWindConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Classifies leaf blocks as conifer or broadleaf. Configured per-block overrides win; otherwise
 *  the falling-needles and falling-leaves block tags decide, with a species-name fallback for
 *  untagged blocks. */
public final class LeafParticleTypes {
    public enum Type { BROADLEAF, CONIFER }

    /**
     * Tag membership is checked before any name matching, and this tag is checked before the
     * leaves tag, so a block carrying both tags is a conifer.
     */
    private static final TagKey<Block> NEEDLES = TagKey.create(Registries.BLOCK,
            net.minecraft.resources.Identifier.tryParse("minecraft:spawn_falling_needles"));
    private static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK,
            net.minecraft.resources.Identifier.tryParse("minecraft:spawn_falling_leaves"));

    /** Species names that mark an untagged block as a conifer. */
    private static final Set<String> NEEDLE_SPECIES = Set.of("spruce", "pine", "fir", "cypress", "cedar",
            "redwood", "sequoia", "hemlock", "juniper", "larch", "yew", "douglas", "araucaria", "conifer",
            "podocarpus", "cryptomeria", "hinoki", "balsam", "norway_spruce");

    /**
     * Copy of the config list that the current override map was built from; comparing against it
     * lets custom() skip reparsing when nothing changed.
     */
    private static List<? extends String> lastOverrideEntries = List.of();
    private static Map<net.minecraft.resources.Identifier, Type> overrides = Map.of();

    private LeafParticleTypes() {
    }

    /**
     * Accepts "namespace:path=TYPE" with the type in any case and spaces trimmed, e.g.
     * "minecraft:oak_leaves= conifer". The last '=' splits the entry, so a missing '=' (-1), a
     * leading '=' (0) or a trailing '=' is rejected before parsing.
     */
    public static boolean validEntry(Object entry) {
        if (!(entry instanceof String text)) {
            return false;
        }
        int separator = text.lastIndexOf('=');
        if (separator < 1 || separator >= text.length() - 1) {
            return false;
        }
        net.minecraft.resources.Identifier block = net.minecraft.resources.Identifier.tryParse(text.substring(0, separator).trim());
        if (block == null) {
            return false;
        }
        String type = text.substring(separator + 1).trim().toUpperCase(java.util.Locale.ROOT);
        return type.equals("CONIFER") || type.equals("BROADLEAF");
    }

    /**
     * Synchronized so that the comparison, the rebuild and the two field writes happen together
     * when called from several threads. Entries that fail validEntry are skipped, and a later
     * entry for the same block replaces an earlier one.
     */
    private static synchronized Map<net.minecraft.resources.Identifier, Type> custom() {
        List<? extends String> entries = ClientWindConfig.LEAF_TYPE_OVERRIDES.get();
        if (!entries.equals(lastOverrideEntries)) {
            Map<net.minecraft.resources.Identifier, Type> parsed = new HashMap<>();
            for (String entry : entries) {
                if (!validEntry(entry)) {
                    continue;
                }
                int separator = entry.lastIndexOf('=');
                parsed.put(net.minecraft.resources.Identifier.tryParse(entry.substring(0, separator).trim()),
                        Type.valueOf(entry.substring(separator + 1).trim().toUpperCase(java.util.Locale.ROOT)));
            }
            // The snapshot is taken after parsing, so later edits to the config list show up as a
            // mismatch on the next call.
            overrides = Map.copyOf(parsed);
            lastOverrideEntries = List.copyOf(entries);
        }
        return overrides;
    }

    public static boolean hasOverride(BlockState state) {
        return custom().containsKey(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
    }

    /** Uses the configured override for the block, or the automatic classification. */
    public static Type resolve(BlockState state) {
        net.minecraft.resources.Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Type custom = custom().get(block);
        if (custom != null) {
            return custom;
        }
        return resolveAutomatic(state);
    }

    /**
     * Ignores overrides. A name match needs whole underscore-separated words in the path only,
     * with the namespace ignored. "spruce_leaves" matches "spruce_", "mod_pine" matches "_pine",
     * "dark_fir_leaves" matches "_fir_", but "firework_leaves" only begins with "fir" and stays
     * broadleaf.
     */
    public static Type resolveAutomatic(BlockState state) {
        if (state.is(NEEDLES)) {
            return Type.CONIFER;
        }
        if (state.is(LEAVES)) {
            return Type.BROADLEAF;
        }
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // Any match returns, so the unspecified iteration order of Set.of does not change the
        // result.
        for (String species : NEEDLE_SPECIES) {
            if (path.equals(species) || path.startsWith(species + "_") || path.endsWith("_" + species)
                    || path.contains("_" + species + "_")) {
                return Type.CONIFER;
            }
        }
        return Type.BROADLEAF;
    }
}
