// Stand-in for the host's LivingEntity, not the real class: attributes, health, damage, death and flight.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    private int deathTime;

    /** Throws when the type has no attributes, as the host does. */
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0);
    }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (!isAlive() || amount <= 0.0F) {
            return false;
        }
        // Takes off the full amount; the host first applies invulnerability time, armor and other
        // reductions.
        setHealth(health - amount);
        return true;
    }

    public boolean canAttack(LivingEntity target) {
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return isAlive();
    }

    public boolean onClimbable() {
        return false;
    }

    protected void pushEntities() {
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) {
            tickDeath();
            return;
        }
        serverAiStep();
        travel(Vec3.ZERO);
    }

    /** A dead entity leaves the level after 20 ticks. */
    protected void tickDeath() {
        if (++deathTime >= 20) {
            discard();
        }
    }

    protected void serverAiStep() {
    }

    public void travel(Vec3 travelVector) {
        // Always takes the flying path, so nothing falls; the host's travel applies gravity to
        // entities in air.
        travelFlying(travelVector, 0.02F);
    }

    /** Moves by the delta movement after adding the input scaled by the speed, then damps it. */
    protected void travelFlying(Vec3 travelVector, float speed) {
        setDeltaMovement(getDeltaMovement().add(travelVector.scale(speed)));
        // Sets the position outright, passing through blocks, where the host moves with collision.
        setPos(position().add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putDouble("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        setHealth((float) input.getDoubleOr("Health", health));
    }
}
