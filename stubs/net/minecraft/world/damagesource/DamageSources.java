// Stand-in for the host's DamageSources, not the real class: the damage kinds in use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public final class DamageSources {
    public DamageSource sonicBoom(Entity source) {
        return new DamageSource("sonic_boom", source);
    }

    public DamageSource explosion(@Nullable Entity source) {
        return new DamageSource("explosion", source);
    }
}
