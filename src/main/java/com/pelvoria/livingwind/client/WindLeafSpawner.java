/*
 * Client-side wind particle emitter. Each enabled tick samples random spots around the player and
 * sorts hit blocks into canopy, plant or grass. Each kind keeps a capped list of emitter
 * positions, and all three lists are pruned every 60 ticks. An emission rate accumulates into
 * spawn credit. It is built from wind strength, the density setting, an optional seasonal
 * multiplier and the particle setting. Each whole credit picks a kind by weighted roll and scans
 * that kind's list round-robin from a cursor for a ready, exposed emitter. All state is static and
 * belongs to one ClientLevel, so a level change resets it in tick.
 */
package com.pelvoria.livingwind.client;

import com.pelvoria.livingwind.compat.SeasonalWindCompat;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.registry.ModParticles;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ParticleStatus;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/** Client-owned proximity emitter: scans known leaves/plants/grass and reuses client effects only. */
public final class WindLeafSpawner {
    /**
     * Emitter lists per kind. addSource keeps each within its cap, and list order is what the
     * round-robin cursors walk.
     */
    private static final ArrayList<Emitter> CANOPY = new ArrayList<>();
    private static final ArrayList<Emitter> PLANTS = new ArrayList<>();
    private static final ArrayList<Emitter> GRASS = new ArrayList<>();
    /**
     * Hard caps used by addSource. Once a list is full, a new position only enters by evicting the
     * current farthest emitter.
     */
    private static final int CANOPY_CAP = 176;
    private static final int PLANT_CAP = 128;
    private static final int GRASS_CAP = 160;
    /**
     * All six directions. exposedFace starts at a random index into this array and wraps around.
     */
    private static final Direction[] FACES = Direction.values();
    /**
     * With 176 canopy emitters, one attempt looks at no more than 24 of them, so a full pass takes
     * several attempts as the cursor advances.
     */
    private static final int SEARCH_LIMIT = 24; // emitters checked per spawn attempt

    /**
     * Compared by identity in tick. Any different level object, including null to non-null, clears
     * all state.
     */
    private static ClientLevel previousLevel;
    /**
     * Local clock that only advances while particles are enabled, since tick returns before the
     * increment when disabled. Every nextEmissionTick is measured against it.
     */
    private static int ticks;
    /**
     * Start index for the next trySpawn scan of each list. It is reduced with floorMod on use
     * because a list may have shrunk since it was stored.
     */
    private static int canopyCursor;
    private static int plantCursor;
    private static int grassCursor;
    /**
     * Fractional particle budget. It gains currentRate each tick, is capped at 4 and loses 1 per
     * spawn attempt.
     */
    private static float spawnCredit;
    private static float currentRate;
    /**
     * Refreshed every tick, and null when seasonal particles are turned off, which makes
     * seasonalFactor return 1.
     */
    private static SeasonalWindCompat.Snapshot seasonalState;
    /**
     * Compared with the current season, where null counts as a value, to decide when the foliage
     * colour cache must be cleared.
     */
    private static SeasonalWindCompat.Season previousSeason;
    private static BlockPos lastSurveyCenter;
    /**
     * Reset to zero at the start of every tick, so discover runs at most two neighbour surveys per
     * tick.
     */
    private static int neighborhoodSurveys;
    /**
     * Keyed by Block identity rather than by state. One verdict therefore covers every state of
     * that block until reset.
     */
    private static final Map<Block, Profile> PROFILE_CACHE = new IdentityHashMap<>();

    private WindLeafSpawner() {
    }

    /**
     * Returns every field to its starting value, including the profile cache, so the next tick
     * rebuilds emitters and profiles from nothing.
     */
    public static void reset() {
        CANOPY.clear();
        PLANTS.clear();
        GRASS.clear();
        previousLevel = null;
        ticks = 0;
        canopyCursor = 0;
        plantCursor = 0;
        grassCursor = 0;
        spawnCredit = 0.0F;
        currentRate = 0.0F;
        seasonalState = null;
        previousSeason = null;
        lastSurveyCenter = null;
        neighborhoodSurveys = 0;
        PROFILE_CACHE.clear();
    }

    public static int debugSourceCount() {
        return CANOPY.size();
    }

    public static int debugPlantSourceCount() {
        return PLANTS.size();
    }

    public static int debugGrassSourceCount() {
        return GRASS.size();
    }

    public static int debugReadyCanopyCount() {
        return readyCount(CANOPY);
    }

    public static int debugReadyPlantCount() {
        return readyCount(PLANTS);
    }

    public static int debugReadyGrassCount() {
        return readyCount(GRASS);
    }

    public static float debugEmissionRate() {
        return currentRate;
    }

