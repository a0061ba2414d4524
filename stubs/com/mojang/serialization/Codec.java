// Stand-in for DataFixerUpper's Codec: keeps only a two-way conversion between a value and a CompoundTag, and xmap.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;

public interface Codec<T> {
    CompoundTag encode(T value);

    T decode(CompoundTag tag);

    /** A codec for S that converts through this one: decode then {@code to}, {@code from} then encode. */
    default <S> Codec<S> xmap(Function<? super T, ? extends S> to, Function<? super S, ? extends T> from) {
        Codec<T> base = this;
        return new Codec<>() {
            @Override public CompoundTag encode(S value) { return base.encode(from.apply(value)); }
            @Override public S decode(CompoundTag tag) { return to.apply(base.decode(tag)); }
        };
    }
}
