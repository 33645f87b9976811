// Stand-in for the host's net.minecraft.util.random.WeightedList, not the real class: entries of weight one.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;

public final class WeightedList<E> {
    private final List<E> entries;

    private WeightedList(List<E> entries) {
        // Entries cannot be read or picked at random here, unlike the game's list.
        this.entries = List.copyOf(entries);
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public static final class Builder<E> {
        private final List<E> entries = new ArrayList<>();

        public Builder<E> add(E entry) {
            entries.add(entry);
            return this;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(entries);
        }
    }
}
