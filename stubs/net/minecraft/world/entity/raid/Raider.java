// Stand-in for the host's Raider, not the real class: the raid mobs.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public abstract class Raider extends Mob implements Enemy {
    protected Raider(EntityType<? extends Raider> type, Level level) {
        super(type, level);
    }
}
