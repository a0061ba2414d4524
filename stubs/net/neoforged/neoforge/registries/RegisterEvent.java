// Stand-in for NeoForge's RegisterEvent: posted once per registry so mods add their entries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> key;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        this.key = key;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> wanted) {
        return key == wanted ? (Registry<T>) registry : null;
    }

    /** Adds the supplied value under the id when this event is for that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, net.minecraft.resources.Identifier id, java.util.function.Supplier<T> value) {
        if (key == registryKey) Registry.register((Registry<T>) registry, id, value.get());
    }
}
