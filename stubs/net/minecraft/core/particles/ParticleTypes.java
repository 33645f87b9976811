// Stand-in for the host's net.minecraft.core.particles.ParticleTypes, not the real class: the particles the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions POOF = new ParticleOptions("poof");
    public static final ParticleOptions SMOKE = new ParticleOptions("smoke");
    public static final ParticleOptions LARGE_SMOKE = new ParticleOptions("large_smoke");
    public static final ParticleOptions EXPLOSION = new ParticleOptions("explosion");
    public static final ParticleOptions EXPLOSION_EMITTER = new ParticleOptions("explosion_emitter");
    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions("electric_spark");
    public static final ParticleOptions FLAME = new ParticleOptions("flame");
    public static final ParticleOptions SONIC_BOOM = new ParticleOptions("sonic_boom");

    private ParticleTypes() {
    }
}
