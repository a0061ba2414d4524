/*
 * Resolves a particle id for callers that may have only a particle instance: a non-null id passed
 * in is returned unchanged, and otherwise the particle's runtime class name is matched against two
 * package prefixes and a fixed set of class-name suffixes. The per-class result is cached in a
 * ClassValue, so the string matching happens only on the first lookup for each class. Classes that
 * match nothing map to a sentinel id, which resolve turns into null.
 */
package com.pelvoria.livingwind.client;

import net.minecraft.client.particle.Particle;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Maps Streams Reflowing particle classes to their particle ids, for callers that only have a
 * particle instance.
 */
public final class StreamsReflowingParticleIds {
    private static final String FORGE = "dev.streamsreflowing.forge.particle.";
    private static final String NEOFORGE = "dev.streamsreflowing.neoforge.particle.";

    /**
     * ClassValue ties the computed id to the Class object itself. A name outside both prefixes
     * gets an empty suffix and falls through to the default case.
     */
    private static final ClassValue<Identifier> IDS = new ClassValue<>() {
        @Override protected Identifier computeValue(final Class<?> type) {
            final String name = type.getName();
            final String suffix = name.startsWith(FORGE) ? name.substring(FORGE.length())
                : name.startsWith(NEOFORGE) ? name.substring(NEOFORGE.length())
                : "";
            return switch (suffix) {
                case "StreamBubbleParticle" -> Identifier.tryParse("streamsreflowing:stream_bubble");
                case "StreamFoamParticle" -> Identifier.tryParse("streamsreflowing:stream_foam");
                case "StreamSplashParticle" -> Identifier.tryParse("streamsreflowing:stream_splash");
                case "StreamLeafParticle" -> Identifier.tryParse("streamsreflowing:stream_leaf");
                case "StreamStickParticle" -> Identifier.tryParse("streamsreflowing:stream_stick");
                // This sentinel id marks "unknown class", and resolve converts it to null.
                default -> Identifier.tryParse("minecraft:empty");
            };
        }
    };

    private StreamsReflowingParticleIds() { }

    @Nullable
    public static Identifier resolve(
        @Nullable final Identifier id,
        @Nullable final Particle particle
    ) {
        // An id that is already known wins even when a particle is also given. With neither an id
        // nor a particle, the result is null.
        if (id != null || particle == null) return id;
        final Identifier guessed = IDS.get(particle.getClass());
        // The check compares namespace and path rather than object identity, so it does not depend
        // on which Identifier instance tryParse returned.
        return "minecraft".equals(guessed.getNamespace()) && "empty".equals(guessed.getPath())
            ? null : guessed;
    }
}
