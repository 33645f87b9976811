// Stand-in for the host's GameRule, not the real class: a named rule with its default value.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
