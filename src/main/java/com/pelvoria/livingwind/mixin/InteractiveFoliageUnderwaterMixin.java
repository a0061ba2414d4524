/*
 * Forces a foliage sway anchor's wind exposure to zero when InteractiveFoliageWindCompat excludes
 * its block state as submerged foliage.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageWindCompat;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"net.karto.mc2.mc2_interactivefoliage.gpu.GpuFoliageRenderer$SwayAnchor"},
   remap = false
)
public abstract class InteractiveFoliageUnderwaterMixin {
   // The anchor's own block state, read from the target instance. It is the only input to the
   // exclusion check.
   @Shadow(remap = false)
   private BlockState state;

   @Inject(method = "exposureAt(FFF)F", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private void livingwind$ignoreWindForSubmergedFoliage(float x, float y, float z, CallbackInfoReturnable<Float> cir) {
      if (InteractiveFoliageWindCompat.excludeSubmergedFoliage(this.state)) {
         // Zero replaces whatever exposure exposureAt computed for this position. Otherwise the
         // original value is returned.
         cir.setReturnValue(0.0F);
      }
   }
}
