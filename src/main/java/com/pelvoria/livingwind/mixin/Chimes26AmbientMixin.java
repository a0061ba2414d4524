/*
 * Rewrites a float local in the wind chime block entity's broadcastLocalChimingSounds each time it
 * is stored. The value is passed, with the level and position, to ChimesWindMotion.adjustedChance.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.ChimesWindMotion;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "com.cicada.chimes.block.entity.WindChimeBE", remap = false)
public abstract class Chimes26AmbientMixin {
    /**
     * Applies to every store into local slot 4. With require = 0, a missing target leaves chiming
     * behaviour unchanged.
     */
    @ModifyVariable(method = "broadcastLocalChimingSounds(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
            at = @At("STORE"), index = 4, require = 0, remap = false)
    private float livingwind$ambientChance(float original, Level level, BlockPos pos,
                                           RandomSource random) {
        return ChimesWindMotion.adjustedChance(original, level, pos);
    }
}
