// Stand-in for NeoForge's RegisterRenderPipelinesEvent, not the real class: registers pipelines after checking
// that their shaders exist as assets/<namespace>/shaders/<path>.vsh and .fsh, as the game needs to compile them.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterRenderPipelinesEvent extends Event {
    private final List<RenderPipeline> pipelines = new ArrayList<>();

    public void registerPipeline(RenderPipeline pipeline) {
        requireShader(pipeline, pipeline.getVertexShader(), ".vsh");
        requireShader(pipeline, pipeline.getFragmentShader(), ".fsh");
        pipelines.add(pipeline);
    }

    public List<RenderPipeline> getPipelines() {
        return Collections.unmodifiableList(pipelines);
    }

    private static void requireShader(RenderPipeline pipeline, Identifier shader, String extension) {
        String path = "assets/" + shader.getNamespace() + "/shaders/" + shader.getPath() + extension;
        if (RegisterRenderPipelinesEvent.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Pipeline " + pipeline + " names a missing shader: " + path);
        }
    }
}
