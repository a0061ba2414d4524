/*
 * Defines the block tag keys, all in the mod's own namespace, that mark blocks as sources for each
 * kind of wind-driven particle emission. Each key is built once, when the class loads, through the
 * private helper.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.LivingWind;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Living Wind block emission tags. */
public final class WindBlockTags {
    public static final TagKey<Block> LEAF_EMITTERS = tag("leaf_emitters");
    public static final TagKey<Block> GRASS_EMITTERS = tag("grass_emitters");
    public static final TagKey<Block> DUST_EMITTERS = tag("dust_emitters");
    public static final TagKey<Block> NETHER_AMBIENT_EMITTERS =
        tag("nether_ambient_emitters");
    public static final TagKey<Block> SAND_EMITTERS = tag("sand_emitters");
    public static final TagKey<Block> SNOW_EMITTERS = tag("snow_emitters");

    private WindBlockTags() { }

    /**
     * TagKey.create only names the tag; which blocks belong to it comes from tag data loaded with
     * the game's resources.
     */
    private static TagKey<Block> tag(final String path) {
        return TagKey.create(Registries.BLOCK, LivingWind.id(path));
    }
}
