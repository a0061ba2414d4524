/*
 * Spawns decorative wind particles from blocks around the player once the wind reaches a
 * configured minimum. Each tick call makes a configured number of sampling attempts. Each attempt
 * picks a random block with one of three samplers and classifies it into an emitter kind. It then
 * picks an exposed face and rolls a spawn chance scaled by wind, density, End thunder and seasonal
 * multipliers. A passing sample is placed on the face, checked for shelter and water, and spawned
 * as a tinted pixel particle; the helpers keep no state between calls.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.compat.SeasonalWindCompat;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Client-local, non-gameplay wind emitters that spawn ambient pixel particles from exposed blocks
 * around the player.
 */
public final class AmbientWindParticles {
    /**
     * Face order swept by findExposedFace, which starts at a random index and wraps around, so no
     * face is always tried first.
     */
    private static final Direction[] EXPOSED_FACES = {
            Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.DOWN
    };

    private AmbientWindParticles() {
    }

    /**
     * Returns early when particles are disabled, the wind is below the minimum, or samples is zero
     * or negative. Otherwise each attempt adds at most one particle, plus an optional second
     * winter snow flake.
     */
    public static void tick(ClientLevel level, Player player) {
        if (!ClientWindConfig.AMBIENT_PARTICLES.get()) {
            return;
        }
        float wind = ClientWindState.altitudeStrength();
        float minWind = ClientWindConfig.AMBIENT_MIN_WIND.get().floatValue();
        if (wind < minWind) {
            return;
        }
        int samples = ClientWindConfig.AMBIENT_SAMPLES_PER_TICK.get();
        if (samples <= 0) {
            return;
        }

        RandomSource random = level.getRandom();
        int radius = ClientWindConfig.AMBIENT_RADIUS.get();
        BlockPos origin = player.blockPosition();
        boolean nether = level.dimension() == Level.NETHER;
        boolean end = level.dimension() == Level.END;
        // In the End, the native thunder level adds an extra density boost.
        float endStormDensity = end ? 1.0f + 0.75f * Mth.clamp(level.getThunderLevel(1.0f), 0.0f, 1.0f) : 1.0f;
        // Only in this dimension can surface samples switch to the leaf-ignoring heightmap, so
        // about half of them reach the ground under trees.
        boolean twilightForest = "twilightforest".equals(level.dimension().identifier().getNamespace());
        // A null snapshot means seasonal particles are off, and every later seasonal check then
        // skips its adjustment.
        SeasonalWindCompat.Snapshot season = ClientWindConfig.SEASONAL_PARTICLES_ENABLED.get()
                ? SeasonalWindCompat.snapshot(level) : null;

        for (int i = 0; i < samples; i++) {
            // Surface share per sample is 0 in the Nether, 85% in the End and 68% elsewhere.
            boolean surfaceSample = !nether && random.nextFloat() < (end ? 0.85f : 0.68f);
            boolean underCanopy = surfaceSample && twilightForest && random.nextBoolean();
            // In the Nether, even attempts use the downward surface probe and odd ones the random
            // cube, so samples = 5 gives three probes and two cube picks.
            BlockPos pos = nether
                    ? (i % 2 == 0 ? randomNetherSurfacePosition(level, origin, radius, random)
                    : randomNearbyPosition(level, origin, radius, random))
                    : (surfaceSample
                    ? randomSurfacePosition(level, origin, radius, random, underCanopy)
                    : randomNearbyPosition(level, origin, radius, random));
            // Samplers return null for unloaded chunks, out-of-height positions, or columns
            // without a usable surface.
            if (pos == null) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }

            EmitterKind kind = classify(state, nether);
            // Snow-covered blocks are treated as snow only for non-Nether surface samples in an
            // ecliptic winter with seasonal snow enabled.
            if (!nether && surfaceSample && season != null && season.ecliptic()
                    && season.season() == SeasonalWindCompat.Season.WINTER
                    && ClientWindConfig.SEASONAL_SNOW_ENABLED.get()
                    && SeasonalWindCompat.snowCoveredAt(level, state, pos)) {
                kind = EmitterKind.SNOW;
            }
            // Outside the Nether, cube samples keep only leaf and grass emitters, so sand, dust
            // and snow emit only from surface tops.
            if (kind == EmitterKind.NONE || (!nether && !surfaceSample && kind != EmitterKind.LEAF && kind != EmitterKind.GRASS)) {
                continue;
            }

            // The surface sampler already found the top face, so no direction sweep is needed.
            Direction face = surfaceSample ? Direction.UP : findExposedFace(level, pos, random);
            if (face == null) {
                continue;
            }

            // Maps wind from minWind up to 1.35 onto 0..1, with the divisor held at 0.1 or more so
            // a minWind of 1.25 or above cannot divide by zero or flip sign. Example: minWind 0.35
            // and wind 0.85 give 0.5, then 0.5^1.45 ≈ 0.366.
            float normalized = Mth.clamp((wind - minWind) / Math.max(0.1f, 1.35f - minWind), 0.0f, 1.0f);
            float windActivity = (float) Math.pow(normalized, 1.45);
            float density = ClientWindConfig.AMBIENT_DENSITY_MULTIPLIER.get().floatValue();
            // The wind factor runs from 0.02 at minWind to 3.0 at full activity. Continuing the
            // example, LEAF at density 1 outside the End gives 0.075 × (0.02 + 0.366 × 2.98) ≈
            // 0.083. A chance of 1 or more passes every roll.
            float chance = kind.baseChance * density * endStormDensity * (0.02f + windActivity * 2.98f);
            if (season != null && !nether) {
                // Sand, dust and Nether dust map to "none" for the seasonal multiplier; snow does
                // too when seasonal snow is off.
                String category = switch (kind) {
                    case LEAF -> "canopy";
                    case GRASS -> "grass";
                    case SNOW -> ClientWindConfig.SEASONAL_SNOW_ENABLED.get() ? "snow" : "none";
                    default -> "none";
                };
                chance *= SeasonalWindCompat.particleMultiplier(
                        season, category, ClientWindConfig.SEASONAL_PARTICLES_INTENSITY.get());
            }
            if (random.nextFloat() > chance) {
                continue;
            }

            double[] spawn = spawnOnFace(pos, face, random);
            // Terrain slabs are not full blocks: place the particle against their actual shape bounds.
            boolean terrainSlab = "terrain_slabs"
                    .equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace());
            if (terrainSlab) {
                // Uses the collision shape first and falls back to the outline shape for blocks
                // with no collision.
                VoxelShape shape = state.getCollisionShape(level, pos);
                if (shape.isEmpty()) {
                    shape = state.getShape(level, pos);
                }
                if (!shape.isEmpty()) {
                    AABB bounds = shape.bounds();
                    // On the face's normal axis the particle sits 0.015 outside the real bounds;
                    // on the in-plane axes the spawnOnFace offset is rescaled into the shape's
                    // extent. Example: an UP face with maxY 0.5 gives y = pos.y + 0.515.
                    spawn[0] = pos.getX() + (face.getStepX() > 0 ? bounds.maxX + 0.015
                            : face.getStepX() < 0 ? bounds.minX - 0.015
                            : bounds.minX + (bounds.maxX - bounds.minX) * (spawn[0] - pos.getX()));
                    spawn[1] = pos.getY() + (face.getStepY() > 0 ? bounds.maxY + 0.015
                            : face.getStepY() < 0 ? bounds.minY - 0.015
                            : bounds.minY + (bounds.maxY - bounds.minY) * (spawn[1] - pos.getY()));
                    spawn[2] = pos.getZ() + (face.getStepZ() > 0 ? bounds.maxZ + 0.015
                            : face.getStepZ() < 0 ? bounds.minZ - 0.015
                            : bounds.minZ + (bounds.maxZ - bounds.minZ) * (spawn[2] - pos.getZ()));
                }
            }
            // Reject sheltered or submerged emitters before spawning the particle.
            float exposure = WindShelter.nativeEmitterExposureAt(level, spawn[0], terrainSlab && face == Direction.UP
                    ? Math.max(spawn[1], pos.getY() + 1.015) : spawn[1], spawn[2]);
            // For upward slab faces, exposure was sampled no lower than just above the full block
            // cell. Emitters with exposure under 0.2, or in water, are dropped.
            if (exposure < 0.2f || ParticleWaterProtection.isSubmergedAtEmitter(level, spawn[0], spawn[1], spawn[2])) {
                continue;
            }
            // Snow uses a fixed pale colour, leaves use the foliage cache, and every other kind
            // uses the block tint or map colour.
            int color = kind == EmitterKind.SNOW ? 0xECF6FF
                    : kind == EmitterKind.LEAF ? WindFoliageColorCache.leafColor(
                    state, level, pos, random, ClientWindConfig.LEAF_TEXTURE_COLORS.get())
                    : emitterColor(level, pos, state);
            // Brightness ranges over 0.84 to 1.09, so channels can exceed 1 and are clamped; a
            // channel of 0xEC gives 0.925 × 1.09 ≈ 1.008, which becomes 1.0.
            float brightness = 0.84f + random.nextFloat() * 0.25f;
            double red = Mth.clamp((color >> 16 & 0xFF) / 255.0f * brightness, 0.0f, 1.0f);
            double green = Mth.clamp((color >> 8 & 0xFF) / 255.0f * brightness, 0.0f, 1.0f);
            double blue = Mth.clamp((color & 0xFF) / 255.0f * brightness, 0.0f, 1.0f);
            level.addParticle(ModParticles.AMBIENT_PIXEL.get(), spawn[0], spawn[1], spawn[2], red, green, blue);

