/*
 * A nearest-target goal that ignores line of sight and invisibility and limits range by horizontal
 * distance. Player targets come from the entity's findPriorityPlayer instead of a distance search.
 * Other types come from a box search filtered by noLineOfSightConditions, which keeps the nearest
 * candidate to the eye position. canContinueToUse keeps a player only while the entity reports it
 * as detected, and re-tests the same conditions for any other target.
 */
package com.mivavio.ramiel.entity.ai;

import com.mivavio.ramiel.entity.RamielEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** Nearest-target goal with an explicit horizontal range and no line-of-sight requirement. */
public final class RamielNearestTargetGoal<T extends LivingEntity>
    extends NearestAttackableTargetGoal<T> {
    private final RamielEntity ramiel;
    private final double explicitRange;
    private final TargetingConditions noLineOfSightConditions;

    public RamielNearestTargetGoal(RamielEntity mob, Class<T> targetType,
        int randomInterval, double explicitRange,
        TargetingConditions.@Nullable Selector selector) {
        // The two false flags turn off the base goal's must-see and must-reach checks.
        super(
            mob,
            targetType,
            randomInterval,
            false,
            false,
            selector
        );
        // NaN, infinity, zero and negative ranges are rejected, so explicitRange is always
        // positive after construction.
        if (!Double.isFinite(explicitRange) || explicitRange <= 0.0D) {
            throw new IllegalArgumentException(
                "Target range must be finite and positive"
            );
        }

        this.ramiel = mob;
        this.explicitRange = explicitRange;
        this.noLineOfSightConditions = TargetingConditions.forCombat()
            /* The vanilla range is only a broad prefilter; exact horizontal
             * distance is checked by the selector. */
            .range(RamielEntity.TARGET_QUERY_DISTANCE)
            .ignoreLineOfSight()
            .ignoreInvisibilityTesting()
            .selector((candidate, level) ->
                isWithinHorizontalRange(candidate)
                    && (selector == null || selector.test(candidate, level))
            );
    }

    @Override protected double getFollowDistance() {
        return explicitRange > 0.0D ? explicitRange : RamielEntity.ACQUISITION_RANGE;
    }

    @Override protected void findTarget() {
        ServerLevel level = (ServerLevel) this.mob.level();
        // Player goals skip the geometric search and take whatever the entity ranks first. A null
        // result leaves no target, and the base canUse then fails.
        if (targetType == Player.class || targetType == ServerPlayer.class) {
            Player priorityPlayer = ramiel.findPriorityPlayer(
                level.players(),
                false
            );
            target = priorityPlayer == null
                ? null
                : targetType.cast(priorityPlayer);
            return;
        }

        // The box query accepts everything. Range, the caller's selector and nearest-candidate
        // choice all come from getNearestEntity applying noLineOfSightConditions.
        target = level.getNearestEntity(
            level.getEntitiesOfClass(
                targetType,
                getHorizontalTargetSearchArea(),
                candidate -> true
            ),
            noLineOfSightConditions,
            this.mob,
            this.mob.getX(),
            this.mob.getEyeY(),
            this.mob.getZ()
        );
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity currentTarget = this.mob.getTarget();
        if (targetType == Player.class || targetType == ServerPlayer.class) {
            return currentTarget instanceof Player
                && ramiel.isDetectedPlayer(currentTarget);
        }
        // A non-player target is kept only while it still meets the combat, vertical and
        // horizontal conditions, checked on every call.
        return currentTarget != null
            && targetType.isInstance(currentTarget)
            && noLineOfSightConditions.test(
                (ServerLevel) this.mob.level(),
                this.mob,
                currentTarget
            );
    }

    /**
     * The box extends explicitRange horizontally and TARGET_QUERY_DISTANCE vertically. Its corners
     * reach beyond the range circle, and isWithinHorizontalRange trims them.
     */
    private AABB getHorizontalTargetSearchArea() {
        return this.mob.getBoundingBox().inflate(
            explicitRange,
            RamielEntity.TARGET_QUERY_DISTANCE,
            explicitRange
        );
    }

    /**
     * Squared distances avoid a square root. With range 100, a candidate at dx = 80, dz = 80 is
     * inside the box, but 12800 > 10000, so it is rejected.
     */
    private boolean isWithinHorizontalRange(LivingEntity candidate) {
        double dx = this.mob.getX() - candidate.getX();
        double dz = this.mob.getZ() - candidate.getZ();
        return dx * dx + dz * dz <= explicitRange * explicitRange;
    }
}
