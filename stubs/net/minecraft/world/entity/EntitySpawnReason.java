// Stand-in for the host's EntitySpawnReason, not the real class: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    COMMAND,
    SPAWN_ITEM_USE,
    LOAD
}
