/*
 * Lets HighSeasWindBridge supply the wind sample for a level position before the High Seas wind
 * manager computes its own. The return type is Object, so no compile-time dependency on the
 * WindSample class is needed.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.HighSeasWindBridge;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.maxenonyme.highseas.wind.WindManager", remap = false)
public abstract class HighSeasWindManagerMixin {
   @Inject(method = "getWind(Lnet/minecraft/world/level/Level;DDD)Lcom/maxenonyme/highseas/wind/WindSample;", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
   private static void livingwind$highSeasSample(Level level, double x, double y, double z, CallbackInfoReturnable<Object> cir) {
      Object sample = HighSeasWindBridge.override(level, x, y, z);
      // A null from the bridge means no override, and the original getWind runs unchanged.
      // Otherwise the method is cancelled at HEAD with the bridge's sample.
      if (sample != null) {
         cir.setReturnValue(sample);
      }
   }
}
