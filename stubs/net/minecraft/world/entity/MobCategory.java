// Stand-in for the host's MobCategory, not the real class: spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
