// Stand-in for the host's net.minecraft.world.entity.EntityType, not the real class: factory, size and spawning.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public final class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean allowedInPeaceful;
    private final Holder.Reference<EntityType<?>> holder;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> key) {
        this.factory = builder.factory;
        this.width = builder.width;
        this.height = builder.height;
        this.eyeHeight = builder.eyeHeight < 0.0F ? builder.height * 0.85F : builder.eyeHeight;
        this.allowedInPeaceful = builder.allowedInPeaceful;
        this.holder = new Holder.Reference<>(key, this, Set.of());
    }

    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // This stub has no feature-flag check, unlike the game, which returns null when the type
        // is not enabled in the level.
        T entity = factory.create(this, level);
        if (entity instanceof Mob mob) {
            mob.spawnReason = reason;
        }
        return entity;
    }

    /** Creates at the block's centre, finalizes and adds; the item stack and moving flags are not modelled. */
    public @Nullable T spawn(ServerLevel level, @Nullable ItemStack stack, @Nullable LivingEntity owner, BlockPos pos,
            EntitySpawnReason reason, boolean tryMoveDown, boolean moveUp) {
        T entity = create(level, reason);
        if (entity == null) {
            return null;
        }
        // No rotation is set here, unlike the game, which also turns the entity to a random yaw.
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (entity instanceof Mob mob) {
            // The stub passes a blank difficulty, unlike the game, which passes the local
            // difficulty at the entity's position.
            mob.finalizeSpawn(level, new DifficultyInstance(), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public boolean isAllowedInPeaceful() {
        return allowedInPeaceful;
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    @Override
    public String toString() {
        return String.valueOf(holder.key().location());
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1.0F;
        private boolean allowedInPeaceful = true;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** Spawn categories are not modelled by the stand-in. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> notInPeaceful() {
            this.allowedInPeaceful = false;
            return this;
        }

        /** Name tags, far spawning, fire immunity and network tracking are not modelled by the stand-in. */
        public Builder<T> nameTagOffset(float offset) {
            return this;
        }

        public Builder<T> fireImmune() {
            return this;
        }

        public Builder<T> canSpawnFarFromPlayer() {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
