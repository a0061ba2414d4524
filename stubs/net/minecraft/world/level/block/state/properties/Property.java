// Stand-in for Minecraft's Property: a named block-state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public abstract Collection<T> getPossibleValues();

    public abstract Optional<T> getValue(String text);

    /**
     * Lowercases toString for every value; in the real class each subclass names its own values.
     */
    public String getName(T value) { return value.toString().toLowerCase(java.util.Locale.ROOT); }

    @Override public String toString() { return name; }
}
