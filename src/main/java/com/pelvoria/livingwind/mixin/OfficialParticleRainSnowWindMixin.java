/*
 * Raises Particle Rain's wind multiplier for snow to a floor while ParticleWindFilter drives
 * Particle Rain, so snow drifts visibly.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"pigcart.particlerain.WindManager"},
   remap = false
)
public abstract class OfficialParticleRainSnowWindMixin {
   @Inject(method = "windMultiplier", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$boostSnowWind(ClientLevel level, @Coerce Object settings, CallbackInfoReturnable<Float> cir) {
      // Settings are typed Object, so the instanceof pattern doubles as a cast through the data
      // accessor. Only the id "snow" qualifies.
      if (ParticleWindFilter.drivesOfficialParticleRain()
         && settings instanceof OfficialParticleRainDataAccess data
         && "snow".equals(data.livingwind$getWeatherParticleId())) {
         float original = cir.getReturnValue();
         // A multiplier of zero or less is kept, so snow with no wind stays windless.
         if (original <= 0.0F) {
            return;
         }

         // The floor is 0.45 when the level is thundering and 0.25 otherwise. For example, 0.1
         // becomes 0.25, while 0.6 stays 0.6.
         float minimum = level != null && level.isThundering() ? 0.45F : 0.25F;
         cir.setReturnValue(Math.max(original, minimum));
      }
   }
}