    /**
     * Counts emitters whose cooldown has run out at the current tick. This is a full linear pass
     * over the list.
     */
    private static int readyCount(ArrayList<Emitter> emitters) {
        int ready = 0;
        for (Emitter emitter : emitters) {
            if (emitter.nextEmissionTick <= ticks) {
                ready++;
            }
        }
        return ready;
    }

    /**
     * Runs once per client tick in this order: level check, enable check, discovery, periodic
     * pruning, season refresh, rate computation, then spending spawn credit.
     */
    public static void tick(ClientLevel level, Player player) {
        // Reset must come first so emitters found in an old level are never looked up in the new
        // one.
        if (previousLevel != level) {
            reset();
            previousLevel = level;
        }
        // Rate and credit are zeroed so that re-enabling does not release a stored burst. ticks
        // stays frozen while disabled.
        if (!ClientWindConfig.LEAF_PARTICLES_ENABLED.get()) {
            currentRate = 0.0F;
            spawnCredit = 0.0F;
            return;
        }

        RandomSource random = level.getRandom();
        int radius = ClientWindConfig.LEAF_PARTICLE_RADIUS.get();
        BlockPos center = player.blockPosition();
        // The player counts as being in a new area after moving 4 or more blocks on any axis from
        // the last survey centre. For example, moving from x=100 to x=104 counts. The centre only
        // moves when this fires, so slow drifting adds up until it reaches 4.
        boolean enteredNewArea = lastSurveyCenter == null
                || Math.abs(center.getX() - lastSurveyCenter.getX()) >= 4
                || Math.abs(center.getZ() - lastSurveyCenter.getZ()) >= 4
                || Math.abs(center.getY() - lastSurveyCenter.getY()) >= 4;
        if (enteredNewArea) {
            lastSurveyCenter = center.immutable();
        }
        neighborhoodSurveys = 0;
        // A new area gets 17 samples, otherwise 7. Samples with i divisible by 3 use the full
        // radius and the rest are limited to 10 blocks. With 17 samples that is 6 full-radius
        // samples, and with 7 samples it is 3, so the nearby ring is sampled more densely.
        int samples = enteredNewArea ? 17 : 7;
        for (int i = 0; i < samples; i++) {
            discover(level, center, i % 3 == 0 ? radius : Math.min(10, radius), random);
        }
        ticks++;
        // All three lists are pruned together every 60 counted ticks.
        if (ticks % 60 == 0) {
            prune(level, center, radius, CANOPY, Kind.CANOPY, random);
            prune(level, center, radius, PLANTS, Kind.PLANT, random);
            prune(level, center, radius, GRASS, Kind.GRASS, random);
        }

        seasonalState = ClientWindConfig.SEASONAL_PARTICLES_ENABLED.get() ? SeasonalWindCompat.snapshot(level) : null;
        SeasonalWindCompat.Season currentSeason = seasonalState == null ? null : seasonalState.season();
        // Switching seasonal particles on or off also counts as a change here, because null
        // differs from any season.
        if (currentSeason != previousSeason) {
            previousSeason = currentSeason;
            WindFoliageColorCache.clear();
        }
        float wind = ClientWindState.altitudeStrength();
        // Maps wind 0.10 to strength 0 and wind 1.25 to strength 1. For example, wind 0.675 gives
        // (0.575 / 1.15) = 0.5.
        float strength = Mth.clamp((wind - 0.10F) / 1.15F, 0.0F, 1.0F);
        float density = ClientWindConfig.LEAF_PARTICLE_DENSITY.get().floatValue();
        // Below wind 0.10 the rate is zero. Otherwise it runs from 0.09 to 1.74 per tick before
        // density. At strength 0.5, 0.5^1.55 ≈ 0.34, so the rate is 0.09 + 1.65 × 0.34 ≈ 0.65 at
        // density 1.
        currentRate = wind < 0.10F ? 0.0F : (0.09F + 1.65F * (float) Math.pow(strength, 1.55D)) * density;
        if (seasonalState != null) {
            // The seasonal multiplier m becomes 0.35 + 0.65m, clamped to 0.40..1.40. m = 1 leaves
            // the rate unchanged, and m = 0 gives 0.35, which is raised to the 0.40 floor.
            currentRate *= Mth.clamp(0.35F + 0.65F * SeasonalWindCompat.particleMultiplier(
                    seasonalState, "canopy", ClientWindConfig.SEASONAL_PARTICLES_INTENSITY.get()), 0.40F, 1.40F);
        }
        // The client particle setting scales the rate to 55% for decreased and 22% for minimal.
        // Any other setting leaves it as is.
        ParticleStatus status = Minecraft.getInstance().options.particles().get();
        if (status == ParticleStatus.DECREASED) {
            currentRate *= 0.55F;
        } else if (status == ParticleStatus.MINIMAL) {
            currentRate *= 0.22F;
        }
        // With nothing to emit from, credit is dropped so the first discovered emitters do not get
        // a backlog. currentRate is still kept for the debug readout.
        if (CANOPY.isEmpty() && PLANTS.isEmpty() && GRASS.isEmpty()) {
            spawnCredit = 0.0F;
            return;
        }

        // Every 120 ticks, one attempt is made that only accepts spots with exposure below 0.20.
        // It runs regardless of credit or rate, so sheltered emitters still emit occasionally even
        // in calm air.
        if (ticks % 120 == 0) {
            spawnOne(level, center, radius, random, true);
        }
        // Credit is capped at 4, and at most 4 attempts are made per tick. At a rate of 0.65, the
        // first tick holds 0.65 and spawns nothing, the second reaches 1.30 and spawns once,
        // leaving 0.30. Credit is spent even when spawnOne finds no emitter.
        spawnCredit = Math.min(4.0F, spawnCredit + currentRate);
        int attempts = 0;
        while (spawnCredit >= 1.0F && attempts++ < 4) {
            spawnCredit -= 1.0F;
            spawnOne(level, center, radius, random, false);
        }
    }

