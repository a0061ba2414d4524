/*
 * Blends the x and z arguments of the leaf particle's move call toward a wind velocity capped at
 * 0.1 per move. It also writes the blended value back into the particle's stored horizontal
 * velocity. Grounded particles and those ParticleWindFilter does not assign to Living Wind keep
 * their movement.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Steers FallingLeavesPlus' horizontal leaf movement toward Living Wind's field,
 * ramping in over the first moves. The vertical component is left untouched. */
@Pseudo
@Mixin(targets = "fuzs.fallingleavesplus.common.client.particle.CustomFallingLeavesParticle",
        remap = false)
public abstract class FallingLeavesPlus26WindMixin {
/**
 * Counts x-axis calls up to 12. The factor moves/12 therefore reaches full blending strength after
 * 12 moves.
 */
@Unique private int livingwind$windMoves;

@ModifyVariable(method = "move(DDD)V", at = @At("HEAD"), argsOnly = true, ordinal = 0,
        require = 0, remap = false)
private double livingwind$steerX(final double x) {
return livingwind$steer(x, true);
}

@ModifyVariable(method = "move(DDD)V", at = @At("HEAD"), argsOnly = true, ordinal = 2,
        require = 0, remap = false)
private double livingwind$steerZ(final double z) {
return livingwind$steer(z, false);
}

@Unique
private double livingwind$steer(final double movement, final boolean xAxis) {
final WindParticleAccess access = (WindParticleAccess) this;
final Particle particle = (Particle) (Object) this;
if (access.livingwind$isOnGround() || !ParticleWindFilter.controlsFallingLeavesPlusWind(
        access.livingwind$getParticleType(), particle)) return movement;
if (xAxis && livingwind$windMoves < 12) livingwind$windMoves++;
final double wx = ParticleWindFilter.offsetX(access.livingwind$getParticleType(), particle);
final double wz = ParticleWindFilter.offsetZ(access.livingwind$getParticleType(), particle);
final double mag = Math.hypot(wx, wz);
if (!Double.isFinite(mag) || mag < 1.0E-5) return movement;
// Scales the wind vector down to length 0.1 when it is longer. For example, wind (0.3, 0.4) has
// length 0.5, so the x target is 0.3 × 0.2 = 0.06.
final double target = (xAxis ? wx : wz) * Math.min(1.0, 0.1 / Math.max(mag, 1.0E-5));
// Closes 24% of the gap per move. This is weakened while fewer than 12 moves have ramped and while
// the wind magnitude is below 0.025.
final double v = movement + (target - movement) * 0.24
        * Math.min(1.0, livingwind$windMoves / 12.0) * Math.min(1.0, mag / 0.025);
// Keeps the other axis's stored velocity, so the x and z calls each update only their own
// component.
access.livingwind$setHorizontalVelocity(xAxis ? v : access.livingwind$getVelocityX(),
        xAxis ? access.livingwind$getVelocityZ() : v);
return v;
}
}
