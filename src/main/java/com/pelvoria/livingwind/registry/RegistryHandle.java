/*
 * Holds a registry object that is assigned after construction. set rejects null, a later set
 * overwrites the value, and get throws a NullPointerException with a message if read before set.
 */
package com.pelvoria.livingwind.registry;

import java.util.Objects;
import java.util.function.Supplier;

public final class RegistryHandle<T> implements Supplier<T> {
    private T value;

    public void set(T value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, "Living Wind registry object used before initialization");
    }
}
