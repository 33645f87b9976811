// Stand-in for the host's net.minecraft.sounds.SoundEvents, not the real class: the one vanilla sound used.
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent EMPTY = new SoundEvent(Identifier.withDefaultNamespace("intentionally_empty"), Optional.empty());

    private SoundEvents() {
    }
}
