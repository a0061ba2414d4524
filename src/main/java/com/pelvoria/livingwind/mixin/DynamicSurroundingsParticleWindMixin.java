/*
 * Makes both Dynamic Surroundings particle-wind component lookups return zero whenever
 * ParticleWindFilter reports that Living Wind controls particle wind. Each hook runs at method
 * head and cancels with 0.0F; otherwise the original calculation runs unchanged.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Zeroes Dynamic Surroundings' two native particle-wind samples while Living Wind
 * controls particle wind. */
@Pseudo
@Mixin(targets = "org.orecruncher.dsurround.runtime.weather.SceneWind", remap = false)
public abstract class DynamicSurroundingsParticleWindMixin {
    /**
     * With require = 0, loading continues even if the x(DD)F target is not found.
     */
    @Inject(method = "x(DD)F", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void livingwind$suppressDSParticleWindX(final double x, final double z,
            final CallbackInfoReturnable<Float> cir) {
        if (ParticleWindFilter.controlsDynamicSurroundingsParticleWind()) cir.setReturnValue(0.0F);
    }

    @Inject(method = "z(DD)F", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void livingwind$suppressDSParticleWindZ(final double x, final double z,
            final CallbackInfoReturnable<Float> cir) {
        if (ParticleWindFilter.controlsDynamicSurroundingsParticleWind()) cir.setReturnValue(0.0F);
    }
}
