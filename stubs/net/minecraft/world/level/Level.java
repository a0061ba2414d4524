// Stand-in for Minecraft's Level: keeps block states and block entities, ticks block-entity tickers,
// answers heightmap, sky and biome questions from the blocks placed, and keeps time and weather.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean clientSide;
    private final RegistryAccess registryAccess;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Runnable> tickers = new LinkedHashMap<>();
    /**
     * Seeded with a fixed 42, so every level draws the same numbers each run, where Minecraft's
     * level random is created without a fixed seed.
     */
    private final RandomSource random = RandomSource.create(42L);
    private Holder<Biome> biome;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide,
                    RegistryAccess registryAccess, ResourceKey<Biome> biome) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.clientSide = clientSide;
        this.registryAccess = registryAccess;
        setBiome(biome);
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public abstract List<? extends Player> players();

    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    @Override public boolean isClientSide() { return clientSide; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }

    /** Advances game time and the day clock by one tick, as the game does each tick. */
    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    // Weather
    public float getRainLevel(float partialTick) { return rainLevel; }
    /**
     * Gives the stored levels with no blend from the previous tick by partialTick, unlike
     * Minecraft, which interpolates both.
     */
    public float getThunderLevel(float partialTick) { return thunderLevel * getRainLevel(partialTick); }
    public boolean isRaining() { return getRainLevel(1.0F) > 0.2F; }
    public boolean isThundering() { return dimensionType.hasSkyLight() && !dimensionType.hasCeiling() && getThunderLevel(1.0F) > 0.9F; }
    public boolean canHaveWeather() { return dimensionType.hasSkyLight() && !dimensionType.hasCeiling(); }

    // Biomes: one biome for the whole level, as a single-biome world generates.
    public void setBiome(ResourceKey<Biome> key) {
        biome = registryAccess.lookupOrThrow(Registries.BIOME).get(key).orElseThrow();
    }

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    // Build range and chunks
    public int getMinY() { return dimensionType.minY(); }
    public int getMaxY() { return dimensionType.minY() + dimensionType.height() - 1; }
    public int getHeight() { return dimensionType.height(); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }
    public boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }
    /**
     * Every position and chunk counts as loaded here, where Minecraft answers from the chunks
     * actually loaded.
     */
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }
    public boolean isLoaded(BlockPos pos) { return true; }

    // Blocks
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Positions outside the build range give plain air here, where Minecraft gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        BlockState state = col == null ? null : col.get(pos.getY());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.immutable();
        BlockState old = getBlockState(at);
        if (old == state) return false;
        TreeMap<Integer, BlockState> col = columns.computeIfAbsent(column(at.getX(), at.getZ()), c -> new TreeMap<>());
        if (state.isAir()) col.remove(at.getY()); else col.put(at.getY(), state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity removed = blockEntities.remove(at);
            if (removed != null) removed.setRemoved();
            tickers.remove(at);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(at, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(at, created);
                }
            }
        }
        BlockEntity be = blockEntities.get(at);
        if (be != null) {
            be.setBlockState(state);
            bindTicker(at, state, be);
        }
        // Only UPDATE_NEIGHBORS among the flags is read; Minecraft's setBlock also uses the others
        // for client updates, shape updates and lighting, none of which happen here.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(at, old.getBlock());
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindTicker(BlockPos pos, BlockState state, BlockEntity be) {
        BlockEntityTicker ticker = state.getBlock() instanceof EntityBlock eb ? eb.getTicker(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.getType()) : null;
        if (ticker == null) tickers.remove(pos);
        else tickers.put(pos, () -> ticker.tick(this, pos, getBlockState(pos), be));
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** Runs every block-entity ticker once, as the level does each tick. */
    public void tickBlockEntities() {
        for (Runnable ticker : new ArrayList<>(tickers.values())) ticker.run();
    }

    /** Tells the six neighbours of a position that the block there changed. */
    public void updateNeighborsAt(BlockPos pos, Block from) {
        // Neighbours are told in Direction.values() order, where Minecraft uses west, east, down,
        // up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos neighbor = pos.relative(d);
            getBlockState(neighbor).handleNeighborChanged(this, neighbor, from, pos);
        }
    }

    /** The signal the block at pos sends in the given direction (toward the asking neighbour). */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    /** The strongest signal that reaches pos from its six neighbours. */

    // Heightmaps and sky
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        if (col != null) {
            for (Map.Entry<Integer, BlockState> e : col.descendingMap().entrySet()) {
                if (type.isOpaque().test(e.getValue())) return e.getKey() + 1;
            }
        }
        return getMinY();
    }

    /** Open to the sky when nothing above blocks sky light (air and clear blocks let it through). */
    public boolean canSeeSky(BlockPos pos) {
        // Minecraft decides this from the sky light level at pos; here the blocks at and above pos
        // in its column are scanned instead, so no light is computed.
        if (!dimensionType.hasSkyLight()) return false;
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        if (col == null) return true;
        for (BlockState state : col.tailMap(pos.getY(), true).values()) {
            if (state.canOcclude() || state.is(BlockTags.LEAVES) || !state.getFluidState().isEmpty()) return false;
        }
        return true;
    }

    /** Stand-in only: every non-air block placed in this level, with its position. */
    public void forEachBlock(java.util.function.BiConsumer<BlockPos, BlockState> action) {
        for (Map.Entry<Long, TreeMap<Integer, BlockState>> col : columns.entrySet()) {
            int x = (int) (col.getKey() >> 32), z = (int) (long) col.getKey();
            col.getValue().forEach((y, state) -> action.accept(new BlockPos(x, y, z), state));
        }
    }

    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

    public net.minecraft.world.level.border.WorldBorder getWorldBorder() { return worldBorder; }

    /** True when no block's collision shape overlaps the box. */
    public boolean noCollision(net.minecraft.world.entity.Entity entity, net.minecraft.world.phys.AABB box) {
        // Only block shapes are tested; the entity argument is ignored and neither other entities
        // nor the world border count, unlike Minecraft's noCollision.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            for (net.minecraft.world.phys.AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                if (part.move(pos).intersects(box)) return false;
            }
        }
        return true;
    }

    /** Casts the ray against the collision (or outline) boxes of the blocks it passes; the nearest hit wins. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext context) {
        net.minecraft.world.phys.Vec3 from = context.getFrom(), to = context.getTo(), d = to.subtract(from);
        double best = Double.MAX_VALUE;
        BlockPos hit = null;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z)),
                BlockPos.containing(Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z)))) {
            BlockState state = getBlockState(pos);
            net.minecraft.world.phys.shapes.VoxelShape shape = context.block() == ClipContext.Block.COLLIDER
                    ? state.getCollisionShape(this, pos, context.collisionContext()) : state.getShape(this, pos, context.collisionContext());
            for (net.minecraft.world.phys.AABB b : shape.toAabbs()) {
                b = b.move(pos);
                double enter = 0.0, exit = 1.0;
                double[][] slabs = {{from.x, d.x, b.minX, b.maxX}, {from.y, d.y, b.minY, b.maxY}, {from.z, d.z, b.minZ, b.maxZ}};
                for (double[] s : slabs) {
                    if (s[1] == 0.0) {
                        if (s[0] < s[2] || s[0] > s[3]) exit = -1.0;
                    } else {
                        double t0 = (s[2] - s[0]) / s[1], t1 = (s[3] - s[0]) / s[1];
                        enter = Math.max(enter, Math.min(t0, t1));
                        exit = Math.min(exit, Math.max(t0, t1));
                    }
                }
                if (enter <= exit && enter < best) {
                    best = enter;
                    hit = pos.immutable();
                }
            }
        }
        return hit == null ? new net.minecraft.world.phys.BlockHitResult(to, BlockPos.containing(to.x, to.y, to.z), true)
                : new net.minecraft.world.phys.BlockHitResult(from.add(d.scale(best)), hit, false);
    }
}
