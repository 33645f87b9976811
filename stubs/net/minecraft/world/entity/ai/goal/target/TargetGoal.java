// Stand-in for the host's TargetGoal, not the real class: keeps a live, attackable target within the follow
// distance and clears it on stop. Sight and reach are not modelled.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    protected TargetGoal(Mob mob, boolean mustSee, boolean mustReach) {
        this.mob = mob;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        double followDistance = getFollowDistance();
        return target != null && target.isAlive() && mob.canAttack(target)
                && mob.distanceToSqr(target) <= followDistance * followDistance;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }
}
