// Stand-in for Minecraft's Registry: ids to values and back, with tags kept as sets.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Holder<T> wrapAsHolder(T value);

    boolean isInTag(TagKey<T> tag, T value);

    default Optional<Holder.Reference<T>> get(Identifier id) {
        T value = getValue(id);
        return value == null ? Optional.empty() : Optional.of((Holder.Reference<T>) wrapAsHolder(value));
    }

    default Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.location());
    }

    default Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
    }

    default Stream<T> stream() {
        return keySet().stream().map(this::getValue);
    }

    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.location());
    }

    /**
     * Casts to MappedRegistry, so any other Registry implementation fails here with a
     * ClassCastException, while the game's register accepts any writable registry.
     */
    static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        ((MappedRegistry<? super T>) registry).register(id, value);
        return value;
    }

    static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }
}
