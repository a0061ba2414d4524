/*
 * Runs the vertex shader source built by the Sodium foliage shader through a camera-offset repair.
 * The repaired text is returned when the repair changes it, and the first such repair is logged
 * once.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageShaderPatch;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"net.karto.mc2.mc2_interactivefoliage.gpu.SodiumFoliageShader"},
   remap = false
)
public abstract class InteractiveFoliageSodiumShaderMixin {
   // Shared by all calls, so the info line appears at most once per run, even with concurrent
   // shader builds.
   @Unique
   private static final AtomicBoolean livingwind$reportedCameraRepair = new AtomicBoolean();

   @Inject(
      method = {"vertex(Z)Ljava/lang/String;"},
      at = {@At("RETURN")},
      cancellable = true,
      require = 0,
      remap = false
   )
   private static void livingwind$repairCameraOffset(boolean cutout, CallbackInfoReturnable<String> ci) {
      String original = ci.getReturnValue();
      String repaired = InteractiveFoliageShaderPatch.repairSodiumCameraOffset(original);
      // Reference comparison: the patch signals "no change" by returning the same String instance.
      // Any new instance is treated as repaired, even if its text is equal.
      if (repaired != original) {
         ci.setReturnValue(repaired);
         // compareAndSet succeeds only for the first caller that flips false to true.
         if (livingwind$reportedCameraRepair.compareAndSet(false, true)) {
            LoggerFactory.getLogger("Living Wind / Interactive Foliage")
               .info("Interactive Foliage Sodium camera-offset shader workaround applied.");
         }
      }
   }
}
