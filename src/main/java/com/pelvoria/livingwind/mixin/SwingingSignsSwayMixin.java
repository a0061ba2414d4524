/*
 * Passes the Swinging Signs sway angle through SwingingSignsWindCompat.ambientSway, with the block
 * position, block state and partial tick. The value it returns is stored instead.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.compat.SwingingSignsWindCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "dev.swingingsigns.client.Swing", remap = false)
public abstract class SwingingSignsSwayMixin {

    /**
     * STORE with index 9 rewrites local slot 9 each time angle() stores into it. If the target's
     * local layout changes, the hook acts on another value or, with require = 0, is dropped.
     */
    @ModifyVariable(method = "angle(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;F)F",
            at = @At("STORE"), index = 9, remap = false, require = 0)
    private static float livingwind$ambientSway(float original, BlockPos pos, BlockState state, float partialTick) {
        return SwingingSignsWindCompat.ambientSway(original, pos, state, partialTick);
    }
}
