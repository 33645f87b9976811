// Stand-in for the host's EntityDataSerializer, not the real class: marks the type of a synched value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
