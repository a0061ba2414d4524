/*
 * Attaches a wind sample from the iron chime's block entity to its render state when
 * extractRenderState returns, for the iron model mixin to use in setupAnim. Because of @Pseudo and
 * require = 0, the mixin is skipped when the renderer or signature does not match.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;
import com.pelvoria.livingwind.client.compat.ChimesWindState;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Chimes 26 iron chime extraction. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.client.renderer.IronBERenderer", remap = false)
public abstract class Chimes26IronExtractMixin {
    @Inject(
            method = "extractRenderState(Lcom/cicada/chimes/block/entity/WindChimeBE;Lcom/cicada/chimes/client/renderer/state/WindChimeRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void livingwind$capture(@Coerce Object be, @Coerce Object state, float tick, Vec3 cameraPos, @Coerce Object crumblingOverlay, CallbackInfo ignored) {
        // Only states implementing ChimesWindState receive the sample.
        if (state instanceof ChimesWindState access) {
            // The coerced block entity is cast to BlockEntity for sampling.
            access.livingwind$setWindSample(ChimesWindMotion.sample((BlockEntity) be));
        }
    }
}
