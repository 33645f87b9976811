// Stand-in for the host's ExplosionDamageCalculator, not the real class: the mod passes none.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
