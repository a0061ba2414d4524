/*
 * Adds LivingWind's smoothing to the sloop model's telltale flag animation, running after the
 * original animation on each call. The target class is optional and the injection is not required,
 * so it does nothing when the ship mod is absent.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.AlekiShipsTelltaleMotion;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.alekiponi.alekiships.client.model.entity.SloopEntityModel",
        remap = false)
public abstract class AlekiShipsTelltaleMixin {
    @Inject(
            method = "animateTelltail(Lcom/alekiponi/alekiships/common/entity/"
                    + "vehicle/SloopEntity;FLnet/minecraft/client/model/geom/"
                    + "ModelPart;[Lnet/minecraft/client/model/geom/ModelPart;I)V",
            at = @At("TAIL"),
            remap = false,
            require = 0)
    private static void livingwind$smoothFlag(@Coerce Object boat,
            float partialTicks, ModelPart flag, ModelPart[] sections,
            int animationTick, CallbackInfo ci) {
        // Running at TAIL lets the smoothing adjust the poses the original code just set; the boat
        // arrives as Object, so no compile-time dependency on the sloop entity exists.
        AlekiShipsTelltaleMotion.smooth(boat, partialTicks,
                flag, sections);
    }
}
