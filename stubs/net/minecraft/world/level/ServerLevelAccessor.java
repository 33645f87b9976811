// Stand-in for the host's ServerLevelAccessor, not the real class: the level handed to finalizeSpawn.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
