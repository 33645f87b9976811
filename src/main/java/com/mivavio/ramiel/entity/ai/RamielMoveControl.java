/*
 * Flies the entity toward the wanted point with inertia instead of moving it directly. Each tick
 * in MOVE_TO it raises the target height to the safe hover height and blends the current velocity
 * toward full speed along the line to the target. Within 6 blocks it switches to WAIT and slows
 * down. An active attack sequence clears any pending move.
 */
package com.mivavio.ramiel.entity.ai;

import com.mivavio.ramiel.entity.RamielEntity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

/** Steers toward the wanted position with gradual 3D flight. */
public final class RamielMoveControl extends MoveControl<RamielEntity> {
    private static final double ARRIVAL_DISTANCE = 6.0D;
    private static final double STEERING_FACTOR = 0.08D;

    public RamielMoveControl(RamielEntity ramiel) {
        super(ramiel);
    }

    public void stopMoving() {
        operation = Operation.WAIT;
    }

    @Override public void tick() {
        // An attack forces WAIT, so no move order survives it. The hover goal must set a new one
        // once the attack ends.
        if (operation != Operation.MOVE_TO || mob.isAttackSequenceActive()) {
            if (mob.isAttackSequenceActive()) {
                operation = Operation.WAIT;
            }
            return;
        }

        /* Never aim below the safe hover height at either the destination
         * or the current position. */
        double safeDestinationY =
            mob.getMinimumHoverYAt(wantedX, wantedZ);
        double safeLocalY =
            mob.getMinimumHoverYAt(mob.getX(), mob.getZ());
        double adjustedWantedY =
            Math.max(wantedY, Math.max(safeDestinationY, safeLocalY));
        Vec3 offset = new Vec3(
            wantedX - mob.getX(),
            adjustedWantedY - mob.getY(),
            wantedZ - mob.getZ()
        );
        double distance = offset.length();
        if (distance < ARRIVAL_DISTANCE) {
            operation = Operation.WAIT;
            // Scaling velocity by 0.75 on arrival bleeds off speed instead of stopping abruptly.
            mob.setDeltaMovement(mob.getDeltaMovement().scale(0.75D));
            return;
        }

        // For example, a flying speed of 0.6 with modifier 0.75 gives a cap of 0.45 blocks per
        // tick.
        double maxSpeed = mob.getAttributeValue(Attributes.FLYING_SPEED) * speedModifier;
        Vec3 desiredVelocity = offset.scale(maxSpeed / distance);
        // Each tick keeps 92% of the old velocity and adds 8% of the desired velocity. The two
        // balance when the velocity equals the desired velocity, so speed rises gradually and
        // turns are wide.
        Vec3 velocity = mob.getDeltaMovement().scale(0.92D)
            .add(desiredVelocity.scale(STEERING_FACTOR));
        if (velocity.lengthSqr() > maxSpeed * maxSpeed) {
            velocity = velocity.normalize().scale(maxSpeed);
        }
        mob.setDeltaMovement(velocity);
    }
}
