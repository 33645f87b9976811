// Stand-in for the host's ProjectileUtil, not the real class: the nearest entity whose box a segment crosses.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
            Predicate<Entity> filter, double maxDistanceSqr) {
        EntityHitResult nearest = null;
        double nearestDistanceSqr = maxDistanceSqr;
        for (Entity entity : shooter.level().getEntities(shooter, searchBox, filter)) {
            // Uses the bare box; the host first grows it by the entity's pick radius.
            AABB box = entity.getBoundingBox();
            Optional<Vec3> hit = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < nearestDistanceSqr) {
                nearest = new EntityHitResult(entity, hit.get());
                nearestDistanceSqr = from.distanceToSqr(hit.get());
            }
        }
        return nearest;
    }
}
