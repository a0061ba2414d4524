/*
 * Makes how often a copper wind chime plays its ambient effect depend on the wind. The int
 * constant 100 in the block's target method is replaced with whatever
 * ChimesWindMotion.adjustedDenominator returns for this level and position, and require = 0 skips
 * a missing match instead of failing.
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
@Mixin(targets = "com.cicada.chimes.block.CopperWindChimeBlock", remap = false)
public abstract class ChimesCopperAmbientMixin {
    @ModifyConstant(
        method = "m_214162_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
        constant = @Constant(intValue = 100),
        remap = false,
        require = 0
    )
    private int livingwind$ambientChance(
        int original,
        BlockState state,
        Level level,
        BlockPos pos,
        RandomSource random
    ) {
        // Unlike the other chime types, this constant is an int count rather than a fraction, so
        // it goes through adjustedDenominator instead of adjustedChance and stays an int.
        return ChimesWindMotion.adjustedDenominator(original, level, pos);
    }
}
