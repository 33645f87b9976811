// Stand-in for the host's EntityDataSerializers, not the real class: the value types the mod synchs.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
