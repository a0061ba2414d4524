/*
 * Reads the id string of a Particle Rain weather-particle setting, used to recognise snow.
 */
package com.pelvoria.livingwind.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(
   targets = {"pigcart.particlerain.config.ParticleData"},
   remap = false
)
public interface OfficialParticleRainDataAccess {
   @Accessor(
      value = "id",
      remap = false
   )
   String livingwind$getWeatherParticleId();
}
