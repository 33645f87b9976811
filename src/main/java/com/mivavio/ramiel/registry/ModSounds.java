/*
 * Registers the boss's attack sequence sound under the "ramiel" namespace. Every event created by
 * the private helper has a fixed range, so it stays audible far beyond the default sound distance.
 */
package com.mivavio.ramiel.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * 768 blocks is the fixed audible range given to every sound made by register(String).
     */
    private static final float BOSS_SOUND_RANGE = 768.0F;

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "ramiel");

    public static final DeferredHolder<SoundEvent, SoundEvent> ATTACK_SEQUENCE = register("attack_sequence");

    private ModSounds() {
    }

    /**
     * The name becomes the sound event id, which is handed to the factory.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, id -> SoundEvent.createFixedRangeEvent(id, BOSS_SOUND_RANGE));
    }

    public static void register(IEventBus modEventBus) {
        SOUND_EVENTS.register(modEventBus);
    }
}
