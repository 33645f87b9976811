// Stand-in for the host's SynchedEntityData, not the real class: an entity's defined values by accessor id.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /**
     * Ids come from one uncapped counter shared by every class, unlike the game, which numbers ids
     * per entity class, following those of its superclass.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) defined(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        defined(accessor);
        // Nothing is marked dirty and onSyncedDataUpdated is not called, unlike the game.
        values.put(accessor.id(), value);
    }

    private Object defined(EntityDataAccessor<?> accessor) {
        Object value = values.get(accessor.id());
        if (value == null) {
            throw new IllegalArgumentException("Entity data " + accessor.id() + " was never defined");
        }
        return value;
    }

    public static final class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) {
                throw new IllegalArgumentException("Entity data " + accessor.id() + " is defined twice");
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