    /**
     * Picks which emitter list a block belongs to. NONE means the block is not tracked.
     */
    private enum Kind { NONE, CANOPY, PLANT, GRASS }
    /**
     * Finer than Kind. FLOWER and FOLIAGE both become PLANT but lead to different particle mixes
     * and colour fallbacks.
     */
    private enum Profile { NONE, CANOPY, GRASSLIKE, FLOWER, FOLIAGE }

    /**
     * Canopy blocks only count while native leaves are allowed. When that turns off, prune's
     * re-classification no longer matches CANOPY, so existing canopy emitters are removed.
     */
    private static Kind classify(ClientLevel level, BlockPos pos, BlockState state) {
        return switch (profile(level, pos, state)) {
            case CANOPY -> ParticleWindFilter.shouldSpawnNativeLeaves() ? Kind.CANOPY : Kind.NONE;
            case GRASSLIKE -> Kind.GRASS;
            case FLOWER, FOLIAGE -> Kind.PLANT;
            case NONE -> Kind.NONE;
        };
    }

    private static Profile profile(ClientLevel level, BlockPos pos, BlockState state) {
        // Block-level, state-independent profile (leaf textures/tints are per-block): remember
        // the verdict, including NONE unless the state held fluid, so per-tick scanning stops
        // re-walking registry strings.
        Block block = state.getBlock();
        Profile cached = PROFILE_CACHE.get(block);
        if (cached != null) {
            return cached;
        }
        Profile resolved = resolveProfile(level, pos, state);
        // resolveProfile returns NONE for any non-leaf state holding fluid before its name checks
        // run. That verdict is not stored, so a dry state of the same block can still be fully
        // resolved later.
        if (resolved != Profile.NONE || state.getFluidState().isEmpty()) {
            PROFILE_CACHE.put(block, resolved);
        }
        return resolved;
    }

    /**
     * Order decides the result. Leaf checks come first and ignore fluid, then fluid and
     * water-plant names reject, then grass wins over flower, then flower over general foliage. For
     * example, "seagrass" becomes NONE despite containing "grass", because the water-plant check
     * runs earlier.
     */
    private static Profile resolveProfile(ClientLevel level, BlockPos pos, BlockState state) {
        if (state.is(WindBlockTags.LEAF_EMITTERS) || state.is(BlockTags.LEAVES)
                || LeafParticleTypes.hasOverride(state) || state.getBlock() instanceof LeavesBlock) {
            return Profile.CANOPY;
        }
        if (!state.getFluidState().isEmpty()) {
            return Profile.NONE;
        }
        // Only the registry path is used, without its namespace, so the substring lists match
        // blocks from any namespace alike.
        String name = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        if (isWaterPlantName(name)) {
            return Profile.NONE;
        }
        if (state.is(WindBlockTags.GRASS_EMITTERS) || isGrasslike(state, name)) {
            return Profile.GRASSLIKE;
        }
        if (state.is(BlockTags.FLOWERS) || state.is(BlockTags.SMALL_FLOWERS)
                || state.getBlock() instanceof TallFlowerBlock || isFlowerLike(state, name)) {
            return Profile.FLOWER;
        }
        if (state.getBlock() instanceof BushBlock
                || state.getBlock() instanceof DoublePlantBlock
                || state.getBlock() instanceof CropBlock
                || state.getMapColor(level, pos) == MapColor.PLANT
                || isGeneralFoliageName(name)) {
            return Profile.FOLIAGE;
        }
        return Profile.NONE;
    }

