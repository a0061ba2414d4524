// Stand-in for Minecraft's DimensionDataStorage: one saved-data instance per type id, saved to and loaded from CompoundTags in memory.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private record Loaded<T extends SavedData>(SavedDataType<T> type, T data) {
        CompoundTag encode() { return type.codec().encode(data); }
    }

    private final Map<String, Loaded<?>> loaded = new LinkedHashMap<>();
    // What has been written, by type id: the stand-in's disk.
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public DimensionDataStorage() {
    }

    /** Storage whose data is decoded from these tags (as returned by save) when first asked for. */
    public DimensionDataStorage(Map<String, CompoundTag> savedTags) {
        load(savedTags);
    }

    /** Returns the instance for the type: already loaded, decoded from a saved tag, or new (and dirty). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        String key = type.id().toString();
        Loaded<?> existing = loaded.get(key);
        if (existing != null) return (T) existing.data();
        CompoundTag tag = saved.get(key);
        T data;
        if (tag != null) {
            data = type.codec().decode(tag.copy());
        } else {
            data = type.constructor().get();
            data.setDirty();
        }
        loaded.put(key, new Loaded<>(type, data));
        return data;
    }

    /** Encodes every dirty instance, clears its flag, and returns all saved tags by type id (copies). */
    public Map<String, CompoundTag> save() {
        loaded.forEach((key, entry) -> {
            if (entry.data().isDirty()) {
                saved.put(key, entry.encode());
                entry.data().setDirty(false);
            }
        });
        Map<String, CompoundTag> out = new LinkedHashMap<>();
        saved.forEach((k, v) -> out.put(k, v.copy()));
        return out;
    }

    /** Drops all loaded instances and replaces the saved tags; the next computeIfAbsent decodes from them. */
    public void load(Map<String, CompoundTag> savedTags) {
        loaded.clear();
        saved.clear();
        savedTags.forEach((k, v) -> saved.put(k, v.copy()));
    }
}
