// Stand-in for the host's net.minecraft.world.level.GameType, not the real class: player game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
