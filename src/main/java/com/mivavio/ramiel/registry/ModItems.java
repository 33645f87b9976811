/*
 * Registers one spawn egg item for the boss entity under the "ramiel" namespace. The egg's
 * properties call ModEntities.RAMIEL.get() when the item is built, so the entity register must be
 * attached as well. Each egg stacks to one.
 */
package com.mivavio.ramiel.registry;

import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ramiel");

    public static final DeferredItem<SpawnEggItem> RAMIEL_SPAWN_EGG = ITEMS.registerItem(
            "ramiel_spawn_egg",
            properties -> new SpawnEggItem(properties.spawnEgg(ModEntities.RAMIEL.get()).stacksTo(1))
    );

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
