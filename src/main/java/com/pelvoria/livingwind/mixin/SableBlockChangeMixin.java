/*
 * Forwards each block change that Sable's common event handler processes to the wind force
 * handler. The call runs after Sable's own handling finishes and passes the level, the chunk, and
 * the old and new states.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.server.SableWindForceHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "dev.ryanhcode.sable.SableCommonEvents",
        remap = false)
public abstract class SableBlockChangeMixin {

    /**
     * With require=0, nothing is applied if the target method is absent.
     */
    @Inject(
            method = "handleBlockChange",
            at = @At("TAIL"),
            remap = false,
            require = 0)
    private static void livingwind$changedBlock(
            ServerLevel level, LevelChunk chunk, int x, int y, int z, BlockState oldState, BlockState newState, CallbackInfo ci) {
        // The x, y, z coordinates are not forwarded; only the chunk and the two states reach the
        // handler.
        SableWindForceHandler.onSableBlockChanged(level, chunk, oldState, newState);
    }
}
