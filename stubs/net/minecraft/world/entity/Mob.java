// Stand-in for the host's net.minecraft.world.entity.Mob, not the real class: goals, controls and target.
// Each tick of a mob with AI: target selector, goal selector, customServerAiStep, move control, look control.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected MoveControl<?> moveControl;
    protected LookControl lookControl;
    protected int xpReward;
    private final PathNavigation navigation = new PathNavigation();
    private @Nullable LivingEntity target;
    private boolean noAi;
    @Nullable EntitySpawnReason spawnReason;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl<>(this);
        this.lookControl = new LookControl(this);
        if (level instanceof ServerLevel) {
            registerGoals();
        }
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    public @Nullable LivingEntity getTarget() {
        return asValidTarget(target);
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** Spectator and creative players are no valid target by default. */
    protected @Nullable LivingEntity asValidTarget(@Nullable LivingEntity target) {
        return target instanceof Player player && (player.isSpectator() || player.isCreative()) ? null : target;
    }

    public MoveControl<?> getMoveControl() {
        return moveControl;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public void stopInPlace() {
        navigation.stop();
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    /** Despawning is not modelled, so every mob already persists. */
    public void setPersistenceRequired() {
    }

    public @Nullable EntitySpawnReason getSpawnType() {
        return spawnReason;
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason spawnReason, @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    @Override
    protected void serverAiStep() {
        if (noAi) {
            return;
        }
        // Both selectors pick goals on every tick here; the host does so only every other tick and
        // just ticks running goals in between.
        targetSelector.tick();
        goalSelector.tick();
        customServerAiStep((ServerLevel) level());
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public boolean canBeLeashed() {
        return true;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean requiresCustomPersistence() {
        return false;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        noAi = input.getBooleanOr("NoAI", false);
    }
}
