// Stand-in for the host's net.minecraft.nbt.CompoundTag, not the real class: named values of saved data.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public @Nullable Object get(String key) {
        return values.get(key);
    }
}
