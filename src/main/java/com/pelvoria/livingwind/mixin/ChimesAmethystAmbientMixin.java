/*
 * Makes how often an amethyst wind chime plays its ambient effect depend on the wind. The double
 * constant 0.015 in the block's target method is replaced with whatever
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
@Mixin(targets = "com.cicada.chimes.block.AmethystWindChimeBlock", remap = false)
public abstract class ChimesAmethystAmbientMixin {
    @ModifyConstant(
        method = "m_214162_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
        constant = @Constant(doubleValue = 0.015D),
        remap = false,
        require = 0
    )
    private double livingwind$ambientChance(
        double original,
        BlockState state,
        Level level,
        BlockPos pos,
        RandomSource random
    ) {
        // Narrowed to float for adjustedChance; the float result widens back to the double the
        // constant slot holds.
        return ChimesWindMotion.adjustedChance((float) original, level, pos);
    }
}
