// Stand-in for the host's PoiRecord, not the real class: one point of interest; nobody claims one here.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public record PoiRecord(BlockPos getPos, Holder<PoiType> getPoiType) {
    public boolean isOccupied() {
        return false;
    }
}
