/*
 * Bends a bell's idle swing toward the wind by rewriting the angle that animateIdle returns. The
 * wind direction is split into x and z parts, which are projected onto the bell's swing axis and
 * passed with the original angle to bellIdle. A smoother kept per position and object type is fed
 * the original angle and then the wind-bent angle, and its smoothed x replaces the return value.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.compat.FwaAnimationAccess;
import com.pelvoria.livingwind.client.compat.FwaWindMotion;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BellAttachType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "fr.madu59.fwa.anims.BellAnimation", remap = false)
public abstract class FwaBellMixin {
    @Shadow(remap = false)
    @Final
    private Direction facing;

    @Shadow(remap = false)
    @Final
    private BellAttachType attachment;

    /**
     * With require = 0, a missing method skips the injection instead of failing, so the bell keeps
     * its own motion.
     */
    @Inject(method = "animateIdle(F)F", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void livingwind$applyBellWind(float time, CallbackInfoReturnable<Float> cir) {
        BlockPos pos = ((FwaAnimationAccess) this).livingwind$getPosition();
        float wx = WindMath.windX(1.0F, ClientWindState.directionDegrees());
        float wz = WindMath.windZ(1.0F, ClientWindState.directionDegrees());
        // Wall bells swing on a different axis than bells with other attachments, so each facing
        // picks its own component and sign; for example, a wall bell facing NORTH uses -wx.
        boolean wall = attachment == BellAttachType.SINGLE_WALL;
        // Project the wind direction onto the bell's swing axis, which depends on facing and attachment
        float projection = switch (facing) {
            case NORTH -> wall ? -wx : wz;
            case SOUTH -> wall ? wx : -wz;
            case EAST -> wall ? -wz : wx;
            case WEST -> wall ? wz : -wx;
            // UP and DOWN give a projection of zero.
            default -> 0.0F;
        };
        FwaWindMotion.Smoother smoother = FwaWindMotion.smootherFor(pos, FwaWindMotion.ObjectType.BELL);
        // The smoother receives the unmodified angle before bellIdle and update use it.
        smoother.begin(new FwaWindMotion.Angles(cir.getReturnValueF(), 0.0F, 0.0F));
        float modified = FwaWindMotion.bellIdle(pos, cir.getReturnValueF(), projection, smoother);
        cir.setReturnValue(smoother.update(new FwaWindMotion.Angles(modified, 0.0F, 0.0F)).x());
    }
}
