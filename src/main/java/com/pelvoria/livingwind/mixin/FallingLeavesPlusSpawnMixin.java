/*
 * Intercepts every particle creation in the client particle engine. It returns null for Falling
 * Leaves+ particles whenever ParticleWindFilter says their leaves should not spawn. All other
 * particle types, and all types when spawning is allowed, go through normal creation.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ParticleWindFilter;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Cancels only Falling Leaves+ particle creation when its leaves should not spawn,
 * rather than disabling Minecraft particles globally. */
@Mixin(ParticleEngine.class)
public abstract class FallingLeavesPlusSpawnMixin {
    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void livingwind$selectLeafSource(final ParticleOptions options, final double x,
                                             final double y, final double z,
                                             final double xSpeed, final double ySpeed,
                                             final double zSpeed,
                                             final CallbackInfoReturnable<Particle> cir) {
        // The allow check comes first, so the common case skips the registry lookup.
        if (ParticleWindFilter.shouldSpawnFallingLeavesPlusLeaves()) return;
        final Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        // Setting null cancels creation, so the caller receives no particle.
        if (ParticleWindFilter.isFallingLeavesPlusParticle(id)) cir.setReturnValue(null);
    }
}
