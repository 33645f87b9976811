// Stand-in for the host's DifficultyInstance, not the real class: the local difficulty handed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance {
}
