// Stand-in for the host's net.minecraft.world.level.Explosion, not the real class: its damage source.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public interface Explosion {
    static DamageSource getDefaultDamageSource(Level level, @Nullable Entity source) {
        return level.damageSources().explosion(source);
    }
}
