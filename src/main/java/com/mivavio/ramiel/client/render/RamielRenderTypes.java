/*
 * Defines two render pipelines for a body mesh and wraps each one in a RenderType that renderers
 * fetch through the accessors. Both pipelines start from the matrices, fog and light-direction
 * snippet, draw position-colour-normal quads with culling off, and share the crystal vertex
 * shader. The opaque pipeline uses default colour and depth state. The transformation pipeline
 * swaps in its own fragment shader, blends translucently and tests depth without writing it.
 * register hands both pipelines to the RegisterRenderPipelinesEvent it receives.
 */
package com.mivavio.ramiel.client.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

public final class RamielRenderTypes {

    /**
     * One shader identifier serves as both stages of the opaque pipeline and as the vertex stage
     * of the transformation pipeline, so the two bodies share vertex processing.
     */
    private static final Identifier CRYSTAL_SHADER =
        Identifier.fromNamespaceAndPath("ramiel", "core/ramiel_crystal");

    private static final Identifier TRANSFORMATION_SHADER =
        Identifier.fromNamespaceAndPath("ramiel", "core/ramiel_transform");

    public static final RenderPipeline OPAQUE_BODY_PIPELINE = RenderPipeline.builder(
        RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET
    )
        .withLocation(Identifier.fromNamespaceAndPath("ramiel", "pipeline/opaque_glossy_body"))
        .withVertexShader(CRYSTAL_SHADER)
        .withFragmentShader(CRYSTAL_SHADER)
        .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR_NORMAL)
        .withPrimitiveTopology(PrimitiveTopology.QUADS)
        .withColorTargetState(ColorTargetState.DEFAULT)
        .withDepthStencilState(DepthStencilState.DEFAULT)
        .withCull(false)
        .build();

    public static final RenderPipeline TRANSFORMATION_BODY_PIPELINE = RenderPipeline.builder(
        RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET
    )
        .withLocation(Identifier.fromNamespaceAndPath("ramiel", "pipeline/translucent_transform_body"))
        .withVertexShader(CRYSTAL_SHADER)
        .withFragmentShader(TRANSFORMATION_SHADER)
        .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR_NORMAL)
        .withPrimitiveTopology(PrimitiveTopology.QUADS)
        .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
        .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
        .withCull(false)
        .build();

    private static final RenderType OPAQUE_BODY = RenderType.create(
        "ramiel_opaque_body",
        RenderSetup.builder(OPAQUE_BODY_PIPELINE).createRenderSetup()
    );

    /**
     * sortOnUpload sorts the buffered quads before upload, because translucent blending depends on
     * draw order.
     */
    private static final RenderType TRANSFORMATION_BODY = RenderType.create(
        "ramiel_translucent_transform_body",
        RenderSetup.builder(TRANSFORMATION_BODY_PIPELINE)
            .sortOnUpload()
            .createRenderSetup()
    );

    private RamielRenderTypes() {}

    /**
     * Both accessors return the same shared instance on every call.
     */
    public static RenderType opaqueBody() {
        return OPAQUE_BODY;
    }

    public static RenderType transformationBody() {
        return TRANSFORMATION_BODY;
    }

    /**
     * Registers both pipelines with the event; the pipelines are built once in the static fields
     * and passed in as they are.
     */
    public static void register(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(OPAQUE_BODY_PIPELINE);
        event.registerPipeline(TRANSFORMATION_BODY_PIPELINE);
    }
}
