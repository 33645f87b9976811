// Stand-in for the host's net.minecraft.world.level.ChunkPos, not the real class: a chunk's coordinates.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
