// Stand-in for the host's RenderTypes, not the real class: the two vanilla effect render types the mod uses.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LIGHTNING = vanilla("lightning");
    private static final RenderType DRAGON_RAYS = vanilla("dragon_rays");

    private RenderTypes() {
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType dragonRays() {
        return DRAGON_RAYS;
    }

    private static RenderType vanilla(String name) {
        return RenderType.create(name, RenderSetup.builder(RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name))
                .build()).sortOnUpload().createRenderSetup());
    }
}
