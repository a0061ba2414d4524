/*
 * Turns Living Wind's server wind into a sway angle for hanging signs, replacing the angle the
 * caller passes in. Wind strength at the sign is scaled by config and shelter, projected onto the
 * sign's facing, shaped by a per-position gust wave and clamped.
 */
package com.pelvoria.livingwind.client.compat;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.WindShelter;
import com.pelvoria.livingwind.config.ClientWindConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;

public final class SwingingSignsWindCompat {
    private SwingingSignsWindCompat() {}

    public static float ambientSway(float original, BlockPos pos, BlockState state, float partialTick) {
        if (!ClientWindConfig.SWINGING_SIGNS_COMPAT.get() || !ClientWindState.hasServerState()) return original;
        Minecraft mc = Minecraft.getInstance();
        if (pos == null || state == null || mc.level == null) return original;

        double strength = ClientWindState.strengthAt(pos.getX(), pos.getY(), pos.getZ())
                * ClientWindConfig.SWINGING_SIGNS_WIND_MULTIPLIER.get();
        // Non-finite or near-zero wind returns 0 rather than the original value, so the sign hangs
        // still instead of keeping its own sway.
        if (!Double.isFinite(strength) || strength <= 0.0001) return 0.0F;

        // Sheltered signs swing less.
        strength *= WindShelter.exposureForStaticAnimation(pos);
        strength = Mth.clamp(strength, 0.0, 2.5);
        if (strength < 0.0001) return 0.0F;

        float signRotationDegrees;
        // Only ceiling and wall hanging signs have a rotation to compare against; any other block
        // keeps the original angle.
        if (state.getBlock() instanceof CeilingHangingSignBlock) {
            signRotationDegrees = RotationSegment.convertToDegrees(
                    state.getValue(CeilingHangingSignBlock.ROTATION));
        } else if (state.getBlock() instanceof WallHangingSignBlock) {
            signRotationDegrees = state.getValue(WallHangingSignBlock.FACING).toYRot();
        } else {
            return original;
        }

        // Cosine of the angle between wind and sign: equal directions give 1, opposite ones give
        // -1 and flip the swing, and a 90° difference gives about 0, which returns 0.
        double alignment = Math.cos(Math.toRadians(ClientWindState.directionDegrees() - signRotationDegrees));
        if (Math.abs(alignment) < 1.0E-5) return 0.0F;

        // Per-position phase plus two sine waves give an uneven flutter; the angle is limited to ±0.32 rad.
        double time = mc.level.getGameTime() + partialTick;
        double phase = (pos.asLong() * 0.00000019) % (Math.PI * 2.0);
        double gust = 0.69 + 0.23 * Math.sin(time * 0.065 + phase)
                + 0.08 * Math.sin(time * 0.13 + phase * 0.70);
        double targetRadians = alignment * strength * 0.130 * gust;
        targetRadians = Mth.clamp(targetRadians, -0.32, 0.32);

        // Example: strength 2.5, alignment 1 and a peak gust of 1.0 give 0.325, clamped to 0.32,
        // so the result is 0.96.
        return 3.0F * (float) targetRadians;
    }
}
