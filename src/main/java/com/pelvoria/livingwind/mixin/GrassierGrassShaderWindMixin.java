/*
 * Replaces the wind direction that the short-grass shader uniforms use with the direction from
 * GrassierGrassWindCompat, but only while that compat reports active. The wave-scroll constant is
 * passed through the compat whether or not it is active. Every injection uses require = 0, so a
 * missing target method is skipped and does not fail.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.GrassierGrassWindCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.leonardoinc22.shortgrass.client.render.GrassShaderUniforms", remap = false)
public abstract class GrassierGrassShaderWindMixin {
   /**
    * Rewrites the degree argument of Math.toRadians inside write. For example, direction (x=0,
    * z=1) gives atan2(1, 0) = 90 degrees, so the shader angle matches the compat's vector.
    */
   @ModifyArg(method = "write", at = @At(value = "INVOKE", target = "Ljava/lang/Math;toRadians(D)D"), index = 0, require = 0, remap = false)
   private static double livingwind$direction(double degrees) {
      if (!GrassierGrassWindCompat.active()) {
         return degrees;
      } else {
         return Math.toDegrees(Math.atan2((double)GrassierGrassWindCompat.directionZ(), (double)GrassierGrassWindCompat.directionX()));
      }
   }

   /**
    * Runs at RETURN and overrides the original X component. windZ below follows the same pattern.
    */
   @Inject(method = "windX()F", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$windX(CallbackInfoReturnable<Float> cir) {
      if (GrassierGrassWindCompat.active()) {
         cir.setReturnValue(GrassierGrassWindCompat.directionX());
      }
   }

   @Inject(method = "windZ()F", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$windZ(CallbackInfoReturnable<Float> cir) {
      if (GrassierGrassWindCompat.active()) {
         cir.setReturnValue(GrassierGrassWindCompat.directionZ());
      }
   }

   /**
    * Every 0.005 literal in updateWindAnimation is routed through noiseScrollCoefficient, which
    * gets the original value to scale or keep.
    */
   @ModifyConstant(method = "updateWindAnimation", constant = @Constant(floatValue = 0.005F), require = 0, remap = false)
   private static float livingwind$waveScrollSpeed(float original) {
      return GrassierGrassWindCompat.noiseScrollCoefficient(original);
   }
}
