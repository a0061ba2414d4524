/*
 * Hands every AbstractHorse, including its subclasses, to IcyHorseGliderWindCompat once per tick.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.IcyHorseGliderWindCompat;

import net.minecraft.world.entity.animal.equine.AbstractHorse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(
   value = {AbstractHorse.class},
   priority = 900
)
public abstract class IcyHorseGliderWindMixin {
   // TAIL places the call after the horse's own tick logic, so the compat sees that tick's final
   // state.
   @Inject(method = "tick", at = @At("TAIL"))
   private void livingwind$afterHorseTick(CallbackInfo ci) {
      IcyHorseGliderWindCompat.tick((AbstractHorse)(Object)this);
   }
}
