/*
 * Redirects the ship mod's static client wind getters to SmallShipsWindBridge. Each getter is
 * intercepted at its head: when the bridge supplies a wind object or reports itself active, that
 * value is returned and the original method is skipped; otherwise the original runs. require = 0
 * keeps loading from failing when the targets are absent.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.SmallShipsWindBridge;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.talhanation.smallships.client.wind.ClientWindManager", remap = false)
public abstract class SmallShipsClientWindManagerMixin {
    @Inject(method = "getWind()Lcom/talhanation/smallships/world/wind/Wind;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void livingwind$getWind(CallbackInfoReturnable<Object> cir) {
        // A null from the bridge lets the original getWind run.
        Object wind = SmallShipsWindBridge.clientWind();
        if (wind != null) cir.setReturnValue(wind);
    }

    @Inject(method = "getDirection(F)F", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void livingwind$getDirection(float partialTick, CallbackInfoReturnable<Float> cir) {
        if (SmallShipsWindBridge.clientActive())
            cir.setReturnValue(SmallShipsWindBridge.clientDirection());
    }

    @Inject(method = "getStrength(F)F", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void livingwind$getStrength(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Strength is gated on clientActive, the same check as direction, so both come from the
        // same source.
        if (SmallShipsWindBridge.clientActive())
            cir.setReturnValue(SmallShipsWindBridge.clientStrength());
    }
}
