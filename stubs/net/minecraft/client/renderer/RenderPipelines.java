// Stand-in for the host's RenderPipelines, not the real class: the shared snippet the mod's pipelines use.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    /** Matrices, fog and light direction uniforms. */
    public static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET = new RenderPipeline.Snippet();

    private RenderPipelines() {
    }
}
