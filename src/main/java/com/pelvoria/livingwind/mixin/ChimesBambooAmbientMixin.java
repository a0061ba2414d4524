/*
 * Makes how often a carved bamboo wind chime plays its ambient effect depend on the wind. The
 * float constant 0.015 in the block's target method is replaced with whatever
 * ChimesWindMotion.adjustedChance returns for this level and position, and require = 0 skips a
 * missing match instead of failing.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Pseudo
@Mixin(targets = "com.cicada.chimes.block.CarvedBambooWindChimeBlock", remap = false)
public abstract class ChimesBambooAmbientMixin {
    @ModifyConstant(
        method = "m_214162_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
        constant = @Constant(floatValue = 0.015F),
        remap = false,
        require = 0
    )
    private float livingwind$ambientChance(
        float original,
        BlockState state,
        Level level,
        BlockPos pos,
        RandomSource random
    ) {
        // The matched constant is already a float, so it passes straight in and the result goes
        // straight back with no conversion.
        return ChimesWindMotion.adjustedChance(original, level, pos);
    }
}