    /**
     * Plain substring tests, so any path containing one of these words is rejected wherever the
     * word appears.
     */
    private static boolean isWaterPlantName(String name) {
        return name.contains("kelp")
                || name.contains("seagrass")
                || name.contains("coral")
                || name.contains("sea_pickle")
                || name.contains("lily_pad")
                || name.contains("waterlily")
                || name.contains("mangrove_roots")
                || name.contains("waterleaf")
                || name.contains("duckweed");
    }

    /**
     * Crop blocks are always grass-like here, so they never reach the CropBlock test in the
     * foliage branch. The corn test skips names that also contain "cornflower".
     */
    private static boolean isGrasslike(BlockState state, String name) {
        if (state.getBlock() instanceof CropBlock) {
            return true;
        }
        return name.contains("grass")
                || name.contains("fern")
                || name.contains("reed")
                || name.contains("rush")
                || name.contains("sedge")
                || name.contains("cattail")
                || name.contains("bulrush")
                || name.contains("blade")
                || name.contains("pampas")
                || name.contains("wheat")
                || name.contains("barley")
                || name.contains("oat")
                || name.contains("rye")
                || name.contains("rice")
                || (name.contains("corn") && !name.contains("cornflower"))
                || name.contains("maize")
                || name.contains("sugar_cane")
                || name.contains("bamboo")
                || name.contains("crop")
                || name.contains("stalk");
    }

    /**
     * Only reached for names that matched no grass-like term and blocks that are not in the flower
     * tags or TallFlowerBlock.
     */
    private static boolean isFlowerLike(BlockState state, String name) {
        return name.contains("flower")
                || name.contains("blossom")
                || name.contains("petal")
                || name.contains("poppy")
                || name.contains("rose")
                || name.contains("dandelion")
                || name.contains("sunflower")
                || name.contains("orchid")
                || name.contains("tulip")
                || name.contains("allium")
                || name.contains("peony")
                || name.contains("lilac")
                || name.contains("daisy")
                || name.contains("lavender")
                || name.contains("magnolia")
                || name.contains("camellia")
                || name.contains("bluebell")
                || name.contains("hibiscus")
                || name.contains("lotus")
                || name.contains("lily")
                || name.contains("azalea")
                || name.contains("cherry")
                || name.contains("bloom");
    }

    /**
     * Last name-based fallback, tested after the class and PLANT map-colour checks have all
     * failed.
     */
    private static boolean isGeneralFoliageName(String name) {
        return name.contains("bush")
                || name.contains("shrub")
                || name.contains("hedge")
                || name.contains("ivy")
                || name.contains("vine")
                || name.contains("foliage")
                || name.contains("undergrowth")
                || name.contains("bramble")
                || name.contains("thicket")
                || name.contains("sprout")
                || name.contains("shoot")
                || name.contains("herb")
                || name.contains("plant")
                || name.contains("sapling")
                || name.contains("moss")
                || name.contains("leafy")
                || name.contains("frond");
    }

    /**
     * NONE falls through to the canopy list. sourceCap returns 0 for the same case.
     */
    private static ArrayList<Emitter> sources(Kind kind) {
        return switch (kind) {
            case CANOPY -> CANOPY;
            case PLANT -> PLANTS;
            case GRASS -> GRASS;
            default -> CANOPY;
        };
    }

    private static int sourceCap(Kind kind) {
        return switch (kind) {
            case CANOPY -> CANOPY_CAP;
            case PLANT -> PLANT_CAP;
            case GRASS -> GRASS_CAP;
            default -> 0;
        };
    }

    /**
     * A plant is walked down through up to 8 blocks of the same block, so a tall plant is recorded
     * at its bottom and its upper blocks do not become separate emitters. The walk stops at the
     * build limit, an unloaded chunk or a different block. For example, hitting the top of a
     * three-block plant returns the position two blocks below.
     */
    private static BlockPos plantBase(ClientLevel level, BlockPos pos, BlockState state, Kind kind) {
        if (kind != Kind.PLANT) {
            return pos;
        }
        for (int n = 0; n < 8; n++) {
            BlockPos below = pos.below();
            if (level.isOutsideBuildHeight(below) || !level.hasChunkAt(below)
                    || level.getBlockState(below).getBlock() != state.getBlock()) {
                return pos;
            }
            pos = below;
        }
        return pos;
    }

    /**
     * Differences are widened to long before multiplying, so very large coordinates cannot
     * overflow int. The result is the squared 3D distance.
     */
    private static double distanceSquared(BlockPos a, BlockPos b) {
        long dx = (long) a.getX() - b.getX();
        long dy = (long) a.getY() - b.getY();
        long dz = (long) a.getZ() - b.getZ();
        return (double) dx * dx + (double) dy * dy + (double) dz * dz;
    }

