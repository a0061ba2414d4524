/*
 * Patches the GLSL source text that two Interactive Foliage shader classes return from read. The
 * sway include is rewritten through InteractiveFoliageWindCompat, and every other path is returned
 * as read.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageWindCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"net.karto.mc2.mc2_interactivefoliage.gpu.TerrainFoliageShader", "net.karto.mc2.mc2_interactivefoliage.gpu.SodiumFoliageShader"},
   remap = false
)
public abstract class InteractiveFoliageIncludeReaderMixin {
   @Inject(method = "read(Ljava/lang/String;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$patchInclude(String path, CallbackInfoReturnable<String> ci) {
      // The comparison is an exact string match on the path, so a differently spelled path is left
      // unpatched. A null path simply fails the check.
      if ("mc2_interactivefoliage:shaders/include/sway.glsl".equals(path)) {
         ci.setReturnValue(InteractiveFoliageWindCompat.patchSway(ci.getReturnValue()));
      }
   }
}
