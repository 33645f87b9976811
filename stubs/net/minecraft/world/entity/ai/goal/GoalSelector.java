// Stand-in for the host's GoalSelector, not the real class. Each tick: running goals that can no longer continue
// stop; then, by priority, a goal that can use starts if each of its flags is free or held by a goal of a larger
// priority number, which stops; then running goals tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::priority));
    }

    public void tick() {
        for (WrappedGoal goal : goals) {
            if (goal.running && !goal.goal.canContinueToUse()) {
                stop(goal);
            }
        }
        for (WrappedGoal goal : goals) {
            if (!goal.running && flagsAvailableTo(goal) && goal.goal.canUse()) {
                for (Goal.Flag flag : goal.goal.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null) {
                        stop(holder);
                    }
                    lockedFlags.put(flag, goal);
                }
                goal.running = true;
                goal.goal.start();
            }
        }
        for (WrappedGoal goal : goals) {
            if (goal.running) {
                goal.goal.tick();
            }
        }
    }

    private boolean flagsAvailableTo(WrappedGoal goal) {
        for (Goal.Flag flag : goal.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.priority <= goal.priority) {
                return false;
            }
        }
        return true;
    }

    private void stop(WrappedGoal goal) {
        goal.running = false;
        lockedFlags.values().removeIf(holder -> holder == goal);
        goal.goal.stop();
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private int priority() {
            return priority;
        }
    }
}
