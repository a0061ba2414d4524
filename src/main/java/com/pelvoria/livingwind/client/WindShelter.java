/*
 * Estimates how exposed a block position is to wind, from 0 (fully sheltered) to 1 (open), for
 * client-side effects. Lookups go through exposureAtInternal and its public wrappers. These answer
 * from three position caches (local, near ring and background around the observer), a per-position
 * cache for static animations, and a table of 4x4x4 cave regions. A miss is either surveyed on the
 * spot under a small per-tick budget or queued. tick must run once per client tick: it stamps the
 * shared tick counter, resets the direct-survey budgets, drains each request queue with its own
 * budget and trims the caches. All state is static and kept in concurrent collections, and lookups
 * survey directly only when on the client thread.
 */
package com.pelvoria.livingwind.client;

import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class WindShelter {
    /**
     * Caps the background cache; the same number also triggers an early local trim once
     * LOCAL_CACHE grows past it.
     */
    private static final int MAX_ZONES = 768;
    private static final int MAX_REQUESTS = 384;
    /**
     * Entries 0 to 55 ticks old are fresh; lookups and the background trim also accept entries up
     * to 110 ticks old (this plus 55) as a stale fallback.
     */
    private static final int MAX_AGE_TICKS = 55;
    /**
     * Per-tick budget of synchronous position surveys taken by exposureAtInternal on the client
     * thread, reset in tick.
     */
    private static final int MAX_DIRECT_QUERIES_PER_TICK = 4;
    /**
     * Half-sizes of the local box: a block within 7 horizontally and 5 vertically of the observer
     * is served from LOCAL_CACHE and the local queue.
     */
    private static final int LOCAL_RADIUS_XZ = 7;
    private static final int LOCAL_RADIUS_Y = 5;
    private static final int MAX_LOCAL_ZONES = 512;
    private static final int MAX_LOCAL_REQUESTS = 256;
    private static final int LOCAL_TRIM_INTERVAL = 20;
    /**
     * Near ring: positions outside the local box but within 40 horizontally and 22 vertically use
     * NEAR_CACHE and the near queue.
     */
    private static final int NEAR_RADIUS_XZ = 40;
    private static final int NEAR_RADIUS_Y = 22;
    private static final int MAX_NEAR_ZONES = 2048;
    private static final int MAX_NEAR_REQUESTS = 512;
    private static final int NEAR_SURVEYS_PER_TICK = 16;
    private static final int NEAR_TRIM_INTERVAL = 20;
    private static final int MAX_STATIC_ZONES = 256;
    /**
     * A static-animation entry is requeued once its measurement is 40 ticks old; entries unused
     * for more than 160 ticks are skipped and pruned, and the local and near trims use 160 + 5.
     */
    private static final int STATIC_REFRESH_TICKS = 40;
    private static final int STATIC_IDLE_TICKS = 160;
    /**
     * Cave regions are 4x4x4 blocks (1 << 2); caveKey shifts each coordinate right by this.
     */
    private static final int CAVE_SHIFT = 2;
    /**
     * Each cave region splits into eight 2x2x2 wall cells, one bit each in wallInteriorMask.
     */
    private static final int WALL_CELL_SHIFT = 1;
    /**
     * A sampled air block in a wall cell must survey below this for the cell to count as
     * sheltered.
     */
    private static final float WALL_CELL_SHELTER_THRESHOLD = 0.19F;
    /**
     * Triples of x, y, z offsets inside a 2x2x2 cell: the origin plus three corners that each
     * differ from it on two axes, so every axis is sampled at both of its values.
     */
    private static final int[] WALL_SAMPLE_OFFSETS = {
        0, 0, 0,
        1, 0, 1,
        1, 1, 0,
        0, 1, 1
    };
    /**
     * How far above the layer just over a region the first skyBlockedAround test looks.
     */
    private static final int CAVE_PROBE_RISE = 12;
    private static final int CAVE_MAX_REGIONS = 2048;
    private static final int CAVE_MAX_PENDING = 256;
    /**
     * Cave regions within 40 horizontally and 32 vertically of the observer take the priority
     * queue and may get a synchronous survey and the finer interior and wall checks.
     */
    private static final int CAVE_LOCAL_RADIUS_XZ = 40;
    private static final int CAVE_LOCAL_RADIUS_Y = 32;
    /**
     * A cave region is current for 90 ticks, still answers for 60 more while a refresh is pending,
     * and is dropped by the trim after 180.
     */
    private static final int CAVE_LIFETIME_TICKS = 90;
    private static final int CAVE_REFRESH_GRACE_TICKS = 60;
    /**
     * x, z pairs around a region centre: four points 6 blocks out along the axes, then four 6
     * blocks out on each diagonal.
     */
    private static final int[] CAVE_PROBE_OFFSETS = {
        -6, 0, 6, 0, 0, -6, 0, 6,
        -6, -6, -6, 6, 6, -6, 6, 6
    };
    /**
     * Outside this box around the observer exposureAtInternal answers 0, and queued background and
     * cave surveys are skipped.
     */
    private static final int MAX_WIND_DISTANCE_XZ = 128;
    private static final int MAX_WIND_DISTANCE_Y = 96;
    /**
     * Each pending set pairs with a request queue: a key is offered only when add succeeds, so it
     * is queued once, and tick frees the key when it polls it.
     */
    private static final ConcurrentHashMap<Long, CaveRegion> CAVE_REGIONS = new ConcurrentHashMap<>();
    private static final Set<Long> CAVE_PENDING = ConcurrentHashMap.newKeySet();
    private static final Set<Long> CAVE_LOCAL_PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> CAVE_LOCAL_REQUESTS = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<Long> CAVE_REQUESTS = new ConcurrentLinkedQueue<>();
    /**
     * Three exposure tiers keyed by BlockPos.asLong: background, local and near ring.
     */
    private static final ConcurrentHashMap<Long, Entry> CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, Entry> LOCAL_CACHE = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Long, Entry> NEAR_CACHE = new ConcurrentHashMap<>();
    private static final Set<Long> NEAR_PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> NEAR_REQUESTS = new ConcurrentLinkedQueue<>();
    private static final Set<Long> LOCAL_PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> LOCAL_REQUESTS = new ConcurrentLinkedQueue<>();
    private static final Set<Long> PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> REQUESTS = new ConcurrentLinkedQueue<>();
    private static final ConcurrentHashMap<Long, StaticEntry> STATIC_CACHE = new ConcurrentHashMap<>();
    private static final Set<Long> STATIC_PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> STATIC_REQUESTS = new ConcurrentLinkedQueue<>();
    /**
     * Settings written by configure and read by every lookup.
     */
    private static volatile boolean enabled = true;
    private static volatile float effectiveness = 1.0F;
    private static volatile boolean lowCost;
    /**
     * Game tick stamped by tick; every entry and region age is measured against it.
     */
    private static volatile int tick;
    private static volatile ClientLevel currentLevel;
    private static volatile int observerX;
    private static volatile int observerY;
    private static volatile int observerZ;
    /**
     * False until setObserverPosition runs and again after clear; while false no position counts
     * as local, near or cave-near, and withinUsefulDistance accepts everything.
     */
    private static volatile boolean observerReady;
    /**
     * Copied from the level's dimension each tick; when false caveRegionStatusOnMiss answers 0 at
     * once.
     */
    private static volatile boolean hasSkylight = true;
    /**
     * Read and bumped only after the isSameThread test passes, so these are plain fields; tick
     * resets both to 0.
     */
    private static int directQueries;
    private static int directCaveQueries;

    /**
     * One survey result and the tick it was measured at; lastUsedTick is the only mutable part and
     * orders the recency trims.
     */
    private static final class Entry {
        final float exposure;
        final int tick;
        volatile int lastUsedTick;

        Entry(float exposure, int tick) {
            this.exposure = exposure;
            this.tick = tick;
            this.lastUsedTick = tick;
        }
    }

    /**
     * Result of surveying one 4x4x4 region: either the whole region is sheltered, or single 2x2x2
     * cells are, as set bits of wallInteriorMask.
     */
    private record CaveRegion(
        boolean sheltered,
        int wallInteriorMask,
        int measuredTick
    ) {
        boolean shelteredAt(int x, int y, int z) {
            if (this.sheltered) {
                return true;
            }

            // Regions start on multiples of 4, so bit 1 of a coordinate picks the cell half on
            // that axis. For a region based at 8, x=11, z=8, y=10 give 5&1=1, 4&1=0, 5&1=1 and bit
            // 1 | 0 | 4 = 5, matching sx | sz<<1 | sy<<2 in classifyWallInteriorCells.
            int bit = ((x >> WALL_CELL_SHIFT) & 1)
                | (((z >> WALL_CELL_SHIFT) & 1) << 1)
                | (((y >> WALL_CELL_SHIFT) & 1) << 2);
            return (this.wallInteriorMask & (1 << bit)) != 0;
        }

        /**
         * Used by the region trim, which evicts regions with no shelter before those with some.
         */
        boolean hasShelter() {
            return this.sheltered || this.wallInteriorMask != 0;
        }
    }

    /**
     * Arithmetic shift floors toward negative infinity: x=-5 maps to region -2, spanning -8..-5,
     * and x=5 to region 1, spanning 4..7.
     */
    private static long caveKey(int x, int y, int z) {
        return BlockPos.asLong(x >> CAVE_SHIFT, y >> CAVE_SHIFT, z >> CAVE_SHIFT);
    }

    /**
     * The long cast keeps the subtraction from overflowing at extreme coordinates; the same holds
     * for the other distance tests.
     */
    private static boolean caveNearObserver(int x, int y, int z) {
        return observerReady
            && Math.abs((long) x - observerX) <= CAVE_LOCAL_RADIUS_XZ
            && Math.abs((long) y - observerY) <= CAVE_LOCAL_RADIUS_Y
            && Math.abs((long) z - observerZ) <= CAVE_LOCAL_RADIUS_XZ;
    }

    private static boolean withinUsefulDistance(int x, int y, int z) {
        return !observerReady
            || Math.abs((long) x - observerX) <= MAX_WIND_DISTANCE_XZ
                && Math.abs((long) y - observerY) <= MAX_WIND_DISTANCE_Y
                && Math.abs((long) z - observerZ) <= MAX_WIND_DISTANCE_XZ;
    }

    /**
     * Decides shelter for the region encoded in packed, trying the cheaper whole-region tests
     * first; the first test that passes returns a fully sheltered region stamped with now.
     */
    private static CaveRegion surveyCaveRegion(ClientLevel level, long packed, int now) {
        BlockPos region = BlockPos.of(packed);
        int minX = region.getX() << CAVE_SHIFT;
        int minZ = region.getZ() << CAVE_SHIFT;
        int minY = region.getY() << CAVE_SHIFT;
        // Column centre: the minimum corner plus 2, since regions are 4 wide.
        int cx = minX + (1 << (CAVE_SHIFT - 1));
        int cz = minZ + (1 << (CAVE_SHIFT - 1));
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        // First test: a layer 16 blocks above the region's base, 12 above the layer just over it,
        // must lack sky across the 4x4 footprint and at the eight points 6 blocks around it, i.e.
        // a broad roof high overhead.
        if (skyBlockedAround(level, minX, minZ, cx, cz, minY + 4 + CAVE_PROBE_RISE, probe)) {
            return new CaveRegion(true, 0, now);
        }
        // Second test: the same footprint and ring at the region's own top layer, minY + 3.
        if (skyBlockedAround(level, minX, minZ, cx, cz, minY + 4 - 1, probe)) {
            return new CaveRegion(true, 0, now);
        }
        // Only near the observer: every column must be roofed at its bottom and top layers, and
        // all eight corners must survey at 0.05 or less.
        if (caveNearObserver(cx, minY + (1 << (CAVE_SHIFT - 1)), cz)
            && roofedRegionInterior(level, minX, minY, minZ, probe)
            && verifiedShelteredInterior(level, minX, minY, minZ)) {
            return new CaveRegion(true, 0, now);
        }

        // Far from the observer the mask stays 0, so distant regions report only whole-region
        // shelter.
        int wallMask = 0;
        if (caveNearObserver(cx, minY + (1 << (CAVE_SHIFT - 1)), cz)) {
            wallMask = classifyWallInteriorCells(level, minX, minY, minZ, probe);
        }
        return new CaveRegion(false, wallMask, now);
    }

    /**
     * Tests each of the eight 2x2x2 cells and sets bit sx | sz<<1 | sy<<2 when the cell is roofed
     * and its sampled air is sheltered.
     */
    private static int classifyWallInteriorCells(ClientLevel level, int baseX, int baseY, int baseZ, BlockPos.MutableBlockPos probe) {
        int mask = 0;
        for (int sy = 0; sy < 2; sy++) {
            for (int sz = 0; sz < 2; sz++) {
                for (int sx = 0; sx < 2; sx++) {
                    int x = baseX + (sx << WALL_CELL_SHIFT);
                    int y = baseY + (sy << WALL_CELL_SHIFT);
                    int z = baseZ + (sz << WALL_CELL_SHIFT);
                    if (roofedWallCell(level, x, y, z, probe) && verifiedWallCell(level, x, y, z)) {
                        int bit = sx | (sz << 1) | (sy << 2);
                        mask |= 1 << bit;
                    }
                }
            }
        }
        return mask;
    }

    /**
     * A cell is roofed only when all eight of its blocks are inside build height, loaded and
     * without sky.
     */
    private static boolean roofedWallCell(ClientLevel level, int x, int y, int z, BlockPos.MutableBlockPos probe) {
        for (int dy = 0; dy < (1 << WALL_CELL_SHIFT); dy++) {
            for (int dz = 0; dz < (1 << WALL_CELL_SHIFT); dz++) {
                for (int dx = 0; dx < (1 << WALL_CELL_SHIFT); dx++) {
                    probe.set(x + dx, y + dy, z + dz);
                    if (level.isOutsideBuildHeight(probe)
                        || !level.hasChunkAt(probe)
                        || canSeeSkyIgnoringLeaves(level, probe)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Surveys the sampled blocks that have no collision shape and do not block wind; one reading
     * of 0.19 or more rejects the cell. A cell whose samples are all solid is also rejected, since
     * checked stays 0.
     */
    private static boolean verifiedWallCell(ClientLevel level, int x, int y, int z) {
        int checked = 0;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = 0; i < WALL_SAMPLE_OFFSETS.length; i += 3) {
            at.set(
                x + WALL_SAMPLE_OFFSETS[i],
                y + WALL_SAMPLE_OFFSETS[i + 1],
                z + WALL_SAMPLE_OFFSETS[i + 2]
            );
            BlockState state = level.getBlockState(at);
            if (!state.getCollisionShape(level, at).isEmpty()
                || ShelterBlockOverrides.blocksWind(level, at, state, false)) {
                continue;
            }
            checked++;
            if (survey(level, at, lowCost) >= WALL_CELL_SHELTER_THRESHOLD) {
                return false;
            }
        }
        return checked > 0;
    }

    /**
     * Checks the bottom (dy 0) and top (dy 3) layers of all 16 columns, 32 positions; any sky,
     * unloaded chunk or out-of-range block fails.
     */
    private static boolean roofedRegionInterior(ClientLevel level, int x, int y, int z, BlockPos.MutableBlockPos probe) {
        for (int dx = 0; dx < (1 << CAVE_SHIFT); dx++) {
            for (int dz = 0; dz < (1 << CAVE_SHIFT); dz++) {
                for (int levelIndex = 0; levelIndex < 2; levelIndex++) {
                    int dy = levelIndex == 0 ? 0 : (1 << CAVE_SHIFT) - 1;
                    probe.set(x + dx, y + dy, z + dz);
                    if (level.isOutsideBuildHeight(probe)
                        || !level.hasChunkAt(probe)
                        || canSeeSkyIgnoringLeaves(level, probe)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Surveys the eight corners of the region (offset 0 or 3 on each axis); any reading above 0.05
     * fails.
     */
    private static boolean verifiedShelteredInterior(ClientLevel level, int x, int y, int z) {
        int edge = (1 << CAVE_SHIFT) - 1;
        for (int levelIndex = 0; levelIndex < 2; levelIndex++) {
            int dy = levelIndex == 0 ? 0 : edge;
            for (int cxIndex = 0; cxIndex < 2; cxIndex++) {
                int dx = cxIndex == 0 ? 0 : edge;
                for (int czIndex = 0; czIndex < 2; czIndex++) {
                    int dz = czIndex == 0 ? 0 : edge;
                    if (survey(level, new BlockPos(x + dx, y + dy, z + dz), lowCost) > 0.05F) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True only when every probed position at height y is in build range, loaded and without sky:
     * first the 16 footprint blocks, then the eight CAVE_PROBE_OFFSETS points around the centre.
     */
    private static boolean skyBlockedAround(ClientLevel level, int minX, int minZ, int cx, int cz, int y, BlockPos.MutableBlockPos probe) {
        for (int dx = 0; dx < (1 << CAVE_SHIFT); dx++) {
            for (int dz = 0; dz < (1 << CAVE_SHIFT); dz++) {
                probe.set(minX + dx, y, minZ + dz);
                if (level.isOutsideBuildHeight(probe)
                    || !level.hasChunkAt(probe)
                    || canSeeSkyIgnoringLeaves(level, probe)) {
                    return false;
                }
            }
        }
        for (int i = 0; i < CAVE_PROBE_OFFSETS.length; i += 2) {
            probe.set(cx + CAVE_PROBE_OFFSETS[i], y, cz + CAVE_PROBE_OFFSETS[i + 1]);
            if (level.isOutsideBuildHeight(probe)
                || !level.hasChunkAt(probe)
                || canSeeSkyIgnoringLeaves(level, probe)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 when the position is known to be cave sheltered, and 0 when it is known not to be
     * or the dimension has no skylight. Returns -1 when no region result is recent enough, after
     * arranging a survey.
     */
    private static int caveRegionStatusOnMiss(int bx, int by, int bz, int now, boolean priority) {
        if (!hasSkylight) {
            return 0;
        }

        long regionKey = caveKey(bx, by, bz);
        CaveRegion result = CAVE_REGIONS.get(regionKey);
        // A missing region gets age Integer.MAX_VALUE so both age tests fail; age >= 0 rejects
        // regions stamped after the current tick.
        int age = result == null ? Integer.MAX_VALUE : now - result.measuredTick;
        if (result != null && age >= 0 && age <= CAVE_LIFETIME_TICKS) {
            return result.shelteredAt(bx, by, bz) ? 1 : 0;
        }

        ClientLevel level = currentLevel;
        // Priority regions are surveyed at once on the client thread, at most two per tick.
        if (priority && level != null && Minecraft.getInstance().isSameThread()
            && directCaveQueries < 2) {
            directCaveQueries++;
            result = surveyCaveRegion(level, regionKey, now);
            CAVE_REGIONS.put(regionKey, result);
            return result.shelteredAt(bx, by, bz) ? 1 : 0;
        } else {
            // Otherwise the region is queued once; the contains test and the 256 cap come first,
            // and add's result stops a second thread from queuing the same key.
            Set<Long> pending = priority ? CAVE_LOCAL_PENDING : CAVE_PENDING;
            if (!pending.contains(regionKey) && pending.size() < CAVE_MAX_PENDING && pending.add(regionKey)) {
                (priority ? CAVE_LOCAL_REQUESTS : CAVE_REQUESTS).offer(regionKey);
            }
        }

        // A region up to 150 ticks old still answers while its refresh waits in a queue.
        if (result != null && age >= 0 && age <= CAVE_LIFETIME_TICKS + CAVE_REFRESH_GRACE_TICKS) {
            return result.shelteredAt(bx, by, bz) ? 1 : 0;
        }
        return -1;
    }

    /**
     * Same window as the stale answer above; tick uses it to skip surveying positions already
     * known to be cave sheltered.
     */
    private static boolean cachedCaveShelter(int x, int y, int z, int now) {
        CaveRegion entry = CAVE_REGIONS.get(caveKey(x, y, z));
        return entry != null
            && entry.shelteredAt(x, y, z)
            && now >= entry.measuredTick
            && now - entry.measuredTick <= CAVE_LIFETIME_TICKS + CAVE_REFRESH_GRACE_TICKS;
    }

    /**
     * Mutable per-position record for static animations; exposure stays 1.0 and measuredTick
     * Integer.MIN_VALUE until tick writes the first survey.
     */
    private static final class StaticEntry {
        volatile float exposure = 1.0F;
        volatile int measuredTick = Integer.MIN_VALUE;
        volatile int lastUsedTick;
    }

    private WindShelter() {
    }

    /**
     * effect is clamped to 0..1; at 0 every lookup returns 1.0.
     */
    public static void configure(boolean useShelter, float effect, boolean lowQuality) {
        enabled = useShelter;
        effectiveness = Mth.clamp(effect, 0.0F, 1.0F);
        lowCost = lowQuality;
    }

    /**
     * Floors the observer's coordinates to block positions and turns on the observer-relative
     * tiers.
     */
    public static void setObserverPosition(double x, double y, double z) {
        observerX = Mth.floor(x);
        observerY = Mth.floor(y);
        observerZ = Mth.floor(z);
        observerReady = true;
    }

    private static boolean isNearObserver(int x, int y, int z) {
        return observerReady
            && Math.abs((long) x - observerX) <= LOCAL_RADIUS_XZ
            && Math.abs((long) y - observerY) <= LOCAL_RADIUS_Y
            && Math.abs((long) z - observerZ) <= LOCAL_RADIUS_XZ;
    }

    private static boolean isWithinNearRing(int x, int y, int z) {
        return observerReady
            && Math.abs((long) x - observerX) <= NEAR_RADIUS_XZ
            && Math.abs((long) y - observerY) <= NEAR_RADIUS_Y
            && Math.abs((long) z - observerZ) <= NEAR_RADIUS_XZ;
    }

    /**
     * An entry stamped after now is never fresh.
     */
    private static boolean isFresh(Entry entry, int now) {
        return entry != null
            && now >= entry.tick
            && now - entry.tick <= MAX_AGE_TICKS;
    }

    /**
     * Returns whichever non-null entry was measured later; on a tie the first wins.
     */
    private static Entry newer(Entry first, Entry second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return first.tick >= second.tick ? first : second;
    }

    /**
     * lastUsedTick moves only after 8 or more ticks, so it lags real use by at most 7 ticks, well
     * inside the 165-tick idle cutoff of the trims.
     */
    private static void touch(Entry entry, int now) {
        if (now - entry.lastUsedTick >= 8) {
            entry.lastUsedTick = now;
        }
    }

    /**
     * Prioritised lookup that answers 1.0 when nothing is known.
     */
    public static float exposureAt(double x, double y, double z) {
        return exposureAtInternal(x, y, z, true, false);
    }

    /**
     * Takes no direct position survey and queues misses only to the background cache, though it
     * still reads all three tiers and the cave table.
     */
    public static float weatherExposureAt(double x, double y, double z) {
        return exposureAtInternal(x, y, z, false, false);
    }

    /**
     * Like exposureAt, but returns -1 instead of 1.0 when nothing is known.
     */
    public static float trackedParticleExposureAt(double x, double y, double z) {
        return exposureAtInternal(x, y, z, true, true);
    }

    /**
     * When the tracked lookup has no answer, falls back to a direct sky check. A position that
     * sees sky counts as fully exposed, and the 1.0 is seeded into the background cache unless an
     * entry is already there.
     */
    public static float nativeEmitterExposureAt(ClientLevel level, double x, double y, double z) {
        float exposure = trackedParticleExposureAt(x, y, z);
        if (exposure >= 0.0F) {
            return exposure;
        }

        BlockPos at = BlockPos.containing(x, y, z);
        if (!level.isOutsideBuildHeight(at)
            && level.hasChunkAt(at)
            && level.dimensionType().hasSkyLight()
            && canSeeSkyIgnoringLeaves(level, at)) {
            CACHE.putIfAbsent(at.asLong(), new Entry(1.0F, tick));
            return 1.0F;
        }
        return -1.0F;
    }

    public static int shelterTick() {
        return tick;
    }

    private static float exposureAtInternal(double x, double y, double z, boolean prioritizeNearby, boolean markUnknown) {
        if (!enabled || effectiveness <= 0.0F) {
            return 1.0F;
        }

        int bx = Mth.floor(x);
        int by = Mth.floor(y);
        int bz = Mth.floor(z);
        long key = BlockPos.asLong(bx, by, bz);
        int now = tick;
        // priority and nearPriority never hold together and are set only when prioritizeNearby is
        // true; they choose both the cache tier and the queue.
        boolean priority = prioritizeNearby && isNearObserver(bx, by, bz);
        boolean nearPriority = prioritizeNearby && !priority && isWithinNearRing(bx, by, bz);

        // Far positions return 0 with no cache lookup, survey or adjust.
        if (!withinUsefulDistance(bx, by, bz)) {
            return 0.0F;
        }

        Entry local = LOCAL_CACHE.get(key);
        Entry near = NEAR_CACHE.get(key);
        Entry background = CACHE.get(key);
        // Prefers a fresh entry in local, near, background order; if none is fresh, the most
        // recently measured one is kept as a stale fallback.
        Entry entry = isFresh(local, now) ? local
            : isFresh(near, now) ? near
            : isFresh(background, now) ? background
            : newer(newer(local, near), background);
        if (isFresh(entry, now)) {
            touch(entry, now);
            return adjust(entry.exposure);
        }

        // Reached only on a miss; the cave lookup runs with priority when the position is within
        // the cave radius of the observer.
        int caveStatus = caveRegionStatusOnMiss(bx, by, bz, now, caveNearObserver(bx, by, bz));
        // Cave shelter means exposure 0, which adjust turns into 1 - effectiveness.
        if (caveStatus == 1) {
            return adjust(0.0F);
        }
        // Unknown cave status ends here with no position survey or queuing: an entry up to 110
        // ticks old answers, otherwise the caller gets -1 or 1.0.
        if (caveStatus == -1) {
            if (entry != null && now >= entry.tick && now - entry.tick <= MAX_AGE_TICKS + 55) {
                touch(entry, now);
                return adjust(entry.exposure);
            }
            return markUnknown ? -1.0F : 1.0F;
        }

        ClientLevel level = currentLevel;
        // At most four synchronous surveys per tick, only for prioritised lookups on the client
        // thread; unloaded or out-of-range positions fall through to queuing.
        if (prioritizeNearby && level != null && Minecraft.getInstance().isSameThread()
            && directQueries < MAX_DIRECT_QUERIES_PER_TICK) {
            directQueries++;
            BlockPos pos = BlockPos.of(key);
            if (!level.isOutsideBuildHeight(pos) && level.hasChunkAt(pos)) {
                float measured = survey(level, pos, lowCost);
                (priority ? LOCAL_CACHE : nearPriority ? NEAR_CACHE : CACHE)
                    .put(key, new Entry(measured, now));
                return adjust(measured);
            }
        }

        // Queue into the matching tier, capped at 256, 512 or 384 pending keys; at the cap the
        // request is dropped and a later lookup tries again.
        if (priority) {
            if (!LOCAL_PENDING.contains(key) && LOCAL_PENDING.size() < MAX_LOCAL_REQUESTS
                && LOCAL_PENDING.add(key)) {
                LOCAL_REQUESTS.offer(key);
            }
        } else if (nearPriority) {
            if (!NEAR_PENDING.contains(key) && NEAR_PENDING.size() < MAX_NEAR_REQUESTS
                && NEAR_PENDING.add(key)) {
                NEAR_REQUESTS.offer(key);
            }
        } else if (!PENDING.contains(key) && PENDING.size() < MAX_REQUESTS && PENDING.add(key)) {
            REQUESTS.offer(key);
        }

        // While the request waits, an entry up to 110 ticks old still answers.
        if (entry != null && now >= entry.tick && now - entry.tick <= MAX_AGE_TICKS + 55) {
            touch(entry, now);
            return adjust(entry.exposure);
        }
        return markUnknown ? -1.0F : 1.0F;
    }

    public static float exposureAt(BlockPos pos) {
        return exposureAt(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    /**
     * Never surveys inline: returns the last measured exposure (1.0 before the first measurement)
     * and queues a refresh when none exists or it is 40 or more ticks old. Once 256 positions are
     * tracked, new ones fall back to exposureAt.
     */
    public static float exposureForStaticAnimation(BlockPos pos) {
        if (!enabled || effectiveness <= 0.0F) {
            return 1.0F;
        }

        long key = pos.asLong();
        StaticEntry entry = STATIC_CACHE.get(key);
        if (entry == null) {
            if (STATIC_CACHE.size() >= MAX_STATIC_ZONES) {
                return exposureAt(pos);
            }

            StaticEntry created = new StaticEntry();
            // If another thread created the entry first, putIfAbsent returns it and both callers
            // share that one.
            StaticEntry previous = STATIC_CACHE.putIfAbsent(key, created);
            entry = previous != null ? previous : created;
        }

        int now = tick;
        // Marks use so tick keeps measuring this position; after 160 idle ticks tick skips it and
        // the trim removes it.
        entry.lastUsedTick = now;
        // STATIC_PENDING.add fails while the key is already queued, so each position waits in the
        // queue at most once.
        if ((entry.measuredTick == Integer.MIN_VALUE || now - entry.measuredTick >= STATIC_REFRESH_TICKS)
            && STATIC_PENDING.add(key)) {
            STATIC_REQUESTS.offer(key);
        }
        return adjust(entry.exposure);
    }

    /**
     * Always surveys synchronously and stores the raw result in LOCAL_CACHE, so nearby lookups
     * find it fresh.
     */
    public static float playerExposure(ClientLevel level, BlockPos pos) {
        if (!enabled || effectiveness <= 0.0F) {
            return 1.0F;
        }

        float measured = survey(level, pos, lowCost);
        LOCAL_CACHE.put(pos.asLong(), new Entry(measured, tick));
        // A reading under 0.10 in a skylit dimension also resurveys the cave region around the
        // position when it is missing or older than 90 ticks.
        if (hasSkylight && measured < 0.10F) {
            long regionKey = caveKey(pos.getX(), pos.getY(), pos.getZ());
            CaveRegion existing = CAVE_REGIONS.get(regionKey);
            if (existing == null || tick - existing.measuredTick > CAVE_LIFETIME_TICKS) {
                CaveRegion region = surveyCaveRegion(level, regionKey, tick);
                CAVE_REGIONS.put(regionKey, region);
            }
        }
        return adjust(measured);
    }

    /**
     * Blends toward full exposure by effectiveness: value 0.2 with effectiveness 0.5 gives 1 - 0.8
     * * 0.5 = 0.6, and effectiveness 1 leaves the value unchanged.
     */
    private static float adjust(float value) {
        return 1.0F - (1.0F - value) * effectiveness;
    }

    /**
     * Lookups depend on this running once per client tick with the current level; every queue has
     * its own budget, reduced in low-cost mode.
     */
    public static void tick(ClientLevel level, int gameTick) {
        boolean overridesChanged = ShelterBlockOverrides.refresh();
        // A new level or changed block overrides invalidates every cached result; clear also
        // resets observerReady, so it is saved and restored to keep the observer tiers active.
        if (currentLevel != level || overridesChanged) {
            boolean observerWasReady = observerReady;
            clear();
            observerReady = observerWasReady;
            currentLevel = level;
        }
        tick = gameTick;
        directCaveQueries = 0;
        directQueries = 0;
        hasSkylight = level.dimensionType().hasSkyLight();
        // When disabled, queues are left as they are and nothing is surveyed or trimmed.
        if (!enabled) {
            return;
        }

        // Priority cave queue: 8 regions per tick, 4 in low-cost mode.
        for (int i = 0; i < (lowCost ? 4 : 8); i++) {
            Long key = CAVE_LOCAL_REQUESTS.poll();
            if (key == null) {
                break;
            }

            try {
                CaveRegion existing = CAVE_REGIONS.get(key);
                // Skips regions refreshed since they were queued, for example by a direct survey.
                if (existing != null && gameTick - existing.measuredTick <= CAVE_LIFETIME_TICKS) {
                    continue;
                }

                BlockPos cell = BlockPos.of(key);
                // Distance is measured from the region centre here, and from its minimum corner in
                // the background cave queue below.
                int x = (cell.getX() << CAVE_SHIFT) + (1 << (CAVE_SHIFT - 1));
                int y = (cell.getY() << CAVE_SHIFT) + (1 << (CAVE_SHIFT - 1));
                int z = (cell.getZ() << CAVE_SHIFT) + (1 << (CAVE_SHIFT - 1));
                if (!withinUsefulDistance(x, y, z)) {
                    continue;
                }

                CaveRegion region = surveyCaveRegion(level, key, gameTick);
                CAVE_REGIONS.put(key, region);
            } finally {
                CAVE_LOCAL_PENDING.remove(key);
            }
        }

        // Background cave queue: 4 regions per tick, 2 in low-cost mode.
        for (int i = 0; i < (lowCost ? 2 : 4); i++) {
            Long key = CAVE_REQUESTS.poll();
            if (key == null) {
                break;
            }

            try {
                CaveRegion existing = CAVE_REGIONS.get(key);
                if (existing != null && gameTick - existing.measuredTick <= CAVE_LIFETIME_TICKS) {
                    continue;
                }

                BlockPos cell = BlockPos.of(key);
                if (!withinUsefulDistance(
                    cell.getX() << CAVE_SHIFT,
                    cell.getY() << CAVE_SHIFT,
                    cell.getZ() << CAVE_SHIFT
                )) {
                    continue;
                }
                CaveRegion region = surveyCaveRegion(level, key, gameTick);
                CAVE_REGIONS.put(key, region);
            } finally {
                CAVE_PENDING.remove(key);
            }
        }

        // Every 40 ticks, or whenever more than 2048 regions exist, drops regions older than 180
        // ticks and then evicts down to the cap.
        if (gameTick % 40 == 0 || CAVE_REGIONS.size() > CAVE_MAX_REGIONS) {
            CAVE_REGIONS.entrySet().removeIf(e -> gameTick - e.getValue().measuredTick > CAVE_LIFETIME_TICKS * 2);
            int excess = CAVE_REGIONS.size() - CAVE_MAX_REGIONS;
            if (excess > 0) {
                java.util.ArrayList<java.util.Map.Entry<Long, CaveRegion>> oldest =
                    new java.util.ArrayList<>(CAVE_REGIONS.entrySet());
                // Boolean order puts regions without shelter (false) first, then the oldest
                // measuredTick, so sheltered regions go last; remove(key, value) skips entries
                // replaced in the meantime.
                oldest.sort(Comparator
                    .comparing((java.util.Map.Entry<Long, CaveRegion> e) -> e.getValue().hasShelter())
                    .thenComparingInt(e -> e.getValue().measuredTick));
                for (java.util.Map.Entry<Long, CaveRegion> entry : oldest) {
                    if (excess <= 0) {
                        break;
                    }
                    if (CAVE_REGIONS.remove(entry.getKey(), entry.getValue())) {
                        excess--;
                    }
                }
            }
        }

        // Static refreshes: 2 per tick, 1 in low-cost mode.
        int staticBudget = lowCost ? 1 : 2;
        for (int i = 0; i < staticBudget; i++) {
            Long key = STATIC_REQUESTS.poll();
            if (key == null) {
                break;
            }
            // Freed right away, so exposureForStaticAnimation can queue the key again even when
            // this poll skips it.
            STATIC_PENDING.remove(key);

            StaticEntry entry = STATIC_CACHE.get(key);
            if (entry == null || gameTick - entry.lastUsedTick > STATIC_IDLE_TICKS) {
                continue;
            }

            BlockPos pos = BlockPos.of(key);
            if (level.isOutsideBuildHeight(pos) || !level.hasChunkAt(pos)) {
                continue;
            }

            // Stores the raw survey; adjust is applied when exposureForStaticAnimation reads it.
            entry.exposure = survey(level, pos, lowCost);
            entry.measuredTick = gameTick;
        }

        // Local queue: 12 per tick, 4 in low-cost mode. Positions the observer has moved away
        // from, or that a cave region already shelters, are dropped unsurveyed.
        int localBudget = lowCost ? 4 : 12;
        for (int i = 0; i < localBudget; i++) {
            Long key = LOCAL_REQUESTS.poll();
            if (key == null) {
                break;
            }

            BlockPos at = BlockPos.of(key);
            try {
                if (level.isOutsideBuildHeight(at) || !level.hasChunkAt(at)) {
                    continue;
                }
                if (!isNearObserver(at.getX(), at.getY(), at.getZ())) {
                    continue;
                }
                if (cachedCaveShelter(at.getX(), at.getY(), at.getZ(), gameTick)) {
                    continue;
                }
                LOCAL_CACHE.put(key, new Entry(survey(level, at, lowCost), gameTick));
            } finally {
                LOCAL_PENDING.remove(key);
            }
        }

        // Near queue: 16 per tick, 5 in low-cost mode; a position is also skipped when a fresh
        // local or near entry already covers it.
        int nearBudget = lowCost ? 5 : NEAR_SURVEYS_PER_TICK;
        for (int i = 0; i < nearBudget; i++) {
            Long key = NEAR_REQUESTS.poll();
            if (key == null) {
                break;
            }

            BlockPos at = BlockPos.of(key);
            try {
                if (level.isOutsideBuildHeight(at) || !level.hasChunkAt(at)) {
                    continue;
                }
                if (!isWithinNearRing(at.getX(), at.getY(), at.getZ())) {
                    continue;
                }
                if (cachedCaveShelter(at.getX(), at.getY(), at.getZ(), gameTick)) {
                    continue;
                }

                Entry local = LOCAL_CACHE.get(key);
                Entry recent = NEAR_CACHE.get(key);
                if (isFresh(local, gameTick) || isFresh(recent, gameTick)) {
                    continue;
                }
                NEAR_CACHE.put(key, new Entry(survey(level, at, lowCost), gameTick));
            } finally {
                NEAR_PENDING.remove(key);
            }
        }

        // Background queue: 3 per tick, 1 in low-cost mode.
        int budget = lowCost ? 1 : 3;
        for (int i = 0; i < budget; i++) {
            Long key = REQUESTS.poll();
            if (key == null) {
                break;
            }

            BlockPos at = BlockPos.of(key);
            try {
                if (level.isOutsideBuildHeight(at) || !level.hasChunkAt(at)) {
                    continue;
                }
                if (!withinUsefulDistance(at.getX(), at.getY(), at.getZ())) {
                    continue;
                }

                if (cachedCaveShelter(at.getX(), at.getY(), at.getZ(), gameTick)) {
                    continue;
                }
                CACHE.put(key, new Entry(survey(level, at, lowCost), gameTick));
            } finally {
                PENDING.remove(key);
            }
        }

        // Local trim every 20 ticks, or early once LOCAL_CACHE passes 768 entries.
        if (gameTick % LOCAL_TRIM_INTERVAL == 0 || LOCAL_CACHE.size() > MAX_ZONES) {
            trimLocal(gameTick);
        }

        // Near trim every 20 ticks, or early past 2304 entries.
        if (gameTick % NEAR_TRIM_INTERVAL == 0 || NEAR_CACHE.size() > MAX_NEAR_ZONES + 256) {
            trimNear(gameTick);
        }

        // Every 80 ticks, or once the background cache passes 768: prunes idle static entries,
        // drops background entries older than 110 ticks, then removes any surplus in the map's
        // iteration order rather than by age.
        if (gameTick % 80 == 0 || CACHE.size() > MAX_ZONES) {
            STATIC_CACHE.entrySet().removeIf(e -> gameTick - e.getValue().lastUsedTick > STATIC_IDLE_TICKS);
            CACHE.entrySet().removeIf(e -> gameTick - e.getValue().tick > MAX_AGE_TICKS + 55);
            if (CACHE.size() > MAX_ZONES) {
                int extra = CACHE.size() - MAX_ZONES;
                for (Long key : CACHE.keySet()) {
                    if (extra-- <= 0) {
                        break;
                    }
                    CACHE.remove(key);
                }
            }
        }
    }

    /**
     * Snapshot of lastUsedTick, so the sort key cannot change under the comparator while lookups
     * keep touching entries.
     */
    private record TrimCandidate(Long key, Entry entry, int lastUsedTick) {
    }

    /**
     * Removes the given number of least recently used entries; remove(key, entry) skips, without
     * counting, any key whose entry was replaced after the snapshot.
     */
    private static void trimOldest(ConcurrentHashMap<Long, Entry> cache, int excess) {
        java.util.ArrayList<TrimCandidate> sorted = new java.util.ArrayList<>(cache.size());
        for (java.util.Map.Entry<Long, Entry> e : cache.entrySet()) {
            Entry entry = e.getValue();
            sorted.add(new TrimCandidate(e.getKey(), entry, entry.lastUsedTick));
        }
        sorted.sort(Comparator.comparingInt(TrimCandidate::lastUsedTick));
        for (TrimCandidate candidate : sorted) {
            if (excess <= 0) {
                break;
            }
            if (cache.remove(candidate.key(), candidate.entry())) {
                excess--;
            }
        }
    }

    /**
     * Drops entries unused for more than 165 ticks, then trims the rest to 512 by recency.
     */
    private static void trimLocal(int gameTick) {
        LOCAL_CACHE.entrySet().removeIf(e -> gameTick - e.getValue().lastUsedTick > STATIC_IDLE_TICKS + 5);

        int excess = LOCAL_CACHE.size() - MAX_LOCAL_ZONES;
        if (excess <= 0) {
            return;
        }
        trimOldest(LOCAL_CACHE, excess);
    }

    /**
     * Same as trimLocal for NEAR_CACHE, with a cap of 2048.
     */
    private static void trimNear(int gameTick) {
        NEAR_CACHE.entrySet().removeIf(e -> gameTick - e.getValue().lastUsedTick > STATIC_IDLE_TICKS + 5);

        int excess = NEAR_CACHE.size() - MAX_NEAR_ZONES;
        if (excess <= 0) {
            return;
        }
        trimOldest(NEAR_CACHE, excess);
    }

    /**
     * Empties every cache, pending set and queue and resets the shared state, currentLevel
     * included, so the next tick call treats its level as new.
     */
    public static void clear() {
        CACHE.clear();
        PENDING.clear();
        REQUESTS.clear();
        NEAR_CACHE.clear();
        NEAR_PENDING.clear();
        NEAR_REQUESTS.clear();
        LOCAL_CACHE.clear();
        LOCAL_PENDING.clear();
        LOCAL_REQUESTS.clear();
        STATIC_CACHE.clear();
        STATIC_PENDING.clear();
        STATIC_REQUESTS.clear();
        CAVE_REGIONS.clear();
        CAVE_PENDING.clear();
        CAVE_LOCAL_PENDING.clear();
        CAVE_LOCAL_REQUESTS.clear();
        CAVE_REQUESTS.clear();
        currentLevel = null;
        tick = 0;
        directQueries = 0;
        directCaveQueries = 0;
        observerReady = false;
        hasSkylight = true;
    }

    private static long key(double x, double y, double z) {
        return BlockPos.asLong(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    /**
     * Returns 1.0 for open sky, unloaded positions and skyless dimensions other than the Nether.
     * Roofed positions are scored by how soon each horizontal direction reaches sky, and never
     * exceed 0.95.
     */
    private static float survey(ClientLevel level, BlockPos at, boolean cheap) {
        if (!level.dimensionType().hasSkyLight()) {
            return level.dimension() == Level.NETHER
                ? surveyNetherEnclosure(level, at, cheap)
                : 1.0F;
        }

        if (!level.hasChunkAt(at)) {
            return 1.0F;
        }

        if (canSeeSkyIgnoringLeaves(level, at)) {
            return 1.0F;
        }

        int distance = cheap ? 4 : 6;
        float open = 0.0F;
        int visible = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos.MutableBlockPos sample = at.mutable();
            float openness = 0.0F;
            // A direction stops at an unloaded or out-of-range block, a wind-blocking block, or
            // the first block that sees sky. Sky at step n scores 1 - (n - 1) * 0.055, so step 1
            // gives 1.0 and step 6 gives 0.725.
            for (int step = 1; step <= distance; step++) {
                sample.move(dir);
                if (!level.hasChunkAt(sample) || level.isOutsideBuildHeight(sample)) {
                    break;
                }

                BlockState state = level.getBlockState(sample);
                if (ShelterBlockOverrides.blocksWind(level, sample, state, false)) {
                    break;
                }

                if (canSeeSkyIgnoringLeaves(level, sample)) {
                    visible++;
                    openness = 1.0F - (step - 1) * 0.055F;
                    break;
                }
            }
            open += openness;
        }

        // Sky in all four directions gives 0.95 directly.
        if (visible == 4) {
            return 0.95F;
        }

        // Example: sky at steps 1 and 3 with two directions blocked gives open = 1 + 0.89 = 1.89,
        // lateral 0.4725 and factor 0.72 + 2 * 0.06 = 0.84, for about 0.397.
        float lateral = open / 4.0F;
        return Mth.clamp(lateral * (0.72F + visible * 0.06F), 0.0F, 0.95F);
    }

    /**
     * Without skylight, a position counts as fully exposed when no wind-blocking roof lies within
     * 8 blocks above (6 when cheap), or when the climb leaves loaded or buildable space first.
     */
    private static float surveyNetherEnclosure(ClientLevel level, BlockPos at, boolean cheap) {
        if (!level.hasChunkAt(at) || level.isOutsideBuildHeight(at)) {
            return 1.0F;
        }

        BlockPos.MutableBlockPos probe = at.mutable();
        int roofRise = cheap ? 6 : 8;
        boolean nearRoof = false;
        for (int step = 1; step <= roofRise; step++) {
            probe.set(at.getX(), at.getY() + step, at.getZ());
            if (level.isOutsideBuildHeight(probe) || !level.hasChunkAt(probe)) {
                return 1.0F;
            }

            BlockState state = level.getBlockState(probe);
            if (ShelterBlockOverrides.blocksWind(level, probe, state, false)) {
                nearRoof = true;
                break;
            }
        }
        if (!nearRoof) {
            return 1.0F;
        }

        // A direction counts as open unless a wind-blocking block appears within 6 steps (4 when
        // cheap); running out of loaded or buildable space also leaves it open.
        int openDirections = 0;
        int distance = cheap ? 4 : 6;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            probe.set(at);
            boolean blocked = false;
            for (int step = 1; step <= distance; step++) {
                probe.move(direction);
                if (level.isOutsideBuildHeight(probe) || !level.hasChunkAt(probe)) {
                    break;
                }

                BlockState state = level.getBlockState(probe);
                if (ShelterBlockOverrides.blocksWind(level, probe, state, false)) {
                    blocked = true;
                    break;
                }
            }

            if (!blocked) {
                openDirections++;
            }
        }

        // Open directions map to fixed exposures: none 0, one 0.30, two 0.62, three 0.85, all four
        // 1.0.
        return switch (openDirections) {
            case 0 -> 0.0F;
            case 1 -> 0.30F;
            case 2 -> 0.62F;
            case 3 -> 0.85F;
            default -> 1.0F;
        };
    }

    /**
     * An unloaded position counts as not seeing sky. A position above the build limit sees sky.
     * The scan runs only from the block (or the world floor, if lower) up to the heightmap top,
     * capped at the build limit.
     */
    private static boolean canSeeSkyIgnoringLeaves(ClientLevel level, BlockPos at) {
        if (!level.hasChunkAt(at)) {
            return false;
        }

        int x = at.getX();
        int z = at.getZ();
        // With overrides the WORLD_SURFACE heightmap is used, which counts every non-air block, so
        // blocks that MOTION_BLOCKING ignores stay within the scanned range.
        int roofTop = Math.min(
            level.getMinY() + level.getHeight(),
            level.getHeight(ShelterBlockOverrides.hasOverrides() ? Heightmap.Types.WORLD_SURFACE
                : Heightmap.Types.MOTION_BLOCKING, x, z)
        );
        if (roofTop <= at.getY()) {
            return true;
        }

        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int y = Math.max(at.getY(), level.getMinY()); y < roofTop; y++) {
            probe.set(x, y, z);
            BlockState block = level.getBlockState(probe);
            // The first wind-blocking block between the position and the top means no sky.
            if (ShelterBlockOverrides.blocksWind(level, probe, block, true)) {
                return false;
            }
        }
        return true;
    }
}
