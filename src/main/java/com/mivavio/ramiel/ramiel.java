/*
 * Mod entry point: it hands the mod event bus to the entity, item, sound and game test registry
 * classes. It also defines and registers the mod's own creative tab.
 */
package com.mivavio.ramiel;

import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModGameTests;
import com.mivavio.ramiel.registry.ModItems;
import com.mivavio.ramiel.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(ramiel.MODID)
public class ramiel {
    public static final String MODID = "ramiel";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Entries added here are queued and only registered once this register is attached to the bus
     * in the constructor.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);
    /**
     * The icon and contents suppliers read the spawn egg only when the tab is built, so the egg
     * needs no registration yet here.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> RAMIEL_TAB = CREATIVE_MODE_TABS.register("ramiel", () -> CreativeModeTab.builder().title(Component.translatable("itemGroup.ramiel")).withTabsBefore(CreativeModeTabs.COMBAT).icon(() -> ModItems.RAMIEL_SPAWN_EGG.get().getDefaultInstance()).displayItems((parameters, output) -> output.accept(ModItems.RAMIEL_SPAWN_EGG.get())).build());

    /**
     * NeoForge calls this constructor with the mod event bus and container.
     */
    public ramiel(IEventBus modEventBus, ModContainer modContainer) {
        ModEntities.register(modEventBus);
        ModItems.register(modEventBus);
        ModSounds.register(modEventBus);
        ModGameTests.register(modEventBus);
        // Without this call the Ramiel tab would never be registered.
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
