/*
 * Computes a signed horizontal push for hanging signs and a wall lantern class from another mod,
 * for the client's current level. windImpulse first finds the horizontal axis the block hangs
 * along from its block state. It then samples wind strength and shelter exposure at the block
 * centre and projects the wind direction across that axis through AmendmentsWindMath. A time- and
 * position-based flutter phase goes into the final impulse.
 */
package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.RotationSegment;

public final class AmendmentsWindCompat {
    /**
     * Matching on the class name string lets this lantern be recognised without linking against
     * its class.
     */
    private static final String WALL_LANTERN_CLASS =
            "net.mehvahdjukaar.amendments.common.block.WallLanternBlock";

    private AmendmentsWindCompat() {
    }

    public static double windImpulse(Level level, BlockPos pos, BlockState state) {
        // Returns zero when the compat is off, no server wind state has arrived, any argument is
        // null, the level is not the client's current level, or the block holds fluid.
        if (!ClientWindConfig.AMENDMENTS_WIND_COMPAT.get()
                || !ClientWindState.hasServerState()
                || level == null
                || pos == null
                || state == null
                || level != Minecraft.getInstance().level
                || !level.getFluidState(pos).isEmpty()) {
            return 0.0;
        }

        final double axisX;
        final double axisZ;
        if (state.getBlock() instanceof WallHangingSignBlock) {
            // Turning the facing clockwise gives the direction along the sign board, so the
            // projection later measures wind blowing through the board's face.
            Direction direction = state.getValue(WallHangingSignBlock.FACING).getClockWise();
            axisX = direction.getStepX();
            axisZ = direction.getStepZ();
        } else if (state.getBlock() instanceof CeilingHangingSignBlock) {
            // Rotation segments convert to degrees and are offset by 90 before sin/cos. For
            // example, segment 0 gives 90°, so the axis is about (1, 0).
            double radians = Math.toRadians(90.0F
                    + RotationSegment.convertToDegrees(state.getValue(CeilingHangingSignBlock.ROTATION)));
            axisX = Math.sin(radians);
            axisZ = Math.cos(radians);
        } else if (WALL_LANTERN_CLASS.equals(state.getBlock().getClass().getName())
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            Direction direction = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            axisX = direction.getStepX();
            axisZ = direction.getStepZ();
        } else {
            return 0.0;
        }

        // Strength is sampled at the block centre, hence the 0.5 offsets.
        double wind = ClientWindState.strengthAt(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Near-zero wind or exposure skips the projection work entirely.
        if (wind <= 0.0001) {
            return 0.0;
        }
        double exposure = WindShelter.exposureForStaticAnimation(pos);
        if (exposure <= 0.0001) {
            return 0.0;
        }

        float degrees = ClientWindState.directionDegrees();
        // A unit-strength wind vector is used so the projection depends only on direction.
        // Strength is applied separately in impulse.
        double projection = AmendmentsWindMath.projection(
                WindMath.windX(1.0F, degrees),
                WindMath.windZ(1.0F, degrees),
                axisX,
                axisZ);
        // The phase advances 0.17 radians per game tick, and the position terms offset
        // neighbouring blocks so they do not flutter in step.
        double flutter = level.getGameTime() * 0.17
                + pos.getX() * 0.69
                + pos.getY() * 0.22
                + pos.getZ() * 0.45;
        return AmendmentsWindMath.impulse(
                wind,
                ClientWindConfig.AMENDMENTS_WIND_MULTIPLIER.get(),
                exposure,
                projection,
                flutter);
    }
}
