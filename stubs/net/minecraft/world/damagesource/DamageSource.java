// Stand-in for the host's DamageSource, not the real class: a kind of damage and who caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public record DamageSource(String type, @Nullable Entity causingEntity) {
}
