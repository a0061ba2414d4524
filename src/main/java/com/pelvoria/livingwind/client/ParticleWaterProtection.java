/*
 * Answers whether a particle position lies below a water surface, caching a water height per block
 * position. tick() must run each client tick: it snapshots the level and tick, drains part of the
 * request queue and trims the cache. isSubmerged reads that snapshot from any thread and falls
 * back to the queue when it cannot measure now. isSubmergedAtEmitter always measures directly. A
 * change of level clears all shared state.
 */
package com.pelvoria.livingwind.client;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FluidState;

/**
 * Caches whether particle positions lie below a water surface, so wind steering can skip them.
 *
 * <p>Lookups on the client thread are measured directly up to a per-tick budget; other lookups are
 * queued and measured during the next client tick.
 */
public final class ParticleWaterProtection {
    /**
     * Hard cap on cached positions, enforced at the end of each cleanup pass by evicting in map
     * iteration order.
     */
    private static final int MAX_ENTRIES = 2_048;
    private static final int MAX_PENDING = 512;
    /**
     * Budgets keep the cost of water lookups per tick bounded: queued measurements drained in
     * tick(), and immediate measurements allowed on the client thread.
     */
    private static final int MAX_QUEUED_QUERIES_PER_TICK = 96;
    private static final int MAX_DIRECT_QUERIES_PER_TICK = 48;
    /**
     * Wet entries expire sooner than dry ones, so changing water levels are picked up faster than
     * dry ground.
     */
    private static final int WET_CACHE_TICKS = 12;
    private static final int DRY_CACHE_TICKS = 40;
    /**
     * The incremental expiry scan only runs once the cache holds at least 512 entries, examines 64
     * entries on every second tick, and removes entries measured more than 80 ticks ago.
     */
    private static final int CLEANUP_START_SIZE = 512;
    private static final int CLEANUP_SCAN_PER_PASS = 64;
    private static final int CLEANUP_INTERVAL_TICKS = 2;
    private static final int CLEANUP_EXPIRE_TICKS = 80;

    // A water height of zero records a dry position.
    private static final ConcurrentHashMap<Long, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * Positions already in REQUESTS, so repeated misses for one block queue it only once until
     * tick() polls it.
     */
    private static final Set<Long> PENDING = ConcurrentHashMap.newKeySet();
    private static final ConcurrentLinkedQueue<Long> REQUESTS = new ConcurrentLinkedQueue<>();

    // Level and tick snapshot taken once per client tick; read by lookups from any thread.
    private static volatile ClientLevel currentLevel;
    private static volatile int tick;
    /**
     * Counts immediate measurements this tick; it is reset in tick() and incremented only on the
     * client thread.
     */
    private static int directQueries;
    /**
     * Kept across ticks so each pass resumes where the previous one stopped instead of rescanning
     * from the start.
     */
    private static Iterator<Map.Entry<Long, Entry>> cleanupCursor;

    private ParticleWaterProtection() {
    }

    public static void tick(ClientLevel level, int gameTick) {
        if (currentLevel != level) {
            clear();
            currentLevel = level;
        }

        tick = gameTick;
        directQueries = 0;
        for (int processed = 0; processed < MAX_QUEUED_QUERIES_PER_TICK; processed++) {
            Long encoded = REQUESTS.poll();
            if (encoded == null) {
                break;
            }
            PENDING.remove(encoded);
            Entry existing = CACHE.get(encoded);
            // A queued position may already have been measured directly since it was queued; a
            // fresh entry is left as is.
            if (existing == null || !isFresh(existing, gameTick)) {
                CACHE.put(encoded, measure(level, encoded, gameTick));
            }
        }

        cleanupCache(gameTick);
    }

    private static void cleanupCache(int gameTick) {
        int size = CACHE.size();
        if (size < CLEANUP_START_SIZE) {
            cleanupCursor = null;
        } else if (gameTick % CLEANUP_INTERVAL_TICKS == 0) {
            for (int examined = 0; examined < CLEANUP_SCAN_PER_PASS; examined++) {
                if (cleanupCursor == null) {
                    cleanupCursor = CACHE.entrySet().iterator();
                }
                if (!cleanupCursor.hasNext()) {
                    cleanupCursor = null;
                    break;
                }

                Map.Entry<Long, Entry> candidate = cleanupCursor.next();
                if (gameTick - candidate.getValue().measuredAt() <= CLEANUP_EXPIRE_TICKS) {
                    continue;
                }

                // Two-argument remove only deletes the entry still mapped when it was read, so a
                // measurement stored concurrently is not lost.
                CACHE.remove(candidate.getKey(), candidate.getValue());
            }
        }

        int overflow = CACHE.size() - MAX_ENTRIES;
        if (overflow > 0) {
            Iterator<Map.Entry<Long, Entry>> evictions = CACHE.entrySet().iterator();
            while (overflow > 0 && evictions.hasNext()) {
                Map.Entry<Long, Entry> candidate = evictions.next();
                if (CACHE.remove(candidate.getKey(), candidate.getValue())) {
                    overflow--;
                }
            }
            // After evictions the old cursor points into a changed map, so the next pass starts
            // over.
            cleanupCursor = null;
        }
    }

