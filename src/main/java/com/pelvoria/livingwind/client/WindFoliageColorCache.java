/*
 * Builds small weighted colour palettes for particles by sampling pixels from the sprites of a
 * block state's baked model, then resolves each picked colour against the block's tint source at
 * the emitting position. colorFor and leafColor get their palette from palette, which holds the
 * class lock and fills a least-recently-used map keyed by state and petal preference. On a miss,
 * extract walks the model's parts, unculled quads before each face direction, and passes each
 * distinct sprite and tint pair to sample. sample drops pixels into buckets by coarse RGB and tint
 * index, and the largest buckets become at most eight weighted samples. clear drops every palette
 * so later calls extract again.
 */
package com.pelvoria.livingwind.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extracts representative colours from baked block models and applies the
 * block's tint sources at the emitter position. Palettes are cached per
 * block state and petal preference.
 */
public final class WindFoliageColorCache {
    private WindFoliageColorCache() {}

    /** Maximum cached block-state palettes. */
    private static final int MAX_STATES = 512;

    /** Maximum model quads sampled for a single block state. */
    private static final int MAX_QUADS = 36;

    /** Maximum unique sprite/tint combinations sampled for a single block state. */
    private static final int MAX_SPRITES = 7;

    /**
     * Sprites are read on a grid of at most 12 by 12 pixel centres, so sprites up to 12 wide or
     * tall are read in every column or row.
     */
    private static final int MAX_SAMPLES_AXIS = 12;

    /**
     * Record equality covers both components, so a petal palette and a leaf palette for the same
     * state are cached apart.
     */
    private record StateKey(BlockState state, boolean preferPetals) {}
    /**
     * The same texture reached through two tint indices counts as two entries toward MAX_SPRITES.
     */
    private record SpriteKey(String name, int tintIndex) {}

    /**
     * One weighted particle colour. A non-negative tint index is resolved
     * through the block's tint source when the colour is used.
     */
    private record Sample(int rgb, int tintIndex) {}
    /**
     * Shared result for "no usable palette"; it is cached like any other, so a failed extraction
     * is not retried until clear.
     */
    private static final Sample[] EMPTY = new Sample[0];
    /**
     * colorFor picks a uniform index, so a bucket's chance is its number of copies out of this
     * many slots.
     */
    private static final int WEIGHTED_SAMPLE_SLOTS = 8;

