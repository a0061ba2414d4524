/*
 * After each tick of the targeted shrub particle, reapplies Pretty Rain's direction-only
 * orientation when the particle's type id qualifies. @Pseudo and require = 0 let this load when
 * that class is absent.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.leclowndu93150.particlerain.particle.ShrubParticle", remap = false)
public abstract class PrettyRainShrubMixin {
    /**
     * Runs at TAIL so the orientation follows the shrub's own movement for this tick.
     */
    @Inject(method = "tick", at = @At("TAIL"), require = 0)
    private void livingwind$orientRollingShrub(CallbackInfo ci) {
        WindParticleAccess particle = (WindParticleAccess) this;
        if (!ParticleWindFilter.usesPrettyRainDirectionOnlyCompat(particle.livingwind$getParticleType()))
            return;
        ParticleWindFilter.orientPrettyRainDirectionOnly(particle);
    }
}
