/*
 * Decides whether a block position counts as open to the wind. In skylit levels without a ceiling,
 * openSky combines the vanilla sky and heightmap test with ShelterRules overrides by scanning the
 * column above. In the Nether, End, skyless or ceiling levels, entityExposed uses the heightmap or
 * a short local roof-and-sides check instead. Results are cached per level and position for under
 * ten game ticks in two weak-keyed maps, each locked on its own map. The client and the server
 * each read their own rule set.
 */
package com.pelvoria.livingwind.wind;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GameplayShelter {
    private GameplayShelter() {
    }

    /**
     * Result of one check and the game tick it was made on.
     */
    private record Entry(long tick, boolean open) {
    }

    private static final class Cache {
        /**
         * The rule map the cached values were computed under, compared by identity so a newly
         * built rule map empties the cache.
         */
        private Map<?, ?> rules;
        private final Map<Long, Entry> values = new HashMap<>();
    }

    private static final Map<Level, Cache> CACHES = new WeakHashMap<>();
    private static final Map<Level, Cache> ENTITY_CACHES = new WeakHashMap<>();

    /**
     * True for levels where the sky test is not used: the Nether, the End, and any level without
     * skylight or with a ceiling.
     */
    public static boolean usesDimensionShelter(Level level) {
        return level.dimension() == Level.NETHER
                || level.dimension() == Level.END
                || !level.dimensionType().hasSkyLight()
                || level.dimensionType().hasCeiling();
    }

    /**
     * Positions outside build height or in unloaded chunks count as sheltered here. The Nether and
     * ceiling levels use localOpen; other levels that reach this point, such as a skylit End, use
     * the heightmap and, when rules exist, scan.
     */
    public static boolean entityExposed(Level level, BlockPos pos) {
        if (!usesDimensionShelter(level)) return openSky(level, pos);
        if (level.isOutsideBuildHeight(pos)) return false;
        if (!level.hasChunkAt(pos)) return false;

        boolean disconnectedCeiling = level.dimension() == Level.NETHER
                || level.dimensionType().hasCeiling();
        boolean vanillaOpen = !disconnectedCeiling
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
        Map<Identifier, ShelterRules.Mode> rules = level.isClientSide()
                ? ShelterRules.clientRules()
                : ShelterRules.serverRules();
        // With no rules and no disconnected ceiling, the heightmap result is returned directly and
        // nothing is cached.
        if (!disconnectedCeiling && rules.isEmpty()) return vanillaOpen;

        synchronized (ENTITY_CACHES) {
            Cache cache = ENTITY_CACHES.computeIfAbsent(level, ignored -> new Cache());
            // Reset when the rule set changes or the cache grows too large.
            if (cache.rules != rules || cache.values.size() >= 4096) {
                cache.values.clear();
                cache.rules = rules;
            }

            long tick = level.getGameTime();
            long key = pos.asLong();
            Entry cached = cache.values.get(key);
            // A cached entry is reused for ten ticks, and it is recomputed if game time is earlier
            // than its tick.
            if (cached != null && tick >= cached.tick() && tick - cached.tick() < 10L) {
                return cached.open();
            }

            boolean open = disconnectedCeiling
                    ? localOpen(level, pos, rules)
                    : scan(level, pos, rules, vanillaOpen);
            cache.values.put(key, new Entry(tick, open));
            return open;
        }
    }

    /**
     * Looks up to eight blocks above, starting at pos itself. If no block there blocks, or the
     * build limit is reached, the spot counts as open.
     */
    private static boolean localOpen(
            Level level,
            BlockPos pos,
            Map<Identifier, ShelterRules.Mode> rules
    ) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        boolean connectedRoof = false;
        for (int y = 0; y <= 8; y++) {
            cursor.set(pos.getX(), pos.getY() + y, pos.getZ());
            if (level.isOutsideBuildHeight(cursor)) return true;
            if (blocks(level, cursor, rules)) {
                connectedRoof = true;
                break;
            }
        }
        if (!connectedRoof) return true;

        // Under a roof, count as exposed if any horizontal direction is clear for six blocks.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            cursor.set(pos);
            boolean clear = true;
            for (int distance = 1; distance <= 6; distance++) {
                cursor.move(direction);
                if (!level.hasChunkAt(cursor)
                        || level.isOutsideBuildHeight(cursor)
                        || blocks(level, cursor, rules)) {
                    clear = false;
                    break;
                }
            }
            if (clear) return true;
        }
        return false;
    }

    /**
     * A ShelterRules mode wins when present; otherwise any block with collision, occlusion or a
     * fluid blocks.
     */
    private static boolean blocks(
            Level level,
            BlockPos pos,
            Map<Identifier, ShelterRules.Mode> rules
    ) {
        BlockState state = level.getBlockState(pos);
        ShelterRules.Mode rule = ShelterRules.mode(rules, state);
        if (rule != null) return rule == ShelterRules.Mode.BLOCKING;
        return !state.getCollisionShape(level, pos).isEmpty()
                || state.canOcclude()
                || !state.getFluidState().isEmpty();
    }

    /**
     * Vanilla openness needs both canSeeSky and a motion-blocking height at or below pos. Without
     * rules, or with the chunk unloaded, that result is returned uncached.
     */
    public static boolean openSky(Level level, BlockPos pos) {
        boolean vanillaOpen = level.canSeeSky(pos)
                && level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
        Map<Identifier, ShelterRules.Mode> rules = level.isClientSide()
                ? ShelterRules.clientRules()
                : ShelterRules.serverRules();
        if (rules.isEmpty() || !level.hasChunkAt(pos)) return vanillaOpen;

        synchronized (CACHES) {
            Cache cache = CACHES.computeIfAbsent(level, ignored -> new Cache());
            if (cache.rules != rules || cache.values.size() >= 4096) {
                cache.values.clear();
                cache.rules = rules;
            }

            long tick = level.getGameTime();
            long key = pos.asLong();
            Entry cached = cache.values.get(key);
            if (cached != null && tick >= cached.tick() && tick - cached.tick() < 10L) {
                return cached.open();
            }

            boolean open = scan(level, pos, rules, vanillaOpen);
            cache.values.put(key, new Entry(tick, open));
            return open;
        }
    }

    /**
     * Walks the column from pos up to the world-surface height. A BLOCKING rule anywhere shelters
     * the spot even when the vanilla test said open. Otherwise the spot is open if the vanilla
     * test says so, or if permeable-ruled blocks were seen and no normally blocking ones.
     * Positions more than 128 blocks below the surface skip the walk and return vanillaOpen.
     */
    private static boolean scan(
            Level level,
            BlockPos pos,
            Map<Identifier, ShelterRules.Mode> rules,
            boolean vanillaOpen
    ) {
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        if (top - pos.getY() > 128) return vanillaOpen;

        boolean permeable = false;
        boolean normallyBlocking = false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.getY(); y < top; y++) {
            cursor.set(pos.getX(), y, pos.getZ());
            BlockState state = level.getBlockState(cursor);
            ShelterRules.Mode rule = ShelterRules.mode(rules, state);
            if (rule == ShelterRules.Mode.BLOCKING) return false;
            if (rule == ShelterRules.Mode.PERMEABLE) {
                permeable = true;
            } else if (!state.getCollisionShape(level, cursor).isEmpty()
                    || state.canOcclude()
                    || !state.getFluidState().isEmpty()) {
                normallyBlocking = true;
            }
        }

        return vanillaOpen || permeable && !normallyBlocking;
    }
}
