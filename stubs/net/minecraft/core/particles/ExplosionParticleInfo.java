// Stand-in for the host's ExplosionParticleInfo, not the real class: one weighted explosion particle.
package net.minecraft.core.particles;

public record ExplosionParticleInfo(ParticleOptions particle, float scaling, float speed) {
}
