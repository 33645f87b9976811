/*
 * A Goal that holds MOVE and LOOK and starts the entity's attack sequence. canUse chooses one
 * target in priority order (a detected player, a strategic raider, an attackable village point,
 * then any live target in secondary range) and stores it in the pending fields. start launches the
 * attack from that choice. tick holds the entity still and turns it toward the target. The goal
 * runs while the entity reports an active attack sequence, and stop clears the pending fields.
 */
package com.mivavio.ramiel.entity.ai;

import com.mivavio.ramiel.entity.RamielEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RamielAttackGoal extends Goal {
    private final RamielEntity ramiel;
    private @Nullable LivingEntity pendingLivingTarget;
    private @Nullable Vec3 pendingVillagePoint;

    public RamielAttackGoal(RamielEntity ramiel) {
        this.ramiel = ramiel;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() {
        // Both pending fields are reset on every check, so a choice left over from an earlier
        // failed check cannot reach start.
        pendingLivingTarget = null;
        pendingVillagePoint = null;

        if (!this.ramiel.canBeginAttack()) {
            return false;
        }

        LivingEntity target = this.ramiel.getTarget();
        // A player or raider target ends the search even when it is outside the laser envelope.
        // The goal then declines instead of falling through to a village.
        if (target != null && this.ramiel.isDetectedPlayer(target)) {
            pendingLivingTarget = target;
            return this.ramiel.isWithinLaserAttackEnvelope(target);
        }
        if (target != null && this.ramiel.isStrategicRaider(target)) {
            pendingLivingTarget = target;
            return this.ramiel.isWithinLaserAttackEnvelope(target);
        }

        this.ramiel.refreshVillageTargetIfDue();
        if (this.ramiel.getVillageTarget() != null) {
            pendingVillagePoint = this.ramiel.getAttackableVillagePoint();
            // The village branch succeeds only when the entity yields a concrete point to aim at.
            return pendingVillagePoint != null;
        }

        if (target != null
            && target.isAlive()
            && this.ramiel.isWithinSecondaryTargetRange(target)
            && this.ramiel.isWithinLaserAttackEnvelope(target)) {
            pendingLivingTarget = target;
            return true;
        }
        return false;
    }

    @Override public boolean canContinueToUse() {
        return this.ramiel.isAttackSequenceActive();
    }

    @Override public void start() {
        LivingEntity currentTarget = this.ramiel.getTarget();
        // The current target is checked again here. A detected player in the envelope wins over a
        // village point chosen in canUse, and the point is cleared so tick does not fall back to
        // it.
        if (currentTarget != null
            && this.ramiel.isDetectedPlayer(currentTarget)
            && this.ramiel.isWithinLaserAttackEnvelope(currentTarget)) {
            this.ramiel.beginAttack(currentTarget);
            pendingVillagePoint = null;
        } else if (pendingVillagePoint != null) {
            this.ramiel.beginVillageAttack(pendingVillagePoint);
        } else if (pendingLivingTarget != null) {
            this.ramiel.beginAttack(pendingLivingTarget);
        }
        this.ramiel.getNavigation().stop();
    }

    @Override public void tick() {
        // Each tick the entity is halted. It faces a detected player first, then the village
        // point, then any live target. A 360 degree turn limit lets it face the target within a
        // single tick.
        this.ramiel.stopInPlace();

        LivingEntity target = this.ramiel.getTarget();
        if (target != null && this.ramiel.isDetectedPlayer(target)) {
            this.ramiel.getLookControl().setLookAt(target, 360.0F, 360.0F);
        } else if (pendingVillagePoint != null) {
            this.ramiel.getLookControl().setLookAt(
                pendingVillagePoint.x,
                pendingVillagePoint.y,
                pendingVillagePoint.z,
                360.0F,
                360.0F
            );
        } else if (target != null && target.isAlive()) {
            this.ramiel.getLookControl().setLookAt(target, 360.0F, 360.0F);
        }
    }

    @Override public void stop() {
        pendingLivingTarget = null;
        pendingVillagePoint = null;
    }
}
