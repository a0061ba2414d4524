/*
 * Intercepts the ship mod's per-level wind model lookup and lets the LivingWind bridge replace the
 * returned model. The injection is optional and does nothing when the target class is absent.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.AlekiShipsWindBridge;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.alekiponi.alekiships.wind.WindModels", remap = false)
public abstract class AlekiShipsWindModelsMixin {
    @Inject(
            method = "get(Lnet/minecraft/world/level/Level;)"
                    + "Lcom/alekiponi/alekiships/wind/WindModel;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0)
    private static void livingwind$wrapWindModel(Level level,
            CallbackInfoReturnable<Object> cir) {
        Object original = cir.getReturnValue();
        Object wrapped = AlekiShipsWindBridge.wrap(level, original);
        // Identity comparison: the return value is replaced only when the bridge handed back a
        // different object, otherwise the original model stands.
        if (wrapped != original) {
            cir.setReturnValue(wrapped);
        }
    }
}
