// Stand-in for Minecraft's CompoundTag: a string-keyed map of numbers, strings and nested tags, with the put/get forms the mod calls and CODEC.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    /** Encodes and decodes a CompoundTag as a copy of itself. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override public CompoundTag encode(CompoundTag value) { return value.copy(); }
        @Override public CompoundTag decode(CompoundTag tag) { return tag.copy(); }
    };

    // Values: Byte (booleans), Integer, Long, Float, Double, String or Tag.
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) { values.put(key, value); }
    public void putLong(String key, long value) { values.put(key, value); }
    public void putFloat(String key, float value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    public void putBoolean(String key, boolean value) { values.put(key, (byte) (value ? 1 : 0)); }
    /**
     * Returns nothing, while the game's put returns the tag the key held before, or null.
     */
    public void put(String key, Tag value) { values.put(key, value); }

    public boolean contains(String key) { return values.containsKey(key); }

    private Number number(String key) {
        return values.get(key) instanceof Number n ? n : null;
    }

    public int getIntOr(String key, int fallback) { Number n = number(key); return n == null ? fallback : n.intValue(); }
    public long getLongOr(String key, long fallback) { Number n = number(key); return n == null ? fallback : n.longValue(); }
    public float getFloatOr(String key, float fallback) { Number n = number(key); return n == null ? fallback : n.floatValue(); }
    public double getDoubleOr(String key, double fallback) { Number n = number(key); return n == null ? fallback : n.doubleValue(); }
    public boolean getBooleanOr(String key, boolean fallback) { Number n = number(key); return n == null ? fallback : n.byteValue() != 0; }

    public Optional<Boolean> getBoolean(String key) {
        Number n = number(key);
        return n == null ? Optional.empty() : Optional.of(n.byteValue() != 0);
    }

    public ListTag getListOrEmpty(String key) {
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof Tag t ? t.copy() : v));
        return copy;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag t && t.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    /**
     * Prints the Java map form, such as {a=1}, not the SNBT text that the game's toString gives.
     */
    @Override public String toString() { return values.toString(); }
}
