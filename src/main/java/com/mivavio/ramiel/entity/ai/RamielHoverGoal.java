/*
 * Moves the entity while no attack runs and its move control holds no wanted position. start picks
 * one destination: a step toward a detected player or strategic raider, then toward the village
 * target, then toward a live target in secondary range, and otherwise a random point 64 to 128
 * blocks from the entity's own position. canContinueToUse ends the goal when the move control
 * arrives, the target or village changes, or 40 ticks pass on a moving target. The next canUse
 * then runs start again and picks a fresh waypoint. stop puts the move control back into waiting
 * so that cycle can begin again.
 */
package com.mivavio.ramiel.entity.ai;

import com.mivavio.ramiel.entity.RamielEntity;

import java.util.EnumSet;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class RamielHoverGoal extends Goal {
    private static final double PREFERRED_CLEARANCE = 64.0D;
    /**
     * Pursuit waypoints are never lower than this far above the target's feet.
     */
    private static final double TARGET_VERTICAL_OFFSET = 64.0D;
    private static final double ROAM_MIN_DISTANCE = 64.0D;
    private static final double ROAM_MAX_DISTANCE = 128.0D;
    /**
     * Pursuit aims to stay this many blocks away from the target horizontally.
     */
    private static final double PURSUIT_STANDOFF_DISTANCE = 36.0D;
    private static final double PURSUIT_STEP = 64.0D;
    private static final double PURSUIT_LATERAL_JITTER = 12.0D;
    private static final double PURSUIT_SPEED = 0.75D;
    /**
     * Waypoints toward moving targets are replaced after 40 ticks, which is two seconds at 20
     * ticks per second.
     */
    private static final int MOBILE_REPATH_TICKS = 40;
    /**
     * Random candidate points tried before falling back to hovering in place.
     */
    private static final int WAYPOINT_ATTEMPTS = 12;

    private final RamielEntity ramiel;
    /**
     * The target the current waypoint was chosen for. canContinueToUse compares it by identity
     * with the entity's current target.
     */
    private @Nullable LivingEntity trackedTarget;
    private @Nullable BlockPos pursuedVillage;
    /**
     * Tick count when start last ran, used by mobileWaypointExpired.
     */
    private int waypointStartTick;

    public RamielHoverGoal(RamielEntity ramiel) {
        this.ramiel = ramiel;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /**
     * hasWanted is true while the move control is in MOVE_TO, so the goal starts only once the
     * previous waypoint is reached or cleared.
     */
    @Override public boolean canUse() {
        return !this.ramiel.isAttackSequenceActive()
            && !this.ramiel.getMoveControl().hasWanted();
    }

    @Override public boolean canContinueToUse() {
        if (this.ramiel.isAttackSequenceActive()
            || !this.ramiel.getMoveControl().hasWanted()) {
            return false;
        }

        LivingEntity currentTarget = this.ramiel.getTarget();
        // While a player is detected, the goal continues only for that same target and only for 40
        // ticks.
        if (this.ramiel.hasDetectedPlayer()) {
            return trackedTarget == currentTarget && !mobileWaypointExpired();
        }
        if (currentTarget != null && this.ramiel.isStrategicRaider(currentTarget)) {
            return trackedTarget == currentTarget && !mobileWaypointExpired();
        }
        // A player or raider was tracked but none is targeted now, so the goal ends and start
        // replans.
        if (trackedTarget instanceof Player || this.ramiel.isStrategicRaider(trackedTarget)) {
            return false;
        }
        // A changed or cleared village target also forces a replan.
        if (!Objects.equals(pursuedVillage, this.ramiel.getVillageTarget())) {
            return false;
        }
        // A village pursuit has no time limit and lasts until arrival. Otherwise both fields are
        // null while roaming, or the circled target must be unchanged and the 40 ticks not yet
        // used up.
        return pursuedVillage != null
            || (trackedTarget == currentTarget && !mobileWaypointExpired());
    }

    @Override public void start() {
        LivingEntity target = this.ramiel.getTarget();
        boolean targetingPlayer = target != null && this.ramiel.isDetectedPlayer(target);
        boolean targetingRaider = !targetingPlayer
            && target != null
            && this.ramiel.isStrategicRaider(target);

        // The village target is refreshed only when no player or raider claims priority.
        if (!targetingPlayer && !targetingRaider) {
            this.ramiel.refreshVillageTargetIfDue();
        }
        BlockPos villageTarget =
            !targetingPlayer && !targetingRaider
                ? this.ramiel.getVillageTarget()
                : null;
        waypointStartTick = this.ramiel.tickCount;
        trackedTarget = !targetingPlayer && !targetingRaider ? null : target;
        pursuedVillage = villageTarget;

        if (trackedTarget != null) {
            if (trySetPursuitWaypoint(
                trackedTarget.getX(),
                trackedTarget.getZ(),
                trackedTarget.getY() + TARGET_VERTICAL_OFFSET
            )) {
                return;
            }
            hoverSafelyInPlace();
            return;
        } else if (villageTarget != null) {
            // Half a block is added so the waypoint aims at the centre of the village block.
            if (trySetPursuitWaypoint(
                villageTarget.getX() + 0.5D,
                villageTarget.getZ() + 0.5D,
                villageTarget.getY() + TARGET_VERTICAL_OFFSET
            )) {
                return;
            }
            hoverSafelyInPlace();
            return;
        }

        // A live target in secondary range is pursued like a player, but no priority check is
        // needed.
        boolean circlingTarget = target != null
            && target.isAlive()
            && this.ramiel.isWithinSecondaryTargetRange(target);
        trackedTarget = circlingTarget ? target : null;
        if (trackedTarget != null) {
            if (trySetPursuitWaypoint(
                trackedTarget.getX(),
                trackedTarget.getZ(),
                trackedTarget.getY() + TARGET_VERTICAL_OFFSET
            )) {
                return;
            }
            hoverSafelyInPlace();
            return;
        }

        double anchorX = circlingTarget ? target.getX() : this.ramiel.getX();
        double anchorZ = circlingTarget ? target.getZ() : this.ramiel.getZ();
        for (int attempt = 0; attempt < WAYPOINT_ATTEMPTS; attempt++) {
            // The random angle falls in 0 to 2π and the distance in 64 to 128 blocks. Points are
            // tried until one lies on loaded terrain.
            double angle = this.ramiel.getRandom().nextDouble()
                * (float) (Math.PI * 2.0D);
            double distance = Mth.lerp(
                this.ramiel.getRandom().nextDouble(),
                ROAM_MIN_DISTANCE,
                ROAM_MAX_DISTANCE
            );
            double wantedX = anchorX
                + Math.cos(angle) * distance;
            double wantedZ = anchorZ
                + Math.sin(angle) * distance;
            if (this.ramiel.isHoverTerrainLoadedAt(wantedX, wantedZ)) {
                // Roaming altitude is 32 blocks above the minimum hover height at the chosen
                // point, with no target-relative floor.
                double wantedY =
                    this.ramiel.getMinimumHoverYAt(wantedX, wantedZ)
                    + 32.0D;
                this.ramiel.getMoveControl().setWantedPosition(
                    wantedX,
                    wantedY,
                    wantedZ,
                    1.0D
                );
                return;
            }
        }
        // All 12 points were on unloaded terrain.
        hoverSafelyInPlace();
    }

    /**
     * Picks a pursuit waypoint along the horizontal line from the entity to the target. Example at
     * 100 blocks: the first attempt steps straight ahead min(64, 100 − 36) = 64 blocks. Later
     * attempts shorten the step to 60–100% and shift it up to ±12 blocks sideways. At 50 blocks
     * the step is 14. At 20 blocks, inside the standoff, the point sits 36 blocks from the target
     * on the entity's side, so the entity backs off 16 blocks. Returns false when no attempt lands
     * on loaded terrain.
     */
    private boolean trySetPursuitWaypoint(
        double targetX,
        double targetZ,
        double minimumTargetY
    ) {
        double dx = targetX - this.ramiel.getX();
        double dz = targetZ - this.ramiel.getZ();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        double normalX;
        double normalZ;
        if (horizontalDistance > 1.0E-5D) {
            normalX = dx / horizontalDistance;
            normalZ = dz / horizontalDistance;
        } else {
            // When the entity is directly above the target, a fixed direction per entity is used
            // instead. For example, id 5 gives 485 mod 360 = 125 degrees. floorMod keeps the angle
            // in 0 to 359 even if id * 97 is negative.
            double fallbackAngle =
                Math.floorMod(this.ramiel.getId() * 97, 360)
                * Math.PI
                / 180.0D;
            normalX = Math.cos(fallbackAngle);
            normalZ = Math.sin(fallbackAngle);
        }

        for (int attempt = 0; attempt < WAYPOINT_ATTEMPTS; attempt++) {
            double wantedX;
            double wantedZ;
            if (horizontalDistance > PURSUIT_STANDOFF_DISTANCE) {
                double forwardDistance = Math.min(
                    PURSUIT_STEP,
                    horizontalDistance - PURSUIT_STANDOFF_DISTANCE
                );
                if (attempt > 0) {
                    forwardDistance *=
                        0.60D + this.ramiel.getRandom().nextDouble() * 0.40D;
                }
                double lateral = attempt == 0
                    ? 0.0D
                    : (this.ramiel.getRandom().nextDouble() - 0.5D)
                        * PURSUIT_LATERAL_JITTER
                        * 2.0D;
                // The sideways offset runs along (−normalZ, normalX), which is perpendicular to
                // the line toward the target.
                wantedX = this.ramiel.getX()
                    + normalX * forwardDistance
                    - normalZ * lateral;
                wantedZ = this.ramiel.getZ()
                    + normalZ * forwardDistance
                    + normalX * lateral;
            } else {
                wantedX = targetX - normalX * PURSUIT_STANDOFF_DISTANCE;
                wantedZ = targetZ - normalZ * PURSUIT_STANDOFF_DISTANCE;
            }

            if (this.ramiel.isHoverTerrainLoadedAt(wantedX, wantedZ)) {
                double wantedY =
                    this.ramiel.getMinimumHoverYAt(wantedX, wantedZ)
                    + 32.0D;
                // The waypoint rises to whichever is higher, 32 above the terrain floor or 64
                // above the target.
                wantedY = Math.max(wantedY, minimumTargetY);
                this.ramiel.getMoveControl().setWantedPosition(
                    wantedX,
                    wantedY,
                    wantedZ,
                    PURSUIT_SPEED
                );
                return true;
            }
        }
        return false;
    }

    private boolean mobileWaypointExpired() {
        return this.ramiel.tickCount - waypointStartTick >= MOBILE_REPATH_TICKS;
    }

    @Override public void stop() {
        // getMoveControl is typed as the base class, and only RamielMoveControl offers stopMoving.
        // Setting WAIT makes hasWanted false, so canUse can fire again.
        if (this.ramiel.getMoveControl() instanceof RamielMoveControl moveControl) {
            moveControl.stopMoving();
        }
        trackedTarget = null;
        pursuedVillage = null;
    }

    /**
     * Keeps the current x and z and never descends. It climbs to 32 blocks above the minimum hover
     * height when below it. If the entity is already high enough, the move control sees arrival at
     * once and the goal ends for a replan.
     */
    private void hoverSafelyInPlace() {
        double safeY =
            this.ramiel.getMinimumHoverYAt(this.ramiel.getX(), this.ramiel.getZ())
            + 32.0D;
        this.ramiel.getMoveControl().setWantedPosition(
            this.ramiel.getX(),
            Math.max(this.ramiel.getY(), safeY),
            this.ramiel.getZ(),
            0.75D
        );
    }
}
