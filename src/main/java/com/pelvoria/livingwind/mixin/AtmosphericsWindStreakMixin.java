/*
 * Gives Atmospherics wind streaks the synced altitude wind's heading while keeping their own
 * speed. At the head of each tick it rewrites the streak's driftX/driftZ. During render it yaws
 * the quad from those same fields, so the drawn orientation follows the steered motion. Both hooks
 * first require the particle type to pass ParticleWindFilter and the client to have received
 * server wind state.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns Atmospherics wind streaks toward the synced wind direction while
 * keeping their own speed, and rotates their rendered quad to match.
 * Inert unless Atmospherics is installed.
 */
@Pseudo
@Mixin(targets = "com.beash.atmospherics.particle.WindStreakParticle", remap = false)
public abstract class AtmosphericsWindStreakMixin {
    @Shadow(remap = false) @Final @Mutable private double driftX;
    @Shadow(remap = false) @Final @Mutable private double driftZ;

    @Inject(method = "tick", at = @At("HEAD"), require = 0, remap = false)
    private void livingwind$steerStreak(CallbackInfo ci) {
        if (!ParticleWindFilter.usesAtmosphericsStreakCompat(
                        ((WindParticleAccess) this).livingwind$getParticleType())
                || !ClientWindState.hasServerState()) {
            return;
        }
        // Example: a drift of (0.3, 0.4) has speed 0.5. With a wind of (0, -2) it becomes (0,
        // -0.5).
        double speed = Math.hypot(driftX, driftZ);
        // A near-still streak has no heading to keep, and this check also avoids using a zero
        // speed.
        if (speed < 1.0e-8D) return;
        double desiredX = ClientWindState.altitudeWindX();
        double desiredZ = ClientWindState.altitudeWindZ();
        double desiredSpeed = Math.hypot(desiredX, desiredZ);
        // Calm wind gives no direction, so the streak keeps its own drift and the division below
        // never sees zero.
        if (desiredSpeed < 1.0e-8D) return;
        driftX = speed * desiredX / desiredSpeed;
        driftZ = speed * desiredZ / desiredSpeed;
    }

    @ModifyArg(method = "render", at = @At(value = "INVOKE",
            target = "Lcom/beash/atmospherics/particle/WindStreakParticle;renderRotatedQuad(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;Lorg/joml/Quaternionf;F)V",
            remap = false), index = 2, require = 0, remap = false)
    private Quaternionf livingwind$rotateStreakQuad(Quaternionf original) {
        if (!ParticleWindFilter.usesAtmosphericsStreakCompat(
                        ((WindParticleAccess) this).livingwind$getParticleType())
                || !ClientWindState.hasServerState()) {
            return original;
        }
        double velocityX = driftX;
        double velocityZ = driftZ;
        // Comparing the squared length against 1e-12 equals a length threshold of 1e-6 without a
        // square root. Example yaw: drift along +X gives 0, and drift along +Z gives -π/2.
        if (velocityX * velocityX + velocityZ * velocityZ < 1.0e-12D) return original;
        // Yaw the quad to the drift heading before its original rotation.
        return new Quaternionf().rotationY((float) Math.atan2(-velocityZ, velocityX))
                .mul(original);
    }
}
