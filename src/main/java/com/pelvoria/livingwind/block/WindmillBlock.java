/*
 * Windmill block with a flag for a redstone variant, which adds a base plate, acts as a signal
 * source and gets a server ticker. On that ticker, each windmill samples the wind on its own
 * staggered ten-tick phase. It scales the wind by a local shelter factor and converts the result
 * into a 0-15 POWER level and a 0-4 STAGE. The state is only rewritten when either value changes.
 * Only the redstone variant emits POWER, and only sideways.
 */
package com.pelvoria.livingwind.block;

import com.pelvoria.livingwind.api.WindApi;
import com.pelvoria.livingwind.block.entity.WindmillBlockEntity;
import com.pelvoria.livingwind.compat.InstrumentSpatialContext;
import com.pelvoria.livingwind.registry.ModBlockEntities;
import com.pelvoria.livingwind.wind.GameplayShelter;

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

public final class WindmillBlock extends Block implements EntityBlock {
    public static final IntegerProperty POWER = IntegerProperty.create("power", 0, 15);
    /**
     * Strength band from stageForStrength, 0 being calm and 4 being strength of 1.5 or more.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 4);
    private static final VoxelShape SHAPE = Shapes.or(
            box(3.0D, 0.0D, 3.0D, 13.0D, 6.0D, 13.0D),
            box(5.0D, 6.0D, 5.0D, 11.0D, 21.0D, 11.0D));
    private static final VoxelShape REDSTONE_SHAPE = Shapes.or(
            box(0.0D, 0.0D, 0.0D, 16.0D, 2.0D, 16.0D), box(3.0D, 2.0D, 3.0D, 13.0D, 6.0D, 13.0D),
            box(5.0D, 6.0D, 5.0D, 11.0D, 21.0D, 11.0D));
    /**
     * Chooses the variant: it controls shape, signal output, connections and whether a ticker
     * exists.
     */
    private final boolean redstone;

    public WindmillBlock(BlockBehaviour.Properties properties, boolean redstone) {
        super(properties);
        this.redstone = redstone;
        registerDefaultState(stateDefinition.any().setValue(POWER, 0).setValue(STAGE, 0));
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER, STAGE);
    }

    @Override public RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Nullable @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WindmillBlockEntity(pos, state);
    }

    @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return redstone ? REDSTONE_SHAPE : SHAPE;
    }
    @Override public boolean isSignalSource(BlockState state) { return redstone; }
    @Override public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return redstone && direction.getAxis().isHorizontal() ? state.getValue(POWER) : 0;
    }
    @Override public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return redstone && direction != null && direction.getAxis().isHorizontal();
    }

    @Nullable
    @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The plain variant and the client side get no ticker, so neither updates POWER or STAGE
        // here.
        if (!redstone || level.isClientSide() || type != ModBlockEntities.WINDMILL.get()) return null;
        return (world, blockPos, blockState, be) -> { if (be instanceof WindmillBlockEntity) tickRedstone(world, blockPos, blockState); };
    }

    private static void tickRedstone(Level world, BlockPos pos, BlockState state) {
        if (!(world instanceof ServerLevel level)) return;
        // Adding the position hash spreads windmills across the ten tick phases. floorMod keeps
        // the remainder non-negative when the hash is negative.
        if (Math.floorMod(level.getGameTime() + pos.hashCode(), 10L) != 0L) return;
        BlockPos actualPosition = InstrumentSpatialContext.at(level, pos, 0F).worldPosition();
        float strength = WindApi.getAt(level, actualPosition).strength() * shelter(level, actualPosition);
        // Strength 2.0 or more saturates at 15. For example, strength 0.9 under open sky gives
        // 0.45*15=6.75, which rounds to 7.
        float raw = Mth.clamp(strength / 2.0F, 0.0F, 1.0F) * 15.0F;
        int oldPower = state.getValue(POWER);
        int newPower = Mth.clamp(Math.round(raw), 0, 15);
        // A change needs raw to move at least 0.62 from the old level, which stops flicker near a
        // rounding boundary. With the old level at 6, raw 6.55 rounds to 7 but lies only 0.55
        // away, so the level stays at 6.
        if (newPower != oldPower && Math.abs(raw - oldPower) < 0.62F) newPower = oldPower;
        int newStage = stageForStrength(strength);
        // Skips the state write entirely when neither property changed.
        if (newPower == oldPower && newStage == state.getValue(STAGE)) return;
        BlockState nextState = state.setValue(POWER, newPower).setValue(STAGE, newStage);
        level.setBlock(pos, nextState, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        // Extra neighbour updates happen only on power changes; a stage-only change relies on the
        // setBlock flags alone.
        if (newPower != oldPower) for (Direction dir : Direction.Plane.HORIZONTAL) level.updateNeighborsAt(pos.relative(dir), state.getBlock());
    }

    /**
     * Maps strength onto the bands 0.1, 0.5, 1.0 and 1.5. For example, 0.75 gives stage 2, and a
     * negative value gives 0.
     */
    public static int stageForStrength(float strength) {
        if (strength < 0.1F) return 0;
        if (strength < 0.5F) return 1;
        if (strength < 1.0F) return 2;
        if (strength < 1.5F) return 3;
        return 4;
    }

    /**
     * Uses the same three-cell sideways scan as the wind vane, but three or more open directions
     * give 0.6 rather than 0.55. The factor here multiplies strength directly, so full enclosure
     * gives zero power and stage 0.
     */
    private static float shelter(ServerLevel level, BlockPos pos) {
        BlockPos center = pos.above(1);
        if (GameplayShelter.openSky(level, center)) return 1.0F;
        int exposed = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int distance = 1; distance <= 3; distance++) {
                BlockPos candidate = center.relative(dir, distance);
                if (!level.hasChunkAt(candidate) || !level.getBlockState(candidate).getCollisionShape(level, candidate).isEmpty()) break;
                if (GameplayShelter.openSky(level, candidate)) { exposed++; break; }
            }
        }
        return exposed >= 3 ? 0.6F : (exposed > 0 ? 0.25F : 0.0F);
    }
}
