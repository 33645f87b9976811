// Stand-in for the host's EntityRenderState, not the real class: what a renderer reads of an entity in a frame.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public boolean isInvisible;
}
