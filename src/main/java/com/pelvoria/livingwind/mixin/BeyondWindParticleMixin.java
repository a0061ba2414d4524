/*
 * Steers The Beyond's wind particles in the End after each move. The particle's horizontal
 * velocity is overwritten with a speed taken from the wind strength at its position and the single
 * synced wind direction. It stays inactive unless the compat option is on, server state has
 * arrived, the dimension's wind is enabled and the client is in the End. The particle must also be
 * the_beyond:wind, pass ParticleWindFilter and be out of water. Vertical motion is never changed.
 */
package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.ClientWindState;
import com.pelvoria.livingwind.client.ParticleWaterProtection;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.access.WindParticleAccess;
import com.pelvoria.livingwind.config.ClientWindConfig;
import com.pelvoria.livingwind.wind.WindMath;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Steers The Beyond's wind particles in the End along the local wind.
 * Submerged particles keep their original path; other particle types are
 * untouched.
 */
@Pseudo
@Mixin(targets = "com.thebeyond.client.particle.WindParticle", remap = false)
public abstract class BeyondWindParticleMixin {
    private static final Identifier WIND_ID =
            Identifier.fromNamespaceAndPath("the_beyond", "wind");

    @Inject(method = "move()V", at = @At("TAIL"), require = 0, remap = false)
    private void livingwind$steerBeyondWind(CallbackInfo ci) {
        if (!ClientWindConfig.BEYOND_WIND_PARTICLE_COMPAT.get()) return;
        if (!ClientWindState.hasServerState() || ClientWindState.dimensionWindDisabled()) return;
        ClientLevel currentLevel = Minecraft.getInstance().level;
        // This checks the client's currently loaded level, not a level stored on the particle.
        if (currentLevel == null || currentLevel.dimension() != Level.END) return;

        // The double cast through Object is needed because the mixin class is not a Particle at
        // compile time.
        Particle self = (Particle) (Object) this;
        if (!(self instanceof WindParticleAccess access)
                || !WIND_ID.equals(access.livingwind$getParticleType())
                || !ParticleWindFilter.allowsBeyondWindSteering(self)) {
            return;
        }
        double x = access.livingwind$getPositionX();
        double y = access.livingwind$getPositionY();
        double z = access.livingwind$getPositionZ();
        if (ParticleWaterProtection.isSubmerged(x, y, z)) return;

        float strength = ClientWindState.strengthAt(x, y, z);
        // Below 0.02 strength, the particle keeps its own velocity rather than being slowed.
        if (strength < 0.02F) return;
        // Example: strength 1 gives 0.09, strength 2 gives 0.18, and strength 3 gives 0.27, which
        // caps at 0.22.
        float speed = Math.min(0.22F, Math.max(0.0F, strength) * 0.09F);
        access.livingwind$setHorizontalVelocity(
                WindMath.windX(speed, ClientWindState.directionDegrees()),
                WindMath.windZ(speed, ClientWindState.directionDegrees()));
    }
}
