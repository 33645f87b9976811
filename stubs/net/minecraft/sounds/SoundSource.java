// Stand-in for the host's net.minecraft.sounds.SoundSource, not the real class: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    NEUTRAL
}
