// Stand-in for the host's ChunkSource, not the real class: the set of loaded chunks; nothing unloads on its own.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

import org.jspecify.annotations.Nullable;

public final class ChunkSource {
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(new ChunkPos(chunkX, chunkZ));
    }

    public @Nullable LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.get(new ChunkPos(chunkX, chunkZ));
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk());
    }
}
