/*
 * Routes the iron chime's ambient-sound chance through the wind helper, which gets the original
 * chance plus the level and position of the block being ticked.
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

/**
 * Replaces the iron wind chime's {@code 0.025F} ambient sound chance in
 * {@code m_214162_} (animateTick) with the value from
 * {@link ChimesWindMotion#adjustedChance}.
 *
 * <p>Every hook here is {@code remap = false} + {@code require = 0}, so a
 * missing or changed target is skipped instead of failing.
 */
@Pseudo
@Mixin(targets = "com.cicada.chimes.block.IronWindChimeBlock", remap = false)
public abstract class ChimesIronAmbientMixin {

    /**
     * Every matching float literal in the target method is replaced. The handler receives the
     * target's four arguments after the constant, and only level and pos are used.
     */
    @ModifyConstant(
            method = "m_214162_(Lnet/minecraft/world/level/block/state/BlockState;"
                    + "Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/core/BlockPos;"
                    + "Lnet/minecraft/util/RandomSource;)V",
            constant = @Constant(floatValue = 0.025F), remap = false, require = 0)
    private float livingwind$ambientChance(float original, BlockState state,
            Level level, BlockPos pos, RandomSource random) {
        // Passing the original lets the helper work from the same base the block would otherwise
        // use.
        return ChimesWindMotion.adjustedChance(original, level, pos);
    }
}
