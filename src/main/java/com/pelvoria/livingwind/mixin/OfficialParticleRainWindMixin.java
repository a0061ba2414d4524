/*
 * Replaces Particle Rain's per-position wind vector with the one from ParticleWindFilter whenever
 * that filter drives Particle Rain.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"pigcart.particlerain.ParticleRain"},
   remap = false
)
public abstract class OfficialParticleRainWindMixin {
   @Inject(method = "getWind(DDD)Lorg/joml/Vector3f;", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
   private static void livingwind$syncOfficialWeatherWind(double x, double y, double z, CallbackInfoReturnable<Vector3f> cir) {
      // Cancelling at HEAD skips the original wind computation entirely. When the filter is off,
      // the original getWind runs.
      if (ParticleWindFilter.drivesOfficialParticleRain()) {
         cir.setReturnValue(ParticleWindFilter.officialParticleRainWind(x, y, z));
      }
   }
}
