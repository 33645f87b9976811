// Stand-in for the host's PoiManager, not the real class: the points of interest that placed blocks register.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

public final class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new HashMap<>();

    public void add(BlockPos pos, Holder<PoiType> type) {
        records.put(pos, new PoiRecord(pos, type));
    }

    public void remove(BlockPos pos) {
        records.remove(pos);
    }

    public Optional<Holder<PoiType>> getType(BlockPos pos) {
        return Optional.ofNullable(records.get(pos)).map(PoiRecord::getPoiType);
    }

    /** Every record counts for ANY, the only occupancy in use. */
    public Stream<PoiRecord> getInChunk(Predicate<Holder<PoiType>> typePredicate, ChunkPos chunkPos, Occupancy occupancy) {
        return records.values().stream()
                .filter(record -> SectionPos.blockToSectionCoord(record.getPos().getX()) == chunkPos.x()
                        && SectionPos.blockToSectionCoord(record.getPos().getZ()) == chunkPos.z())
                .filter(record -> typePredicate.test(record.getPoiType()));
    }

    public enum Occupancy {
        ANY
    }
}
