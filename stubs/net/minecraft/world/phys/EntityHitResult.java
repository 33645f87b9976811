// Stand-in for the host's net.minecraft.world.phys.EntityHitResult, not the real class: the entity a ray hit.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public record EntityHitResult(Entity getEntity, Vec3 getLocation) {
}
