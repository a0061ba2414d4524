/*
 * Hooks the start of Valkyrien Sails' two static wind queries and asks LivingWind first. A
 * non-null answer cancels the original method and becomes its result; both hooks are optional and
 * skip silently if the target is missing.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.compat.ValkyrienSailsWindCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets LivingWind answer Valkyrien Sails' wind direction and strength queries;
 * a null answer leaves the original result in place.
 */
@Pseudo
@Mixin(targets = "com.quintonc.vs_sails.wind.WindManager", remap = false)
public abstract class ValkyrienSailsWindManagerMixin {
    /**
     * Direction is queried with a precise Vec3 position, so LivingWind can answer for any point,
     * not only block positions.
     */
    @Inject(method = "getWindDirection(Lnet/minecraft/world/level/Level;"
            + "Lnet/minecraft/world/phys/Vec3;)F",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void livingwind$direction(Level level, Vec3 pos,
            CallbackInfoReturnable<Float> cir) {
        Float result = ValkyrienSailsWindCompat.direction(level, pos);
        if (result != null) cir.setReturnValue(result);
    }

    /**
     * Strength is queried per block position; returning null from the compat class lets the
     * original calculation run unchanged.
     */
    @Inject(method = "getWindStrength(Lnet/minecraft/world/level/Level;"
            + "Lnet/minecraft/core/BlockPos;)F",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void livingwind$strength(Level level, BlockPos pos,
            CallbackInfoReturnable<Float> cir) {
        Float result = ValkyrienSailsWindCompat.strength(level, pos);
        if (result != null) cir.setReturnValue(result);
    }
}
