package com.mivavio.ramiel.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class RamielRenderState extends EntityRenderState {
    public boolean attackSequenceActive;
    // Tick of the attack sequence; -1 when idle.
    public int sequenceTick = -1;
    /**
     * Starts as the idle sample, so renderers always find a non-null animation.
     */
    public RamielAnimationTimeline.Sample animation = RamielAnimationTimeline.idle();
    // Offset to the beam target; null when there is none.
    public @Nullable Vec3 beamTargetOffset;
}
