// Stand-in for the host's ValueInput, not the real class: reads save data from a CompoundTag, with defaults.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public int getIntOr(String key, int fallback) {
        return tag.get(key) instanceof Integer value ? value : fallback;
    }

    public long getLongOr(String key, long fallback) {
        return tag.get(key) instanceof Long value ? value : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        return tag.get(key) instanceof Double value ? value : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return tag.get(key) instanceof Boolean value ? value : fallback;
    }
}
