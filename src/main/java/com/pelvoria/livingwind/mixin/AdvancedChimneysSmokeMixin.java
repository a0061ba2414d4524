/*
 * Replaces the horizontal arguments of each smoke particle's move call inside tick with a smoothed
 * wind velocity, but only outside a chimney. Each particle instance keeps its own smoothed X/Z
 * pair and a flag. The flag is cleared whenever the particle is inside a chimney or the feature is
 * inactive, so resumed wind starts again from rest. The smoothed values are also written back
 * through WindParticleAccess so the particle's stored velocity matches what it moved by.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.AdvancedChimneysSmokeWind;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * A pseudo-mixin so Living Wind loads normally when Advanced Chimneys is
 * absent. Smoke outside a chimney has its horizontal movement replaced by a
 * smoothed wind velocity.
 */
@Pseudo
@Mixin(targets = "com.endertech.minecraft.mods.adchimneys.particles.AbstractSmokeParticle$Instance", remap = false)
public abstract class AdvancedChimneysSmokeMixin {
    @Shadow(remap = false) protected boolean insideChimney;
    @Unique private boolean livingwind$hasSmoothedWind;
    @Unique private double livingwind$smoothedWindX;
    @Unique private double livingwind$smoothedWindZ;

    @ModifyArgs(method = "tick", at = @At(value = "INVOKE",
            target = "Lcom/endertech/minecraft/mods/adchimneys/particles/AbstractSmokeParticle$Instance;move(DDD)V",
            remap = false), require = 0, remap = false)
    private void livingwind$redirectOutdoorSmoke(Args args) {
        // Clearing the flag here means the next outdoor tick restarts the easing instead of
        // reusing stale speeds.
        if (insideChimney || !AdvancedChimneysSmokeWind.active()) {
            livingwind$hasSmoothedWind = false;
            return;
        }

        // The cast relies on the particle also implementing WindParticleAccess.
        WindParticleAccess particle = (WindParticleAccess) this;
        float exposure = AdvancedChimneysSmokeWind.exposure(particle);
        double desiredX = AdvancedChimneysSmokeWind.targetX(exposure);
        double desiredZ = AdvancedChimneysSmokeWind.targetZ(exposure);
        if (!livingwind$hasSmoothedWind) {
            // Start from rest so the smoke eases into the wind.
            livingwind$smoothedWindX = 0.0D;
            livingwind$smoothedWindZ = 0.0D;
            livingwind$hasSmoothedWind = true;
        }
        // Each call closes 35% of the remaining gap. Example: with a desired X of 0.1 from rest, X
        // becomes 0.035, then 0.05775, then about 0.0725.
        livingwind$smoothedWindX += (desiredX - livingwind$smoothedWindX)
                * 0.35D;
        livingwind$smoothedWindZ += (desiredZ - livingwind$smoothedWindZ)
                * 0.35D;
        // Arguments 0 and 2 are move's X and Z deltas. The vertical argument 1 keeps the smoke's
        // own rise.
        args.set(0, livingwind$smoothedWindX);
        args.set(2, livingwind$smoothedWindZ);
        particle.livingwind$setHorizontalVelocity(livingwind$smoothedWindX, livingwind$smoothedWindZ);
    }
}