            // The extra winter flake needs wind above 0.85 and a 40% roll. It lands within ±0.3
            // horizontally and up to 0.65 above the first particle.
            if (season != null && kind == EmitterKind.SNOW && ClientWindConfig.SEASONAL_SNOW_ENABLED.get()
                    && season.season() == SeasonalWindCompat.Season.WINTER && wind > 0.85f
                    && random.nextFloat() < 0.4f) {
                level.addParticle(ModParticles.AMBIENT_PIXEL.get(),
                        spawn[0] + (random.nextFloat() - 0.5f) * 0.6,
                        spawn[1] + random.nextFloat() * 0.65,
                        spawn[2] + (random.nextFloat() - 0.5f) * 0.6,
                        0.91, 0.95, 1.0);
            }
        }
    }

    /**
     * Picks a column in a square of side 2 × radius + 1 centred on the player. A negative radius
     * would make the nextInt bound non-positive.
     */
    private static BlockPos randomSurfacePosition(ClientLevel level, BlockPos origin, int radius,
                                                  RandomSource random, boolean underCanopy) {
        int x = origin.getX() + random.nextInt(radius * 2 + 1) - radius;
        int z = origin.getZ() + random.nextInt(radius * 2 + 1) - radius;
        BlockPos columnCheck = new BlockPos(x, origin.getY(), z);
        if (!level.hasChunkAt(columnCheck)) {
            return null;
        }
        // Heightmaps give the first free y above the column, so subtracting 1 yields the top block
        // itself.
        int y = level.getHeight(underCanopy
                ? Heightmap.Types.MOTION_BLOCKING_NO_LEAVES : Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        // Columns whose top lies more than 16 blocks above or below the player are skipped.
        if (Math.abs(y - origin.getY()) > 16) {
            return null;
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Outside canopy sampling and the End, only sky-exposed surfaces count.
        return underCanopy || level.dimension() == Level.END || level.canSeeSky(pos.above()) ? pos : null;
    }

    /**
     * With the radius capped at 12, this starts 1 to 7 blocks above the player and scans 9 blocks
     * downward, reaching as low as 7 below. It returns the first Nether-dust block whose block
     * above has no collision.
     */
    private static BlockPos randomNetherSurfacePosition(ClientLevel level, BlockPos origin, int radius,
                                                        RandomSource random) {
        int localRadius = Math.min(radius, 12);
        int x = origin.getX() + random.nextInt(localRadius * 2 + 1) - localRadius;
        int z = origin.getZ() + random.nextInt(localRadius * 2 + 1) - localRadius;
        int startY = origin.getY() + random.nextInt(7) + 1;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int step = 0; step < 9; step++) {
            probe.set(x, startY - step, z);
            // The scan stops at the build limit or an unloaded chunk rather than skipping past it.
            if (level.isOutsideBuildHeight(probe) || !level.hasChunkAt(probe)) {
                break;
            }
            BlockState state = level.getBlockState(probe);
            if (classify(state, true) != EmitterKind.NETHER_DUST) {
                continue;
            }
            BlockPos above = probe.above();
            if (level.hasChunkAt(above) && level.getBlockState(above).getCollisionShape(level, above).isEmpty()) {
                return probe.immutable();
            }
        }
        return null;
    }

    /**
     * Horizontal reach is capped at 14 and vertical offsets run from −7 to +13, so the cube
     * extends further above the player than below.
     */
    private static BlockPos randomNearbyPosition(ClientLevel level, BlockPos origin, int radius, RandomSource random) {
        int localRadius = Math.min(radius, 14);
        int x = origin.getX() + random.nextInt(localRadius * 2 + 1) - localRadius;
        int y = origin.getY() + random.nextInt(21) - 7;
        int z = origin.getZ() + random.nextInt(localRadius * 2 + 1) - localRadius;
        BlockPos pos = new BlockPos(x, y, z);
        return level.isOutsideBuildHeight(pos) || !level.hasChunkAt(pos) ? null : pos;
    }

    /**
     * Returns the first face, in rotated order, whose neighbour is air or has no collision shape,
     * or null for a fully enclosed block.
     */
    private static Direction findExposedFace(ClientLevel level, BlockPos pos, RandomSource random) {
        int start = random.nextInt(EXPOSED_FACES.length);
        for (int i = 0; i < EXPOSED_FACES.length; i++) {
            Direction direction = EXPOSED_FACES[(start + i) % EXPOSED_FACES.length];
            BlockPos beside = pos.relative(direction);
            BlockState neighbor = level.getBlockState(beside);
            if (neighbor.isAir() || neighbor.getCollisionShape(level, beside).isEmpty()) {
                return direction;
            }
        }
        return null;
    }

    /**
     * 0.5 + 0.515 along the normal puts the point 0.015 outside a full block, and each in-plane
     * jitter spans ±0.39 around the face centre.
     */
    private static double[] spawnOnFace(BlockPos pos, Direction face, RandomSource random) {
        // Offset just outside the block face, then jitter within the face plane.
        double x = pos.getX() + 0.5 + face.getStepX() * 0.515;
        double y = pos.getY() + 0.5 + face.getStepY() * 0.515;
        double z = pos.getZ() + 0.5 + face.getStepZ() * 0.515;
        double offsetA = (random.nextDouble() - 0.5) * 0.78;
        double offsetB = (random.nextDouble() - 0.5) * 0.78;
        if (face.getStepX() != 0) {
            y += offsetA;
            z += offsetB;
        } else if (face.getStepY() != 0) {
            x += offsetA;
            z += offsetB;
        } else {
            x += offsetA;
            y += offsetB;
        }
        return new double[]{x, y, z};
    }

    /**
     * A tint of −1 means the block has no tint at index 0, so its map colour is used instead. The
     * mask strips any alpha bits.
     */
    private static int emitterColor(ClientLevel level, BlockPos pos, BlockState state) {
        int color = WindFoliageColorCache.tintColor(state, level, pos, 0);
        if (color == -1) {
            net.minecraft.world.level.material.MapColor mapColor = state.getMapColor(level, pos);
            color = mapColor.col;
        }
        return color & 0xFFFFFF;
    }

    /**
     * A configured kind wins over every tag, and its name must match an EmitterKind constant or
     * valueOf throws. Tags are then checked in a fixed order, with the Nether tag consulted only
     * in the Nether.
     */
    private static EmitterKind classify(BlockState state, boolean nether) {
        AmbientEmitterBlocks.Kind configured = AmbientEmitterBlocks.resolve(state);
        if (configured != null) {
            return EmitterKind.valueOf(configured.name());
        }
        if (nether && state.is(WindBlockTags.NETHER_AMBIENT_EMITTERS)) {
            return EmitterKind.NETHER_DUST;
        }
        if (state.is(WindBlockTags.LEAF_EMITTERS)) {
            return EmitterKind.LEAF;
        }
        if (state.is(WindBlockTags.GRASS_EMITTERS)) {
            return EmitterKind.GRASS;
        }
        if (state.is(WindBlockTags.SNOW_EMITTERS)) {
            return EmitterKind.SNOW;
        }
        if (state.is(WindBlockTags.SAND_EMITTERS)) {
            return EmitterKind.SAND;
        }
        if (state.is(WindBlockTags.DUST_EMITTERS)) {
            return EmitterKind.DUST;
        }
        return EmitterKind.NONE;
    }

    /**
     * baseChance is the per-sample spawn chance before the wind, density, End and seasonal factors
     * in tick.
     */
    private enum EmitterKind {
        NONE(0.0f),
        LEAF(0.075f),
        GRASS(0.055f),
        SNOW(0.065f),
        SAND(0.045f),
        DUST(0.032f),
        NETHER_DUST(0.065f);

        final float baseChance;

        EmitterKind(float baseChance) {
            this.baseChance = baseChance;
        }
    }
}