    /**
     * The true flag makes get move an entry to the end. removeEldestEntry runs after each put and
     * evicts the least recently used palette once there are more than 512. The map is only touched
     * inside the synchronized palette and clear.
     */
    private static final Map<StateKey, Sample[]> PALETTES =
            new LinkedHashMap<>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<StateKey, Sample[]> eldest) {
                    return size() > MAX_STATES;
                }
            };

    /** Clears all cached palettes. */
    public static synchronized void clear() {
        PALETTES.clear();
    }


    /**
     * Queries the block's tint source for the given index at the position;
     * returns -1 when the state has no such tint source.
     */
    static int tintColor(BlockState state, ClientLevel level, BlockPos pos, int index) {
        // A source whose colour is 0xFFFFFFFF also equals -1, so callers cannot tell it from a
        // missing source.
        BlockTintSource source =
                Minecraft.getInstance().getBlockColors().getTintSource(state, index);
        return source == null ? -1 : source.colorInWorld(state, level, pos);
    }

    /**
     * Picks a random colour from the state's weighted palette and applies its
     * tint, falling back to the map colour (or a fixed green) when no tint is
     * available. Returns -1 when the state has no usable palette.
     */
    public static int colorFor(BlockState state, ClientLevel level,
            BlockPos pos, RandomSource random,
            boolean preferPetals) {
        Sample[] samples = palette(state, preferPetals);
        // Palette colours are 24-bit bucket averages, never -1, so -1 here only means an empty
        // palette.
        if (samples.length == 0) return -1;
        Sample sample = samples[random.nextInt(samples.length)];
        if (sample.tintIndex() < 0) return sample.rgb();

        // A non-negative index means the raw colour is a mask to be multiplied by the tint.
        int tint = tintColor(state, level, pos, sample.tintIndex());
        if (tint == -1) {
            // Fallback tints keep their alpha byte, which multiply ignores.
            tint = state.is(Blocks.BIRCH_LEAVES)
                    ? 0xFF80A755
                    : state.getMapColor(level, pos).col;
            // A leaf emitter whose map colour is grey would only darken the mask, so it gets the
            // fixed green instead.
            if (tint == -1 || (state.is(WindBlockTags.LEAF_EMITTERS)
                    && isNearlyGray(tint))) {
                tint = 0xFF48B518;
            }
        }
        // Petal palettes are always multiplied; only leaf sampling may keep a strongly hued
        // texture colour.
        if (!preferPetals && shouldPreserveRawLeafColor(sample.rgb(), tint)) {
            return sample.rgb();
        }
        // Example: mask 0x808080 with tint 0x48B518 gives (128*72+127)/255 = 36, (128*181+127)/255
        // = 91 and (128*24+127)/255 = 12, so 0x245B0C.
        return multiply(sample.rgb(), tint);
    }

    /**
     * Leaf particle colour: optionally texture-derived, otherwise the first
     * tint source, otherwise the map colour.
     */
    public static int leafColor(BlockState state, ClientLevel level,
            BlockPos pos, RandomSource random,
            boolean textureColors) {
        if (textureColors) {
            int textureColor = colorFor(state, level, pos, random, false);
            if (textureColor != -1) {
                // The result has no alpha byte, so a value of -1 here always means colorFor found
                // no palette.
                return state.is(Blocks.BIRCH_LEAVES) && isNearlyGray(textureColor)
                        ? 0x80A755
                        : textureColor;
            }
        }

        // Only tint index 0 is tried. Masking off alpha keeps the result from ever equalling -1.
        int tint = tintColor(state, level, pos, 0);
        if (tint != -1) {
            return tint & 0xFFFFFF;
        }
        // Birch leaves without a tint source fall back to a fixed foliage colour.
        if (state.is(Blocks.BIRCH_LEAVES)) return 0x80A755;
        // Map colour with alpha removed is the last fallback.
        return state.getMapColor(level, pos).col & 0xFFFFFF;
    }

    /**
     * Keeps a saturated, non-green raw texture colour instead of multiplying it
     * by a tint whose hue differs from it. Grey and blue-grey masks are always
     * tinted.
     */
    private static boolean shouldPreserveRawLeafColor(int raw, int tint) {
        if (isNearlyGray(raw)) return false; // white/grey mask has no useful hue.

        float[] rawHsv = hsv(raw);
        if (isBlueGreyFoliageMask(rawHsv)) return false;

        float[] tintHsv = hsv(tint);
        // Dark or pale raw colours never keep their own hue.
        boolean rawSaturated = rawHsv[1] >= 0.18F && rawHsv[2] >= 0.22F;
        if (!rawSaturated) return false;

        // Non-green raw colours survive a green tint, or any saturated tint at
        // least 40 degrees away in hue.
        boolean rawIsGreenish = isGreenHue(rawHsv[0]);
        boolean tintIsGreenish = isGreenHue(tintHsv[0]) && tintHsv[1] >= 0.14F;
        // Example: a red raw colour (hue 0) under a green tint is kept as it is.
        if (!rawIsGreenish && tintIsGreenish) return true;

        // Hue distance wraps around the circle: raw 350 and tint 20 give 330, then 30, which is
        // under 40, so the colour is tinted.
        float hueDiff = Math.abs(rawHsv[0] - tintHsv[0]);
        hueDiff = Math.min(hueDiff, 360F - hueDiff);
        return !rawIsGreenish
                && tintHsv[1] >= 0.18F
                && hueDiff >= 40F;
    }

    /** Desaturated blue-grey texture masks. */
    private static boolean isBlueGreyFoliageMask(float[] hsv) {
        // Hue 180 to 255, saturation at most 0.42 and value at least 0.20.
        return hsv[0] >= 180F && hsv[0] <= 255F
                && hsv[1] <= 0.42F
                && hsv[2] >= 0.20F;
    }

    private static boolean isGreenHue(float hue) {
        return hue >= 55F && hue <= 170F;
    }

    /**
     * Returns {hue in [0,360), saturation, value}, with saturation and value in [0,1]; the alpha
     * byte is ignored.
     */
    private static float[] hsv(int color) {
        float r = ((color >>> 16) & 0xFF) / 255F;
        float g = ((color >>> 8) & 0xFF) / 255F;
        float b = (color & 0xFF) / 255F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;

        float h;
        // Grey colours have no hue and get 0.
        if (delta < 1.0E-5F) {
            h = 0F;
        } else if (max == r) {
            // Java's % keeps the dividend's sign, so red-dominant colours with more blue than
            // green come out negative. Example: r=1, g=0, b=0.5 gives -30, which the wrap below
            // turns into 330.
            h = 60F * (((g - b) / delta) % 6F);
        } else if (max == g) {
            h = 60F * (((b - r) / delta) + 2F);
        } else {
            h = 60F * (((r - g) / delta) + 4F);
        }
        if (h < 0F) h += 360F;
        float s = max <= 0F ? 0F : delta / max;
        return new float[] { h, s, max };
    }

    /**
     * Grey means the channel spread is below 12. Example: 0x80887F spreads from 127 to 136, a
     * spread of 9, so it counts as grey.
     */
    private static boolean isNearlyGray(int color) {
        int r = (color >>> 16) & 255;
        int g = (color >>> 8) & 255;
        int b = color & 255;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 12;
    }

    /**
     * Rounded per-channel product over 255; 255 by 255 stays 255. The alpha of both inputs is
     * dropped.
     */
    private static int multiply(int rgb, int tint) {
        int r = ((((rgb >>> 16) & 0xFF) * ((tint >>> 16) & 0xFF) + 127) / 255);
        int g = ((((rgb >>> 8) & 0xFF) * ((tint >>> 8) & 0xFF) + 127) / 255);
        int b = (((rgb & 0xFF) * (tint & 0xFF) + 127) / 255);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Extraction runs while the lock is held, so concurrent callers for any state wait for it.
     */
    private static synchronized Sample[] palette(BlockState state, boolean preferPetals) {
        StateKey key = new StateKey(state, preferPetals);
        Sample[] palette = PALETTES.get(key);
        if (palette == null) {
            palette = extract(state, preferPetals);
            PALETTES.put(key, palette);
        }
        return palette;
    }

    private static Sample[] extract(BlockState state, boolean preferPetals) {
        // Any runtime failure while reading the model or sprites yields, and caches, an empty
        // palette.
        try {
            BlockStateModel model = Minecraft.getInstance()
                    .getModelManager().getBlockStateModelSet().get(state);
            if (model == null) return EMPTY;
            Set<SpriteKey> seen = new HashSet<>();
            Set<String> seenTextureNames = new HashSet<>();
            Map<Long, Bucket> buckets = new HashMap<>();
            // One-element array used as a quad counter that sampleQuads can advance across calls.
            int[] visited = { 0 };
            List<BlockStateModelPart> parts = new ArrayList<>();
            // Fixed seed so a state with weighted model variants always samples the same parts.
            model.collectParts(RandomSource.create(0L), parts);
            for (BlockStateModelPart part : parts) {
                sampleQuads(part.getQuads(null), seen, seenTextureNames, buckets,
                        preferPetals, visited);
                for (Direction direction : Direction.values()) {
                    // Both limits end sampling of this part and, below, the whole model.
                    if (seen.size() >= MAX_SPRITES || visited[0] >= MAX_QUADS) break;
                    sampleQuads(part.getQuads(direction), seen, seenTextureNames, buckets,
                            preferPetals, visited);
                }
                if (seen.size() >= MAX_SPRITES || visited[0] >= MAX_QUADS) break;
            }

            // The particle sprite is added only if its texture was not met under any tint. It is
            // sampled untinted and is not bound by MAX_QUADS.
            TextureAtlasSprite icon = model.particleMaterial().sprite();
            if (seen.size() < MAX_SPRITES && icon != null && icon.contents() != null
                    && !seenTextureNames.contains(icon.contents().name().toString())) {
                sample(icon, -1, seen, seenTextureNames, buckets, preferPetals);
            }
            if (buckets.isEmpty()) return EMPTY;

            List<Bucket> sorted = new ArrayList<>(buckets.values());
            // Largest buckets first; ties keep the hash map's iteration order.
            sorted.sort(Comparator.comparingInt((Bucket b) -> b.count).reversed());
            // Petal palettes never set this, so their tinted and untinted buckets compete on count
            // alone.
            boolean hasTinted = !preferPetals
                    && sorted.stream().anyMatch(b -> b.tintIndex >= 0);
            // At most four buckets go into the palette.
            List<Bucket> chosen = new ArrayList<>(Math.min(4, sorted.size()));
            for (Bucket bucket : sorted) {
                // Tinted buckets exclude untinted ones; single-pixel buckets are
                // only taken when nothing else has been chosen.
                if (hasTinted && bucket.tintIndex < 0) continue;
                if (bucket.count < 2 && !chosen.isEmpty()) continue;
                chosen.add(bucket);
                if (chosen.size() >= 4) break;
            }
            if (chosen.isEmpty()) return EMPTY;

            // Example: chosen counts 11, 3, 3, 3 make a total of 20 and get 4, 1, 1, 1 copies.
            // That is 7 slots, and the padding below adds the fourth bucket again to reach 8.
            int total = 0;
            for (Bucket bucket : chosen) total += Math.max(1, bucket.count);
            ArrayList<Sample> weighted = new ArrayList<>(WEIGHTED_SAMPLE_SLOTS);
            for (Bucket bucket : chosen) {
                int copies = Math.max(1, Math.round(
                        (float) Math.max(1, bucket.count) / total * WEIGHTED_SAMPLE_SLOTS));
                // The slot cap can leave later buckets with no copies, e.g. counts 50 and 3 take 7
                // and 1 slots and a third bucket gets none.
                for (int i = 0; i < copies && weighted.size() < WEIGHTED_SAMPLE_SLOTS; i++) {
                    weighted.add(new Sample(bucket.rgb(), bucket.tintIndex));
                }
            }
            // Pad the palette so secondary hues keep some weight after
            // count-weighting.
            while (weighted.size() < Math.min(WEIGHTED_SAMPLE_SLOTS, chosen.size() * 2)) {
                Bucket bucket = chosen.get(weighted.size() % chosen.size());
                weighted.add(new Sample(bucket.rgb(), bucket.tintIndex));
            }
            return weighted.toArray(Sample[]::new);
        } catch (RuntimeException ignored) {
            return EMPTY;
        }
    }

    private static void sampleQuads(Iterable<BakedQuad> quads,
            Set<SpriteKey> seen, Set<String> seenTextureNames,
            Map<Long, Bucket> buckets, boolean preferPetals,
            int[] visited) {
        for (BakedQuad quad : quads) {
            // The counter is advanced before the check, so at most 36 quads are sampled while the
            // counter may reach 37.
            if (++visited[0] > MAX_QUADS || seen.size() >= MAX_SPRITES) break;
            sample(quad.materialInfo().sprite(), quad.materialInfo().tintIndex(), seen,
                    seenTextureNames, buckets, preferPetals);
        }
    }

    private static void sample(TextureAtlasSprite sprite, int tintIndex,
            Set<SpriteKey> seen, Set<String> seenTextureNames,
            Map<Long, Bucket> buckets, boolean preferPetals) {
        if (sprite == null || sprite.contents() == null) return;
        String id = sprite.contents().name().toString();
        // A false add means this sprite and tint pair was already sampled, so it is skipped.
        if (id.equals("minecraft:missingno")
                || !seen.add(new SpriteKey(id, tintIndex))) return;
        // Recorded so extract can tell whether the particle sprite's texture was already read.
        seenTextureNames.add(id);

        int width = sprite.contents().width();
        int height = sprite.contents().height();
        if (width <= 0 || height <= 0) return;

        int sx = Math.min(MAX_SAMPLES_AXIS, width);
        int sy = Math.min(MAX_SAMPLES_AXIS, height);
        for (int iy = 0; iy < sy; iy++) {
            // Picks the centre of each of sy equal bands. Example: height 16 and sy 12 give rows 0
            // through 15.
            int y = (iy * height + height / 2) / sy;
            for (int ix = 0; ix < sx; ix++) {
                int x = (ix * width + width / 2) / sx;
                // Reads frame 0 only. Alpha is taken from the top byte, red from the low byte and
                // blue from bits 16 to 23.
                int rgba = SpritePixelReader.getPixelRGBA(sprite, 0, x, y);
                // Mostly transparent pixels and very dark pixels are left out of every bucket.
                if ((rgba >>> 24) < 120) continue;
                int r = rgba & 255;
                int g = (rgba >>> 8) & 255;
                int b = (rgba >>> 16) & 255;
                if (Math.max(r, Math.max(g, b)) < 72) continue;
                // When sampling petals, skip clearly green pixels.
                if (preferPetals && g > r * 1.15D && g > b * 1.10D && g - r > 15) {
                    continue;
                }
                // The top three bits of each channel give one of 512 colour groups.
                int rgbGroup = ((r >>> 5) << 6) | ((g >>> 5) << 3) | (b >>> 5);
                // Tint index plus one sits above the 9 group bits, so untinted (-1) maps to 0.
                // Example: tint 0 with r=200, g=100, b=50 gives group 6<<6|3<<3|1 = 409 and key
                // 512+409 = 921.
                long key = (((long) tintIndex + 1L) << 9) | rgbGroup;
                buckets.computeIfAbsent(key, ignored -> new Bucket(tintIndex)).add(r, g, b);
            }
        }
    }

    /**
     * Sums a bucket's pixels. Every bucket is created only to receive a pixel, so count is at
     * least 1 and rgb never divides by zero.
     */
    private static final class Bucket {
        final int tintIndex;
        int count;
        int red;
        int green;
        int blue;

        Bucket(int tintIndex) {
            this.tintIndex = tintIndex;
        }

        void add(int r, int g, int b) {
            count++;
            red += r;
            green += g;
            blue += b;
        }

        int rgb() {
            return ((red / count) << 16) | ((green / count) << 8) | (blue / count);
        }
    }
}
