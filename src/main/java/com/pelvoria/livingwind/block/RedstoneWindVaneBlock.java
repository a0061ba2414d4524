/*
 * Turns the wind at the vane's position into one of eight 45-degree sectors and emits a full
 * redstone signal on the horizontal sides chosen for that sector. A server-side ticker samples the
 * wind every ten game ticks. It skips the sample if the wind is near calm or the spot above the
 * vane is fully enclosed. It then rotates the DIRECTION state using a dead band and notifies
 * neighbours so wires re-read the new side signals.
 */
package com.pelvoria.livingwind.block;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.block.entity.WindVaneBlockEntity;
import com.pelvoria.livingwind.compat.InstrumentSpatialContext;
import com.pelvoria.livingwind.registry.ModBlockEntities;
import com.pelvoria.livingwind.wind.GameplayShelter;
import com.pelvoria.livingwind.wind.WindSnapshot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class RedstoneWindVaneBlock extends Block implements EntityBlock {
    /**
     * Sector index of the local wind bearing, where value n covers n*45 degrees plus or minus
     * 22.5.
     */
    public static final IntegerProperty DIRECTION = IntegerProperty.create("direction", 0, 7);
    /**
     * A full-width base slab two pixels high plus a two-by-two central post reaching the top of
     * the block.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            box(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D),
            box(7.0D, 2.0D, 7.0D, 9.0D, 16.0D, 9.0D));

    public RedstoneWindVaneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(DIRECTION, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(DIRECTION);
    }

    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WindVaneBlockEntity(pos, state);
    }
    @Override public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) { return SHAPE; }
    @Override public boolean isSignalSource(BlockState state) { return true; }

    /**
     * The sector picks a side mask, and the queried direction is flipped before it is matched
     * against the mask bits. Even sectors power one side and odd sectors power two adjacent sides.
     * For example, sector 1 gives mask 0b1100, so only south and west answer 15. Vertical queries
     * map to bit 0 and always give 0.
     */
    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        // Side bits: 1 = north, 2 = east, 4 = south, 8 = west
        int mask = switch (state.getValue(DIRECTION)) {
            case 0 -> 0b0100;
            case 1 -> 0b1100;
            case 2 -> 0b1000;
            case 3 -> 0b1001;
            case 4 -> 0b0001;
            case 5 -> 0b0011;
            case 6 -> 0b0010;
            default -> 0b0110;
        };
        int bit = switch (dir.getOpposite()) {
            case NORTH -> 0b0001;
            case EAST -> 0b0010;
            case SOUTH -> 0b0100;
            case WEST -> 0b1000;
            default -> 0;
        };
        return (mask & bit) != 0 ? 15 : 0;
    }

    /**
     * A null direction, up or down gets no connection, matching getSignal, which only emits
     * sideways.
     */
    @Override public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return direction != null && direction.getAxis().isHorizontal();
    }

    @Nullable
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks, and only for the wind vane block entity type; the client follows
        // the synced state.
        return !level.isClientSide() && type == ModBlockEntities.WIND_VANE.get()
                ? (world, pos, blockState, be) -> { if (be instanceof WindVaneBlockEntity vane) serverTick(world, pos, blockState, vane); }
                : null;
    }

    private static void serverTick(Level world, BlockPos pos, BlockState state, WindVaneBlockEntity vane) {
        if (!(world instanceof ServerLevel level) || !(state.getBlock() instanceof RedstoneWindVaneBlock)) return;
        // Samples once every ten game ticks, on those where the game time divides evenly by 10.
        if (level.getGameTime() % 10L != 0L) return;
        InstrumentSpatialContext.Frame frame = InstrumentSpatialContext.at(level, pos, 0F);
        WindSnapshot wind = WindApi.getAt(level, frame.worldPosition());
        // Near-calm wind or a fully enclosed spot leaves the vane where it is, so it does not spin
        // on noise.
        if (wind.strength() <= 0.025F || shelterExposure(level, frame.worldPosition()) <= 0.05F) return;
        float bearing = frame.localBearing(wind.directionDegrees());
        int old = state.getValue(DIRECTION);
        // Adding 22.5 centres the sectors on multiples of 45, and the mask with 7 wraps the
        // result. Bearing 350 gives floor(372.5/45)=8, which becomes 0. Bearing -30 gives
        // floor(-7.5/45)=-1, which becomes 7.
        int next = Mth.floor((bearing + 22.5F) / 45.0F) & 7;
        if (next == old) return;
        float oldBearing = old * 45.0F;
        // Sets a dead band: the bearing must be more than 26.5 degrees from the old sector's
        // centre, which is 4 degrees past its edge. From sector 0, a bearing of 24 maps to sector
        // 1 but is only 24 degrees off, so the vane stays put.
        if (Math.abs(Mth.wrapDegrees(bearing - oldBearing)) <= 26.5F) return;
        world.setBlock(pos, state.setValue(DIRECTION, next), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        // Also notifies the blocks around each side neighbour, so anything fed through those
        // neighbours sees the changed side signals.
        for (Direction side : Direction.Plane.HORIZONTAL) world.updateNeighborsAt(pos.relative(side), state.getBlock());
    }

    /**
     * Returns 1.0 if the cell above has open sky. Otherwise it walks up to three cells in each
     * horizontal direction, stopping at unloaded chunks or solid collision. A direction counts
     * once when it reaches an open-sky cell. Three or four such directions give 0.55, one or two
     * give 0.25, and none gives 0. Here the result is only compared with 0.05, so only zero
     * exposure blocks turning.
     */
    private static float shelterExposure(ServerLevel level, BlockPos pos) {
        BlockPos center = pos.above();
        if (GameplayShelter.openSky(level, center)) return 1.0F;
        int exposed = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            boolean clear = true;
            for (int step = 1; step <= 3; step++) {
                BlockPos check = center.relative(direction, step);
                if (!level.hasChunkAt(check)) { clear = false; break; }
                BlockState state = level.getBlockState(check);
                if (!state.getCollisionShape(level, check).isEmpty()) { clear = false; break; }
                if (GameplayShelter.openSky(level, check)) { exposed++; break; }
            }
        }
        return exposed >= 3 ? 0.55F : (exposed >= 1 ? 0.25F : 0.0F);
    }
}
