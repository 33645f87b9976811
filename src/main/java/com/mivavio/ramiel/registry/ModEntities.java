/*
 * Registers the boss entity type under the "ramiel" namespace through a deferred register and
 * gives it an attribute set. register must get the mod event bus so the entry is created; the
 * attribute listener reads RAMIEL.get() only when the attribute event fires.
 */
package com.mivavio.ramiel.registry;

import com.mivavio.ramiel.entity.RamielEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities("ramiel");

    /**
     * The collision box comes from RamielEntity constants, with eye height 2 and name tag offset
     * 52; updateInterval(1) sends position updates every tick, and the entity stays tracked far
     * from players.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RamielEntity>> RAMIEL = ENTITY_TYPES.registerEntityType(
            "ramiel",
            RamielEntity::new,
            MobCategory.MONSTER,
            builder -> builder.sized(RamielEntity.COLLISION_WIDTH, RamielEntity.COLLISION_HEIGHT)
                    .eyeHeight(2.0F).nameTagOffset(52.0F)
                    .fireImmune()
                    .canSpawnFarFromPlayer()
                    .clientTrackingRange(48)
                    .updateInterval(1)
    );

    private ModEntities() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModEntities::registerAttributes);
    }

    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(RAMIEL.get(), RamielEntity.createAttributes().build());
    }
}
