// Stand-in for the host's DefaultAttributes, not the real class: attributes per entity type. Vanilla types carry
// their own; mod types get theirs from EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Keeps one attribute supplier per entity type in a mutable map; looking up a type without one
 * throws, and put replaces any earlier entry.
 */
public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>(Map.of(
            EntityTypes.COW, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).build(),
            EntityTypes.PILLAGER, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 24.0).build(),
            EntityTypes.PLAYER, LivingEntity.createLivingAttributes().build()));

    private DefaultAttributes() {
    }

    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + type);
        }
        return supplier;
    }

    public static void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
