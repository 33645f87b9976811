package com.mivavio.ramiel.example;

import com.mivavio.ramiel.ramiel;
import com.mivavio.ramiel.ramielClient;
import com.mivavio.ramiel.registry.ModEntities;
import com.mivavio.ramiel.registry.ModItems;
import com.mivavio.ramiel.registry.ModSounds;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does the host's part of loading the mod on the stand-in host in stubs/, then shows what it registered.
 * Modes: none (print the registrations), gametest, attack, render.
 */
public final class RamielExample {
    private static final List<Class<?>> MOD_CLASSES = List.of(ramiel.class, ramielClient.class);

    private RamielExample() {
    }

    /** What the host keeps from loading the mod. */
    public record Loaded(RegisterGameTestsEvent gameTests, EntityRenderersEvent.RegisterRenderers renderers,
            RegisterRenderPipelinesEvent pipelines) {
    }

    /** Loads the mod as the host does on the given side. Once per process: registries do not unload. */
    public static Loaded boot(Dist side) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(ramiel.MODID);
        for (Class<?> modClass : MOD_CLASSES) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(side)) {
                construct(modClass, modBus, container);
            }
            EventBusSubscriber subscriber = modClass.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(side)) {
                modBus.register(modClass);
            }
        }
        // Sound events first, then entity types: the spawn egg's factory reads the entity type.
        for (Registry<?> registry : List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB, BuiltInRegistries.TEST_FUNCTION)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        RegisterRenderPipelinesEvent pipelines = new RegisterRenderPipelinesEvent();
        if (side == Dist.CLIENT) {
            modBus.post(renderers);
            modBus.post(pipelines);
        }
        return new Loaded(modBus.post(new RegisterGameTestsEvent()), renderers, pipelines);
    }

    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) throws ReflectiveOperationException {
        Constructor<?> constructor = modClass.getConstructors()[0];
        List<Object> arguments = new ArrayList<>();
        for (Class<?> parameter : constructor.getParameterTypes()) {
            arguments.add(parameter == IEventBus.class ? modBus : container);
        }
        constructor.newInstance(arguments.toArray());
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        System.setProperty("org.slf4j.simpleLogger.showShortLogName", "true");
        String mode = args.length > 0 ? args[0] : "";
        switch (mode) {
            case "" -> printRegistrations(boot(Dist.DEDICATED_SERVER));
            default -> throw new IllegalArgumentException("Unknown mode " + mode + "; use gametest, attack or render");
        }
    }

    private static void printRegistrations(Loaded loaded) {
        var ramielType = ModEntities.RAMIEL.get();
        System.out.printf("Entity type %s: %.1f x %.1f blocks, max health %.0f%n", ModEntities.RAMIEL.getId(),
                ramielType.getWidth(), ramielType.getHeight(),
                DefaultAttributes.getSupplier(ramielType).getValue(Attributes.MAX_HEALTH));
        ItemStack egg = new ItemStack(ModItems.RAMIEL_SPAWN_EGG.get());
        System.out.printf("Spawn egg %s spawns %s%n", ModItems.RAMIEL_SPAWN_EGG.getId(), SpawnEggItem.getType(egg));
        System.out.printf("Sound event %s%n", ModSounds.ATTACK_SEQUENCE.get().location());
        CreativeModeTab tab = ramiel.RAMIEL_TAB.get();
        System.out.printf("Creative tab %s: title \"%s\", icon %s, items %s%n", ramiel.RAMIEL_TAB.getId(),
                tab.getDisplayName().getString(), itemId(tab.getIconItem()),
                tab.getDisplayItems().stream().map(RamielExample::itemId).toList());
        System.out.println("Game tests:");
        loaded.gameTests().getTests().keySet().forEach(id -> System.out.println("  " + id));
    }

    private static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.entries().entrySet().stream()
                .filter(entry -> entry.getValue() == stack.getItem())
                .map(entry -> entry.getKey().toString()).findFirst().orElse("?");
    }
}
