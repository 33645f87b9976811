// Stand-in for the host's TargetingConditions, not the real class: combat targeting rules. Line of sight and
// invisibility are never checked in the stand-in.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public final class TargetingConditions {
    private double range = -1.0;
    private @Nullable Selector selector;

    private TargetingConditions() {
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions();
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        return this;
    }

    public TargetingConditions selector(@Nullable Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, @Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive()) {
            return false;
        }
        if (selector != null && !selector.test(target, level)) {
            return false;
        }
        // Teams and alliances are not checked here, unlike the host, which rejects an allied
        // target.
        if (attacker != null) {
            if (!attacker.canAttack(target)) {
                return false;
            }
            return range < 0.0 || attacker.distanceToSqr(target) <= range * range;
        }
        return true;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
