/*
 * Swaps Falling Leaves+ wind for Living Wind's on each leaf tick. At tick head, when
 * ParticleWindFilter controls the particle, it saves the native wind and both flow components,
 * then zeroes them and the horizontal velocity. At tick return it writes the saved values back.
 * Each move call adds Living Wind's x or z offset unless the leaf is grounded. The saved fields
 * hold a single tick's values, so head and return must pair within one tick.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces Falling Leaves+ native wind with Living Wind's offsets while leaves are airborne.
 * {@code @Pseudo} leaves the mixin inert when Falling Leaves+ is absent. */
@Pseudo
@Mixin(targets = "fuzs.fallingleavesplus.common.client.particle.CustomFallingLeavesParticle",
        remap = false)
public abstract class FallingLeavesPlusParticleMixin {
    /**
     * Records the head-of-tick decision so the return hook restores only what the head hook
     * zeroed, even if the filter's answer changes mid-tick.
     */
    @Unique private boolean livingwind$replacedWind;
    /**
     * Native values saved at tick head and restored at tick return.
     */
    @Unique private float livingwind$nativeWind;
    @Unique private double livingwind$nativeFlowX;
    @Unique private double livingwind$nativeFlowZ;

    @Unique
    private boolean livingwind$shouldReplaceWind() {
        final Particle particle = (Particle) (Object) this;
        final Identifier id = ((WindParticleAccess) particle).livingwind$getParticleType();
        return ParticleWindFilter.controlsFallingLeavesPlusWind(id, particle);
    }

    @Inject(method = "tick", at = @At("HEAD"), require = 0, remap = false)
    private void livingwind$neutralizeNativeWind(final CallbackInfo ci) {
        livingwind$replacedWind = livingwind$shouldReplaceWind();
        if (!livingwind$replacedWind) return;
        final FallingLeavesPlusWindAccess access = (FallingLeavesPlusWindAccess) this;
        livingwind$nativeWind = access.livingwind$getNativeWind();
        livingwind$nativeFlowX = access.livingwind$getNativeFlowX();
        livingwind$nativeFlowZ = access.livingwind$getNativeFlowZ();
        access.livingwind$setNativeWind(0.0F);
        access.livingwind$setNativeFlowX(0.0);
        access.livingwind$setNativeFlowZ(0.0);
        ((WindParticleAccess) this).livingwind$setHorizontalVelocity(0.0, 0.0);
    }

    @Inject(method = "tick", at = @At("RETURN"), require = 0, remap = false)
    private void livingwind$restoreNativeWind(final CallbackInfo ci) {
        if (!livingwind$replacedWind) return;
        final FallingLeavesPlusWindAccess access = (FallingLeavesPlusWindAccess) this;
        access.livingwind$setNativeWind(livingwind$nativeWind);
        access.livingwind$setNativeFlowX(livingwind$nativeFlowX);
        access.livingwind$setNativeFlowZ(livingwind$nativeFlowZ);
        // Reset after restoring, so the saved values are written back only once.
        livingwind$replacedWind = false;
    }

    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 0,
            require = 0, remap = false)
    private double livingwind$applyLeafWindX(final double movementX) {
        // Re-evaluates the filter rather than reading the cached flag, so the offset applies to
        // any move call the filter accepts.
        if (!livingwind$shouldReplaceWind() || ((WindParticleAccess) this).livingwind$isOnGround()) {
            return movementX;
        }
        final Particle particle = (Particle) (Object) this;
        final Identifier id = ((WindParticleAccess) particle).livingwind$getParticleType();
        return movementX + ParticleWindFilter.offsetX(id, particle);
    }

    /**
     * ordinal 2 selects the third double parameter, the z movement. The y movement (ordinal 1) is
     * never altered.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true, ordinal = 2,
            require = 0, remap = false)
    private double livingwind$applyLeafWindZ(final double movementZ) {
        if (!livingwind$shouldReplaceWind() || ((WindParticleAccess) this).livingwind$isOnGround()) {
            return movementZ;
        }
        final Particle particle = (Particle) (Object) this;
        final Identifier id = ((WindParticleAccess) particle).livingwind$getParticleType();
        return movementZ + ParticleWindFilter.offsetZ(id, particle);
    }
}
