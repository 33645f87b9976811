// Stand-in for the host's Enemy, not the real class: marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
