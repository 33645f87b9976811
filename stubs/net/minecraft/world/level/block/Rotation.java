// Stand-in for the host's net.minecraft.world.level.block.Rotation, not the real class: test structure rotation.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE
}
