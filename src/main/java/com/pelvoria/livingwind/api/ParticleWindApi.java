/*
 * Keeps two concurrent sets, one of particle ids and one of particle classes, that the
 * registration methods fill and the query methods check. Registration drops null input, unparsable
 * ids and classes that are not Particle subtypes, and duplicates collapse into the set. Nothing in
 * the shown code removes an entry.
 */
package com.pelvoria.livingwind.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

/**
 * Runtime registry of particle ids and particle classes that wind should not affect.
 */
public final class ParticleWindApi {
    private static final Set<Identifier> IMMUNE_IDS = ConcurrentHashMap.newKeySet();
    private static final Set<Class<?>> IMMUNE_CLASSES = ConcurrentHashMap.newKeySet();

    private ParticleWindApi() {
    }

    public static void registerImmune(Identifier particleId) {
        if (particleId != null) {
            IMMUNE_IDS.add(particleId);
        }
    }

    /**
     * tryParse yields null for a malformed string, so bad input is dropped silently instead of
     * throwing.
     */
    public static void registerImmune(String particleId) {
        Identifier id = Identifier.tryParse(particleId);
        if (id != null) {
            registerImmune(id);
        }
    }

    public static void registerImmuneParticleClass(Class<?> particleClass) {
        if (particleClass != null && Particle.class.isAssignableFrom(particleClass)) {
            IMMUNE_CLASSES.add(particleClass);
        }
    }

    public static boolean isRuntimeImmune(Identifier particleId) {
        return particleId != null && IMMUNE_IDS.contains(particleId);
    }

    /**
     * Matching is by subtype, so registering a base class makes every subclass immune; that is why
     * the set is scanned rather than looked up directly.
     */
    public static boolean isRuntimeImmune(Particle particle) {
        if (particle == null) {
            return false;
        }

        Class<?> actual = particle.getClass();
        for (Class<?> registered : IMMUNE_CLASSES) {
            if (registered.isAssignableFrom(actual)) {
                return true;
            }
        }

        return false;
    }
}
