/*
 * After the Swinging Lanterns renderer computes wind exposure, this mixin hands the level, block
 * position and returned object to SwingingLanternsWindCompat.apply.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.SwingingLanternsWindCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.rilith.swinginglanterns.client.render.SwingingLanternRenderer", remap = false)
public abstract class FabricSwingingLanternsWindMixin {
    /**
     * Injecting at RETURN runs the handler after every return point, once the result exists. With
     * require = 0, a missing method is tolerated.
     */
    @Inject(
            method = "updateWindExposure",
            at = @At("RETURN"),
            require = 0,
            remap = false
    )
    private static void livingwind$replaceLanternWind(
            Level level,
            BlockPos pos,
            long gameTime,
            double renderTime,
            float smoothing,
            float rain,
            float thunder,
            CallbackInfoReturnable<Object> cir
    ) {
        // setReturnValue is never called, so the caller still receives the same object the method
        // returned.
        SwingingLanternsWindCompat.apply(level, pos, cir.getReturnValue());
    }
}
