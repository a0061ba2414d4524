/*
 * Swaps the literal 0.03 in the wind bell's broadcastLocalChimingSounds for the result of
 * ChimesWindMotion.adjustedChance. If the target class, method or literal is not found, require =
 * 0 leaves the chance as it was.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Adjusts the Chimes 26 bell ambient chime chance through the wind at the bell's position. */
@Pseudo
@Mixin(targets = "com.cicada.chimes.block.entity.WindBellBE", remap = false)
public abstract class Chimes26BellAmbientMixin {
    @ModifyConstant(
            method = "broadcastLocalChimingSounds(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
            constant = @Constant(doubleValue = 0.03D),
            require = 0,
            remap = false)
    private double livingwind$ambientChance(double original, Level level, BlockPos pos, RandomSource random) {
        // The captured method arguments, level and pos, follow the constant in the handler
        // signature. The original value is narrowed to float for adjustedChance, and the float
        // result widens back to double.
        return ChimesWindMotion.adjustedChance((float) original, level, pos);
    }
}
