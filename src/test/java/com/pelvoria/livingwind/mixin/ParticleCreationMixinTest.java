/*
 * Checks that ParticleCreationMixin's return hook tags each newly created particle with what the
 * wind code later reads: its type id, a Skylands anchoring flag and a Scorchful storm-dust flag.
 * The test calls the private handler through reflection. It passes a CallbackInfoReturnable whose
 * return value is a StampedParticle, then reads the fields that the hook's setters filled in. Two
 * particle types are registered under the other mods' ids, so the hook sees them as those mods'
 * particles.
 */
package com.pelvoria.livingwind.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvoria.livingwind.client.access.WindParticleAccess;

import java.lang.reflect.Method;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.ScalableParticleOptionsBase;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The particle creation hook stamps each created particle with what the wind rules read back. */
class ParticleCreationMixinTest {
    /**
     * Both types are registered once, when the class loads, before any test builds a particle.
     */
    private static final SimpleParticleType STORM_SMOKE =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "skylands:cloud_smoke", new SimpleParticleType(false));
    private static final SimpleParticleType DUST_GRAIN =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, "scorchful:dust_grain", new SimpleParticleType(false));

    /** A particle with the per-particle state that ParticleMixin gives every particle in the game. */
    static final class StampedParticle extends Particle implements WindParticleAccess {
        /**
         * These three fields record what the hook stamped; the assertions read them directly.
         */
        Identifier type;
        boolean anchored;
        boolean stormDust;

        /**
         * The particle gets no level, and its position is the same one the hook call receives.
         */
        StampedParticle() { super(null, 0.5, 64.0, 0.5); }

        @Override public void livingwind$setParticleType(Identifier id) { type = id; }
        @Override public void livingwind$setSkylandsSourceAnchored(boolean value) { anchored = value; }
        @Override public void livingwind$setScorchfulStormDust(boolean value) { stormDust = value; }
        @Override public boolean livingwind$isScorchfulStormDust() { return stormDust; }
        @Override public Identifier livingwind$getParticleType() { return type; }
        @Override public boolean livingwind$isSkylandsSourceAnchored() { return anchored; }
        /**
         * The remaining accessors return fixed values; the assertions read only the three stamped
         * fields.
         */
        @Override public double livingwind$getPositionX() { return 0; }
        @Override public double livingwind$getPositionY() { return 0; }
        @Override public double livingwind$getPositionZ() { return 0; }
        @Override public double livingwind$getVelocityX() { return 0; }
        @Override public double livingwind$getVelocityZ() { return 0; }
        @Override public boolean livingwind$isOnGround() { return false; }
        @Override public void livingwind$setHorizontalVelocity(double x, double z) { }
        @Override public int livingwind$getLastShelteredTick() { return -1; }
        @Override public int livingwind$getLastShelteredX() { return 0; }
        @Override public int livingwind$getLastShelteredY() { return 0; }
        @Override public int livingwind$getLastShelteredZ() { return 0; }
        @Override public void livingwind$rememberSheltered(int tick, int x, int y, int z) { }
        @Override public float livingwind$cachedExposure(int tick, double x, double y, double z) { return Float.NaN; }
        @Override public void livingwind$storeExposure(int tick, double x, double y, double z, float exposure) { }
        @Override public float livingwind$easeExposure(float target, int tick) { return target; }
    }

    /**
     * Builds dust options at the given scale that report DUST_GRAIN as their type.
     */
    private static ParticleOptions dust(float scale) {
        return new ScalableParticleOptionsBase(scale) {
            @Override public ParticleType<?> getType() { return DUST_GRAIN; }
        };
    }

    /** Runs the hook's RETURN handler for one createParticle call that made a particle. */
    private static StampedParticle create(ParticleOptions options, double xSpeed, double ySpeed, double zSpeed) throws Exception {
        StampedParticle particle = new StampedParticle();
        // The handler takes the spawn options, the position (x, y, z), the speed (x, y, z) and the
        // callback, in that order.
        Method hook = ParticleCreationMixin.class.getDeclaredMethod("livingwind$stampParticle", ParticleOptions.class,
                double.class, double.class, double.class, double.class, double.class, double.class, CallbackInfoReturnable.class);
        hook.setAccessible(true);
        // The callback is not cancellable and already holds the particle as its return value,
        // matching a createParticle call that produced one.
        hook.invoke(new ParticleCreationMixin() { }, options, 0.5, 64.0, 0.5, xSpeed, ySpeed, zSpeed,
                new CallbackInfoReturnable<>("createParticle", false, particle));
        return particle;
    }

    @Test
    void createdParticlesCarryTheirTypeAndSpawnFlags() throws Exception {
        // A vanilla particle is stamped with its registry id, and neither flag is set.
        StampedParticle leaf = create(ParticleTypes.CHERRY_LEAVES, 0.0, -0.1, 0.0);
        assertEquals(Identifier.parse("minecraft:cherry_leaves"), leaf.type);
        assertFalse(leaf.anchored || leaf.stormDust);
        // Skylands storm smoke is known by its spawn velocity: 0.08 up and 0.65 across.
        assertTrue(create(STORM_SMOKE, 0.39, 0.08, 0.52).anchored);
        // The same horizontal speed with 0.2 upward does not match, so the particle is not
        // anchored.
        assertFalse(create(STORM_SMOKE, 0.39, 0.2, 0.52).anchored);
        // Scorchful dust grains drawn at scale 2.5 or more are sandstorm dust.
        assertTrue(create(dust(2.5F), 0.0, 0.0, 0.0).stormDust);
        // A scale of 1.0 is below the 2.5 threshold, so the grain is ordinary dust.
        assertFalse(create(dust(1.0F), 0.0, 0.0, 0.0).stormDust);
    }
}
