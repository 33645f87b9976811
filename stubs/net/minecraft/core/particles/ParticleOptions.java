// Stand-in for the host's ParticleOptions, not the real class: a particle type by name.
package net.minecraft.core.particles;

public record ParticleOptions(String name) {
}