    /**
     * Returns true only when a new emitter is stored. Duplicates found by linear scan and
     * positions with no open face are refused. A full list evicts its farthest emitter only if the
     * newcomer is closer by more than 25 in squared distance. Example: farthest at 20 blocks (400)
     * and new at 19 (361 + 25 = 386) is accepted, while new at 19.5 (405.25) is refused.
     */
    private static boolean addSource(
            ClientLevel level, BlockPos center, BlockPos pos, Kind kind, RandomSource random) {
        ArrayList<Emitter> emitters = sources(kind);
        for (Emitter existing : emitters) {
            if (existing.pos.equals(pos)) {
                return false;
            }
        }
        if (exposedFace(level, pos, random) == null) {
            return false;
        }
        if (emitters.size() >= sourceCap(kind)) {
            int farthestIndex = -1;
            double farthestDistance = -1.0D;
            for (int i = 0; i < emitters.size(); i++) {
                BlockPos old = emitters.get(i).pos;
                double dist = distanceSquared(old, center);
                if (dist > farthestDistance) {
                    farthestDistance = dist;
                    farthestIndex = i;
                }
            }
            if (farthestIndex < 0 || distanceSquared(pos, center) + 25.0D >= farthestDistance) {
                return false;
            }
            emitters.remove(farthestIndex);
        }
        Emitter emitter = new Emitter(pos);
        // Staggered first emission delays: canopy 0..9 ticks, plant 12..46, grass 0..23.
        emitter.nextEmissionTick = ticks + switch (kind) {
            case CANOPY -> random.nextInt(10);
            case PLANT -> 12 + random.nextInt(35);
            case GRASS -> random.nextInt(24);
            default -> 0;
        };
        emitters.add(emitter);
        return true;
    }

    /**
     * Picks a column inside the square of side 2r+1 and skips it if unloaded. Then 60% of the time
     * it takes the top surface block, 26% up to 5 blocks below that, and 14% a height from 8 below
     * to 16 above the player. Results more than 24 blocks vertically from the player are
     * discarded.
     */
    private static void discover(ClientLevel level, BlockPos center, int radius, RandomSource random) {
        int x = center.getX() + random.nextInt(radius * 2 + 1) - radius;
        int z = center.getZ() + random.nextInt(radius * 2 + 1) - radius;
        if (!level.hasChunkAt(new BlockPos(x, center.getY(), z))) {
            return;
        }
        float roll = random.nextFloat();
        int y;
        if (roll < 0.60F) {
            y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        } else if (roll < 0.86F) {
            y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1 - random.nextInt(6);
        } else {
            y = center.getY() + random.nextInt(25) - 8;
        }
        if (Math.abs(y - center.getY()) > 24 || level.isOutsideBuildHeight(new BlockPos(x, y, z))) {
            return;
        }
        BlockPos pos = new BlockPos(x, y, z);
        // Tries the sampled block, then up to two jittered spots within ±2 on each axis. The first
        // classified block ends the call whether or not it was added.
        for (int j = 0; j < 3; j++) {
            BlockPos test = j == 0
                    ? pos
                    : pos.offset(random.nextInt(5) - 2, random.nextInt(5) - 2, random.nextInt(5) - 2);
            if (level.isOutsideBuildHeight(test) || !level.hasChunkAt(test)) {
                continue;
            }
            BlockState state = level.getBlockState(test);
            Kind kind = classify(level, test, state);
            if (kind != Kind.NONE) {
                test = plantBase(level, test, state, kind);
                boolean newlyAdded = addSource(level, center, test, kind, random);
                // Because of short-circuiting, the survey counter only rises for newly added
                // plants. At most two surveys therefore run per tick.
                if (newlyAdded && kind == Kind.PLANT && neighborhoodSurveys++ < 2) {
                    discoverPlantNeighbors(level, center, radius, test, random);
                }
                return;
            }
        }
    }

