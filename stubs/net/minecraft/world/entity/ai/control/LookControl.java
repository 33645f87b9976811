// Stand-in for the host's LookControl, not the real class: where a mob wants to look. Head rotation is not
// modelled, so a tick only consumes the request.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class LookControl {
    private @Nullable Vec3 wanted;

    public LookControl(Mob mob) {
    }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), maxYaw, maxPitch);
    }

    public void setLookAt(double x, double y, double z, float maxYaw, float maxPitch) {
        wanted = new Vec3(x, y, z);
    }

    public void tick() {
        wanted = null;
    }
}
