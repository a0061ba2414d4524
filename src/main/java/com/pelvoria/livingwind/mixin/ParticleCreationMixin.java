package com.pelvoria.livingwind.mixin;

import com.pelvoria.livingwind.client.AtmosphericsDustCompat;
import com.pelvoria.livingwind.client.ParticleWindFilter;
import com.pelvoria.livingwind.client.ParticularLeafCompat;
import com.pelvoria.livingwind.client.SkyLandsParticleWindCompat;
import com.pelvoria.livingwind.client.access.WindParticleAccess;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks every createParticle call: refuses leaf and dust spawns that the selected leaf sources or
 * the wind do not allow, thins or multiplies particular leaves, and stamps each created particle
 * with its type id and spawn-time flags, which every id-keyed particle wind rule reads back.
 */
@Mixin(ParticleEngine.class)
public abstract class ParticleCreationMixin {
    @Unique
    private static final Identifier livingwind$ECLIPTIC_LEAVES = Identifier.parse("eclipticseasons:fallen_leaves");

    @Inject(method = "createParticle", at = @At("HEAD"), cancellable = true)
    private void livingwind$refuseSpawn(final ParticleOptions options, final double x, final double y,
                                        final double z, final double xSpeed, final double ySpeed,
                                        final double zSpeed, final CallbackInfoReturnable<Particle> cir) {
        final Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        // Setting null cancels creation. beginCreate goes last: it keeps a context for the add
        // and RETURN hooks below, which a cancel here would skip.
        if (ParticleWindFilter.isVanillaLeaf(id) && !ParticleWindFilter.shouldSpawnVanillaLeaves()
                || livingwind$ECLIPTIC_LEAVES.equals(id) && !ParticleWindFilter.shouldSpawnEclipticLeaves()
                || !AtmosphericsDustCompat.shouldSpawn(id, x, y, z)
                || !ParticularLeafCompat.beginCreate(options, x, y, z, xSpeed, ySpeed, zSpeed)) {
            cir.setReturnValue(null);
        }
    }

    /**
     * A particular leaf thinned out by its multiplier is made but never added; createParticle then
     * returns null, and finishCreate clears the spawn's context.
     */
    @Inject(method = "createParticle", cancellable = true, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/particle/ParticleEngine;add(Lnet/minecraft/client/particle/Particle;)V"))
    private void livingwind$thinParticularLeaves(final ParticleOptions options, final double x, final double y,
                                                 final double z, final double xSpeed, final double ySpeed,
                                                 final double zSpeed, final CallbackInfoReturnable<Particle> cir) {
        if (!ParticularLeafCompat.allowCurrentAdd()) {
            ParticularLeafCompat.finishCreate((ParticleEngine) (Object) this, null);
            cir.setReturnValue(null);
        }
    }

    /** Extras that finishCreate makes come through createParticle again and are stamped there. */
    @Inject(method = "createParticle", at = @At("RETURN"))
    private void livingwind$stampParticle(final ParticleOptions options, final double x, final double y,
                                          final double z, final double xSpeed, final double ySpeed,
                                          final double zSpeed, final CallbackInfoReturnable<Particle> cir) {
        if (!(cir.getReturnValue() instanceof WindParticleAccess access)) return;
        final Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType());
        access.livingwind$setParticleType(id);
        access.livingwind$setSkylandsSourceAnchored(
                SkyLandsParticleWindCompat.sourceAnchoredAtSpawn(id, x, y, z, xSpeed, ySpeed, zSpeed));
        access.livingwind$setScorchfulStormDust(ParticleWindFilter.isScorchfulStormParticleOptions(options, id));
    }

    @Inject(method = "createParticle", at = @At("RETURN"))
    private void livingwind$addParticularLeafExtras(final ParticleOptions options, final double x, final double y,
                                                    final double z, final double xSpeed, final double ySpeed,
                                                    final double zSpeed, final CallbackInfoReturnable<Particle> cir) {
        ParticularLeafCompat.finishCreate((ParticleEngine) (Object) this, cir.getReturnValue());
    }
}
