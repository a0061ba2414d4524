/*
 * Scales the argument of the Math.exp call in the High Seas wind vane update while the client wind
 * state reports High Seas wind enabled.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Pseudo
@Mixin(targets = "com.maxenonyme.highseas.client.WindVaneAngle", remap = false)
public abstract class HighSeasWindVaneSmoothingMixin {
   @ModifyArg(method = "update(Lcom/maxenonyme/highseas/block/entity/WindVaneBlockEntity;)F", at = @At(value = "INVOKE", target = "Ljava/lang/Math;exp(D)D", remap = false), index = 0, require = 0, remap = false)
   private static double livingwind$softenHighSeasVane(double exponent) {
      // The factor 0.3 shrinks the exponent. For example, -1.0 becomes -0.3, so exp gives about
      // 0.74 instead of about 0.37.
      return ClientWindState.highSeasWindEnabled() ? exponent * 0.3 : exponent;
   }
}