    /**
     * Measures without the per-tick budget or the cache check, refreshing the cache entry as a
     * side effect. Unlike measure(), which records such positions as dry, it reports them as
     * submerged.
     */
    public static boolean isSubmergedAtEmitter(ClientLevel level, double x, double y, double z) {
        int blockY = Mth.floor(y);
        long encoded = BlockPos.asLong(Mth.floor(x), blockY, Mth.floor(z));
        BlockPos position = BlockPos.of(encoded);
        if (level.isOutsideBuildHeight(position) || !level.hasChunkAt(position)) {
            // Positions outside the build height or in unloaded chunks count as submerged.
            return true;
        }

        Entry measured = measure(level, encoded, tick);
        CACHE.put(encoded, measured);
        return belowSurface(measured, blockY, y);
    }

    /**
     * With no level snapshot yet every position reads as dry. The order is: a fresh cache hit,
     * then a direct measurement if on the client thread and under budget, then a queued request.
     */
    public static boolean isSubmerged(double x, double y, double z) {
        ClientLevel level = currentLevel;
        if (level == null) {
            return false;
        }

        int blockY = Mth.floor(y);
        long encoded = BlockPos.asLong(Mth.floor(x), blockY, Mth.floor(z));
        int now = tick;
        Entry entry = CACHE.get(encoded);
        if (entry != null && isFresh(entry, now)) {
            return belowSurface(entry, blockY, y);
        }

        if (Minecraft.getInstance().isSameThread() && directQueries < MAX_DIRECT_QUERIES_PER_TICK) {
            directQueries++;
            Entry measured = measure(level, encoded, now);
            CACHE.put(encoded, measured);
            return belowSurface(measured, blockY, y);
        }

        // The size check comes first so the pending set stays near 512; concurrent callers can
        // pass it together and exceed it slightly.
        if (PENDING.size() < MAX_PENDING && PENDING.add(encoded)) {
            REQUESTS.offer(encoded);
        }

        // Until the queued query runs, answer from the stale entry, or as dry when there is none.
        return entry != null && belowSurface(entry, blockY, y);
    }

    /**
     * For example, a wet entry measured at tick 100 is fresh through tick 112 and a dry one
     * through 140. Requiring now at or after measuredAt treats entries from a later tick, such as
     * after a reset to zero, as stale.
     */
    private static boolean isFresh(Entry entry, int now) {
        int maxAge = entry.waterHeight() > 0.0f ? WET_CACHE_TICKS : DRY_CACHE_TICKS;
        return now - entry.measuredAt() <= maxAge && now >= entry.measuredAt();
    }

    /**
     * The position must be below the fluid height less a 0.015 margin. With height 0.875 in block
     * row 64, y below 64.86 counts as submerged.
     */
    private static boolean belowSurface(Entry entry, int blockY, double y) {
        return entry.waterHeight() > 0.0f && y < blockY + entry.waterHeight() - 0.015D;
    }

    private static Entry measure(ClientLevel level, long encoded, int now) {
        BlockPos position = BlockPos.of(encoded);
        if (level.isOutsideBuildHeight(position) || !level.hasChunkAt(position)) {
            return new Entry(0.0f, now);
        }

        FluidState fluid = level.getFluidState(position);
        if (!fluid.is(FluidTags.WATER)) {
            return new Entry(0.0f, now);
        }

        // Stores the fluid's own height within the block, clamped to [0, 1].
        return new Entry(Mth.clamp(fluid.getHeight(level, position), 0.0f, 1.0f), now);
    }

    /**
     * Also resets the tick to 0, so entries stored before the next tick() are stamped with tick 0.
     */
    public static void clear() {
        currentLevel = null;
        CACHE.clear();
        PENDING.clear();
        REQUESTS.clear();
        cleanupCursor = null;
        directQueries = 0;
        tick = 0;
    }

    private record Entry(float waterHeight, int measuredAt) {
    }
}
