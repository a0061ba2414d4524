// Stand-in for Minecraft's RegistryAccess: the data-driven registries of a world (here the biomes).
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

import java.util.HashMap;
import java.util.Map;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /**
     * Unlike the game, whose biome registry is filled from data packs with every vanilla biome,
     * this stub holds just four biomes with fixed values.
     */
    public RegistryAccess() {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        biomes.register(Biomes.PLAINS.location(), new Biome(0.8F, true));
        biomes.register(Biomes.DESERT.location(), new Biome(2.0F, false));
        biomes.register(Biomes.NETHER_WASTES.location(), new Biome(2.0F, false));
        biomes.register(Biomes.THE_END.location(), new Biome(0.5F, false));
        registries.put(Registries.BIOME, biomes);
    }

    /** Adds a registry of this world, as a data pack would. */
    public <T> void add(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) registry = BuiltInRegistries.byKey((ResourceKey) key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
