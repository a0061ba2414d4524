/*
 * Feeds three Interactive Foliage renderer values through InteractiveFoliageWindCompat: the
 * weather vector, the rain level used by followRain, and the calm sway amount. The compat can
 * reshape each of them. Unlike the other hooks in this file, the weather and calm hooks are
 * unconditional and always replace the return value.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.InteractiveFoliageWindCompat;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
   targets = {"net.karto.mc2.mc2_interactivefoliage.gpu.GpuFoliageRenderer"},
   remap = false
)
public abstract class InteractiveFoliageWindMixin {
   @Inject(method = "weather()Lorg/joml/Vector4f;", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$weather(CallbackInfoReturnable<Vector4f> ci) {
      // The original vector is passed in, so the compat can modify it or substitute another.
      ci.setReturnValue(InteractiveFoliageWindCompat.adjustWeather(ci.getReturnValue()));
   }

   @Redirect(
      method = {"followRain(Lnet/minecraft/client/Minecraft;)V"},
      at = @At(
   value = "INVOKE",
   target = "Lnet/minecraft/client/multiplayer/ClientLevel;getRainLevel(F)F",
   remap = false
),
      require = 0,
      remap = false
   )
   private static float livingwind$foliageRainShelter(ClientLevel level, float partialTick) {
      // The real rain level is still read from the level first. shelterRainLevel only transforms
      // that value before followRain uses it.
      return InteractiveFoliageWindCompat.shelterRainLevel(level.getRainLevel(partialTick));
   }

   @Inject(method = "calmSway()F", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
   private static void livingwind$calm(CallbackInfoReturnable<Float> ci) {
      // The original calm sway value goes through adjustCalmSway on every call.
      ci.setReturnValue(InteractiveFoliageWindCompat.adjustCalmSway(ci.getReturnValue()));
   }
}