    private static void discoverPlantNeighbors(
            ClientLevel level, BlockPos center, int radius, BlockPos origin, RandomSource random) {
        // Arrival in an unknown meadow/forest floor becomes useful within a few ticks instead
        // of waiting for random points to rediscover each neighboring plant individually.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                // Each of the 24 surrounding columns is checked at heights −1..+1, and the break
                // stores at most one plant per column. Candidates must lie within radius + 2
                // horizontally and 24 vertically of the player.
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos test = origin.offset(dx, dy, dz);
                    if (Math.abs(test.getY() - center.getY()) > 24
                            || Math.hypot(test.getX() - center.getX(), test.getZ() - center.getZ()) > radius + 2
                            || level.isOutsideBuildHeight(test) || !level.hasChunkAt(test)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(test);
                    if (classify(level, test, state) == Kind.PLANT) {
                        addSource(level, center, plantBase(level, test, state, Kind.PLANT), Kind.PLANT, random);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes emitters that are out of range, unloaded, no longer the expected kind or fully
     * enclosed. The range is radius + 2 horizontally and 26 vertically, which is two blocks looser
     * vertically than discovery, so edge emitters survive a small move.
     */
    private static void prune(
            ClientLevel level, BlockPos center, int radius, ArrayList<Emitter> found, Kind expected, RandomSource random) {
        found.removeIf(emitter -> {
            BlockPos pos = emitter.pos;
            return Math.hypot(pos.getX() - center.getX(), pos.getZ() - center.getZ()) > radius + 2
                    || Math.abs(pos.getY() - center.getY()) > 26
                    || !level.hasChunkAt(pos)
                    || classify(level, pos, level.getBlockState(pos)) != expected
                    || exposedFace(level, pos, random) == null;
        });
    }

    /**
     * Starting at a random face spreads results among several open sides. A neighbour counts as
     * open only if its chunk is loaded and it is air or has an empty collision shape. Returns null
     * when none qualify.
     */
    private static Direction exposedFace(ClientLevel level, BlockPos pos, RandomSource random) {
        int start = random.nextInt(FACES.length);
        for (int i = 0; i < FACES.length; i++) {
            Direction side = FACES[(start + i) % FACES.length];
            BlockPos outside = pos.relative(side);
            if (level.hasChunkAt(outside)) {
                BlockState state = level.getBlockState(outside);
                if (state.isAir() || state.getCollisionShape(level, outside).isEmpty()) {
                    return side;
                }
            }
        }
        return null;
    }

    /**
     * Base shares of 0.52, 0.25 and 0.23 ramp up with list size and reach full weight at 18
     * canopy, 18 plant and 32 grass emitters. For example, 9 canopy emitters give 0.52 × 0.5 =
     * 0.26.
     */
    private static float availableWeight(Kind kind) {
        return switch (kind) {
            case CANOPY -> ParticleWindFilter.shouldSpawnNativeLeaves()
                    ? 0.52F * Math.min(1.0F, CANOPY.size() / 18.0F)
                    : 0.0F;
            case PLANT -> 0.25F * Math.min(1.0F, PLANTS.size() / 18.0F);
            case GRASS -> 0.23F * Math.min(1.0F, GRASS.size() / 32.0F);
            default -> 0.0F;
        };
    }

    private static float seasonalFactor(String kind) {
        return seasonalState == null
                ? 1.0F
                : SeasonalWindCompat.particleMultiplier(
                seasonalState, kind, ClientWindConfig.SEASONAL_PARTICLES_INTENSITY.get());
    }

    /**
     * Rolls a first kind by weight, then a second from the remaining two by their weights, then
     * the last one. For example, with wc = 0.52, wp = 0.25, wg = 0.23 and a roll of 0.6, the first
     * kind is PLANT. If the first kind fails, the second draw compares 0.52 against 0.23.
     */
    private static void spawnOne(
            ClientLevel level, BlockPos center, int radius, RandomSource random, boolean sheltered) {
        float wc = availableWeight(Kind.CANOPY) * seasonalFactor("canopy");
        float wp = availableWeight(Kind.PLANT) * seasonalFactor("petal");
        float wg = availableWeight(Kind.GRASS) * seasonalFactor("grass");
        float total = wc + wp + wg;
        if (total <= 0.0F) {
            return;
        }
        float roll = random.nextFloat() * total;
        Kind first = roll < wc ? Kind.CANOPY : roll < wc + wp ? Kind.PLANT : Kind.GRASS;
        if (trySpawn(level, center, radius, first, random, sheltered)) {
            return;
        }
        Kind second = first == Kind.CANOPY
                ? (random.nextFloat() * (wp + wg) < wp ? Kind.PLANT : Kind.GRASS)
                : first == Kind.PLANT
                ? (random.nextFloat() * (wc + wg) < wc ? Kind.CANOPY : Kind.GRASS)
                : (random.nextFloat() * (wc + wp) < wc ? Kind.CANOPY : Kind.PLANT);
        if (trySpawn(level, center, radius, second, random, sheltered)) {
            return;
        }
        Kind third = first != Kind.CANOPY && second != Kind.CANOPY
                ? Kind.CANOPY
                : first != Kind.PLANT && second != Kind.PLANT ? Kind.PLANT : Kind.GRASS;
        trySpawn(level, center, radius, third, random, sheltered);
    }

    private static int getCursor(Kind kind) {
        return switch (kind) {
            case CANOPY -> canopyCursor;
            case PLANT -> plantCursor;
            case GRASS -> grassCursor;
            default -> 0;
        };
    }

    private static void setCursor(Kind kind, int cursor) {
        switch (kind) {
            case CANOPY -> canopyCursor = cursor;
            case PLANT -> plantCursor = cursor;
            case GRASS -> grassCursor = cursor;
            default -> {
            }
        }
    }

    /**
     * Returns true once it finds an emitter that is ready, in range, still the same kind, exposed,
     * at the requested shelter level and not submerged. On success the cursor moves just past the
     * used emitter. After a failed scan it advances by the number checked, so the next call looks
     * at the following block of emitters.
     */
    private static boolean trySpawn(
            ClientLevel level, BlockPos center, int radius, Kind kind,
            RandomSource random, boolean sheltered) {
        if (kind == Kind.CANOPY && !ParticleWindFilter.shouldSpawnNativeLeaves()) {
            return false;
        }
        ArrayList<Emitter> found = sources(kind);
        int count = found.size();
        if (count == 0) {
            return false;
        }
        int cursor = Math.floorMod(getCursor(kind), count);
        int scan = Math.min(SEARCH_LIMIT, count);
        for (int n = 0; n < scan; n++) {
            int index = (cursor + n) % count;
            Emitter emitter = found.get(index);
            if (emitter.nextEmissionTick > ticks) {
                continue;
            }
            BlockPos source = emitter.pos;
            if (Math.hypot(source.getX() - center.getX(), source.getZ() - center.getZ()) > radius + 2
                    || !level.hasChunkAt(source)) {
                continue;
            }
            BlockState foliage = level.getBlockState(source);
            if (classify(level, source, foliage) != kind) {
                continue;
            }
            BlockPos emissionPos = source;
            if (kind == Kind.PLANT) {
                // Plant particles may rise 0..3 blocks through the same block, so tall plants emit
                // along their height. If the raised spot is enclosed, the base block is tried
                // instead.
                int rise = random.nextInt(4);
                for (int step = 0; step < rise; step++) {
                    BlockPos above = emissionPos.above();
                    if (level.isOutsideBuildHeight(above) || !level.hasChunkAt(above)
                            || level.getBlockState(above).getBlock() != foliage.getBlock()) {
                        break;
                    }
                    emissionPos = above;
                }
            }
            Direction face = exposedFace(level, emissionPos, random);
            if (face == null && !emissionPos.equals(source)) {
                emissionPos = source;
                face = exposedFace(level, source, random);
            }
            if (face == null) {
                continue;
            }
            // The block centre is pushed 0.58 out through the open face, just past the surface,
            // and then jittered by up to ±0.39 along the two axes lying in that face's plane.
            double x = emissionPos.getX() + 0.5D + face.getStepX() * 0.58D;
            double y = emissionPos.getY() + 0.5D + face.getStepY() * 0.58D;
            double z = emissionPos.getZ() + 0.5D + face.getStepZ() * 0.58D;
            double offsetA = (random.nextDouble() - 0.5D) * 0.78D;
            double offsetB = (random.nextDouble() - 0.5D) * 0.78D;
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
            float exposure = WindShelter.nativeEmitterExposureAt(level, x, y, z);
            // Negative exposure always rejects. Otherwise the regular pass needs exposure of at
            // least 0.20 and the sheltered pass needs less than 0.20.
            if (exposure < 0.0F || exposure < 0.20F != sheltered) {
                continue;
            }
            if (ParticleWaterProtection.isSubmergedAtEmitter(level, x, y, z)) {
                continue;
            }

            setCursor(kind, (index + 1) % count);
            int baseCooldown = switch (kind) {
                case CANOPY -> 12 + random.nextInt(19);
                case PLANT -> 45 + random.nextInt(46);
                case GRASS -> 20 + random.nextInt(25);
                default -> 50;
            };
            float seasonalEmission = seasonalFactor(kind == Kind.CANOPY
                    ? "canopy"
                    : kind == Kind.GRASS ? "grass" : "petal");
            if (kind == Kind.CANOPY
                    && LeafParticleTypes.resolve(foliage) == LeafParticleTypes.Type.CONIFER) {
                seasonalEmission = Math.max(0.65F, seasonalEmission);
            }
            // Cooldown is the base divided by the seasonal factor, with a floor of 6 ticks. For
            // example, a canopy base of 20 becomes 40 at a factor of 0.5, and becomes 6 rather
            // than 5 at a factor of 4. Conifers use a factor of at least 0.65, so their cooldown
            // never exceeds base / 0.65.
            emitter.nextEmissionTick = ticks + Math.max(6, Math.round(baseCooldown / seasonalEmission));
            Profile profile = profile(level, emissionPos, foliage);
            int color = emitterColor(level, emissionPos, foliage, kind, profile, random);
            // Each channel is scaled by a shade of 0.84..1.06 and clamped to 0.06..1, so particles
            // vary slightly and are never fully black.
            float shade = 0.84F + random.nextFloat() * 0.22F;
            double red = Mth.clamp(((color >> 16) & 0xFF) / 255.0F * shade, 0.06F, 1.0F);
            double green = Mth.clamp(((color >> 8) & 0xFF) / 255.0F * shade, 0.06F, 1.0F);
            double blue = Mth.clamp((color & 0xFF) / 255.0F * shade, 0.06F, 1.0F);

            if (kind == Kind.CANOPY
                    && LeafParticleTypes.resolve(foliage) == LeafParticleTypes.Type.CONIFER) {
                // The needle particle is only added with probability equal to the configured
                // multiplier. The method still returns true and the cooldown still applies when
                // the roll skips it.
                if (random.nextFloat() < ClientWindConfig.CONIFER_SPAWN_MULTIPLIER.get()) {
                    level.addParticle(ModParticles.WIND_NEEDLES.get(), x, y, z, red, green, blue);
                }
            } else if (kind == Kind.CANOPY) {
                level.addParticle(ModParticles.WIND_LEAF.get(), x, y, z, red, green, blue);
            } else if (kind == Kind.GRASS) {
                level.addParticle(ModParticles.WIND_GRASS.get(), x, y, z, red, green, blue);
            } else if (profile == Profile.FLOWER) {
                // Flowers give petals 82% of the time, otherwise a grass particle with red and
                // blue lowered. Other foliage gives grass 62% of the time and petals otherwise.
                if (random.nextFloat() < 0.82F) {
                    level.addParticle(ModParticles.WIND_PETAL.get(), x, y, z, red, green, blue);
                } else {
                    level.addParticle(ModParticles.WIND_GRASS.get(), x, y, z,
                            red * 0.82D, green * 1.02D, blue * 0.82D);
                }
            } else if (random.nextFloat() < 0.62F) {
                level.addParticle(ModParticles.WIND_GRASS.get(), x, y, z, red, green, blue);
            } else {
                level.addParticle(ModParticles.WIND_PETAL.get(), x, y, z, red, green, blue);
            }
            return true;
        }
        setCursor(kind, (cursor + scan) % count);
        return false;
    }

    /**
     * Canopy colours come from leafColor. Other kinds try a block tint first (−1 means none), then
     * a texture colour if that setting is on, then name-based values for flowers and foliage, and
     * finally the map colour. Each result is kept to its low 24 bits, except texture values, which
     * are returned as given.
     */
    private static int emitterColor(
            ClientLevel level, BlockPos pos, BlockState state, Kind kind, Profile profile, RandomSource random) {
        if (kind == Kind.CANOPY) {
            return WindFoliageColorCache.leafColor(
                    state, level, pos, random, ClientWindConfig.LEAF_TEXTURE_COLORS.get());
        }
        int color = WindFoliageColorCache.tintColor(state, level, pos, 0);
        if (color != -1) {
            return color & 0xFFFFFF;
        }
        if (ClientWindConfig.LEAF_TEXTURE_COLORS.get()) {
            int texture = WindFoliageColorCache.colorFor(state, level, pos, random,
                    profile == Profile.FLOWER || profile == Profile.FOLIAGE);
            if (texture != -1) {
                return texture;
            }
        }
        if (profile == Profile.FLOWER || profile == Profile.FOLIAGE) {
            String name = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
            // The first matching check wins. For example, "pink_tulip" passes none of the first
            // five checks and gets the value of the pink/peony/cherry branch.
            if (name.contains("poppy") || name.contains("rose") || name.contains("red_") || name.contains("crimson")) {
                return 0xDF414A;
            }
            if (name.contains("dandelion") || name.contains("sunflower") || name.contains("yellow")) {
                return 0xF0C44D;
            }
            if (name.contains("orange") || name.contains("torchflower")) {
                return 0xEC914D;
            }
            if (name.contains("cornflower") || name.contains("blue_orchid") || name.contains("blue_")) {
                return 0x548DDB;
            }
            if (name.contains("allium") || name.contains("lilac") || name.contains("purple") || name.contains("lavender")) {
                return 0xB17AD0;
            }
            if (name.contains("pink") || name.contains("peony") || name.contains("cherry")) {
                return 0xECA0BB;
            }
            if (name.contains("white") || name.contains("oxeye") || name.contains("lily_of_the_valley")) {
                return 0xEAEDE0;
            }
        }
        return state.getMapColor(level, pos).col & 0xFFFFFF;
    }

    /**
     * One tracked position. The position is stored as an immutable copy, and nextEmissionTick is
     * compared against the shared ticks counter.
     */
    private static final class Emitter {
        final BlockPos pos;
        int nextEmissionTick;

        Emitter(BlockPos pos) {
            this.pos = pos.immutable();
        }
    }
}
