// Stand-in for the host's net.minecraft.core.Registry, not the real class: ids mapped to registered values.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public void register(Identifier id, T value) {
        if (entries.putIfAbsent(id, value) != null) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
    }

    public @Nullable T getValue(ResourceKey<T> entryKey) {
        return entries.get(entryKey.location());
    }

    public Map<Identifier, T> entries() {
        return Collections.unmodifiableMap(entries);
    }

    /**
     * Always gives a direct holder with no key or tags, so is() fails for every tag, while the
     * host gives a registered value its reference holder.
     */
    public Holder<T> wrapAsHolder(T value) {
        return Holder.direct(value);
    }
}
