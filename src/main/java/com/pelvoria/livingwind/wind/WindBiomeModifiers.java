package com.pelvoria.livingwind.wind;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** Atmospheric wind modifiers for specific biomes. */
public final class WindBiomeModifiers {
    public static final ResourceKey<Biome> BLACK_ICE_GLACIERS =
            ResourceKey.create(Registries.BIOME, Identifier.tryParse("netherexp:black_ice_glaciers"));

    private WindBiomeModifiers() {}

    /** Blends wind toward an amplified glacier strength according to the Black Ice Glaciers weight. */
    public static float apply(float atmosphericStrength, float glacierWeight) {
        float weight = Math.max(0.0F, Math.min(1.0F, glacierWeight));
        // Zero weight, or a non-finite strength such as NaN, returns the input unchanged.
        if (weight == 0.0F || !Float.isFinite(atmosphericStrength)) return atmosphericStrength;
        // Example: 1.0 becomes 1.65. 0.5 gives 0.825, which is raised to 1.35. 2.0 gives 3.3,
        // which is capped at 2.65.
        float glacierStrength = Math.max(1.35F, Math.min(2.65F, atmosphericStrength * 1.65F));
        return atmosphericStrength + (glacierStrength - atmosphericStrength) * weight;
    }
}
