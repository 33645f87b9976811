// Stand-in for the host's net.minecraft.world.Difficulty, not the real class: the difficulty levels.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    NORMAL
}
