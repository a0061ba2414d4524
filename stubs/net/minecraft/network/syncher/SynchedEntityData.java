// Stand-in for Minecraft's SynchedEntityData: an entity's synced values by accessor.
package net.minecraft.network.syncher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        Object value = values.get(accessor);
        if (value == null) throw new IllegalArgumentException("Unknown data item " + accessor.id());
        return (T) value;
    }

    /**
     * Stores any accessor and flags nothing as changed, unlike the game, which marks changed
     * values for syncing.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) { values.put(accessor, value); }
}
