// Stand-in for the host's CameraRenderState, not the real class: the camera's orientation for billboards.
package net.minecraft.client.renderer.state.level;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Quaternionf orientation = new Quaternionf();
}
