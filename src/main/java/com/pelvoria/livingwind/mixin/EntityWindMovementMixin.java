/*
 * Passes every entity to EntityWindMotion.tickServer at the head of its tick, before the rest of
 * that tick runs. No side or type filtering happens here, so any filtering is left to tickServer.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.wind.EntityWindMotion;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityWindMovementMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void livingwind$applyEntityWind(final CallbackInfo ci) {
        EntityWindMotion.tickServer((Entity) (Object) this);
    }
}
