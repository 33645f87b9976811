// Stand-in for the host's RenderPipeline, not the real class: a named pipeline and the shaders it needs. With no
// window, its GPU state is kept but never applied.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Builder builder;

    private RenderPipeline(Builder builder) {
        this.builder = builder;
    }

    /**
     * Ignores the snippets, while the host's builder starts from their settings.
     */
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    public Identifier getLocation() {
        return builder.location;
    }

    public Identifier getVertexShader() {
        return builder.vertexShader;
    }

    public Identifier getFragmentShader() {
        return builder.fragmentShader;
    }

    @Override
    public String toString() {
        return String.valueOf(builder.location);
    }

    /** A shared part of several pipelines: here, the uniforms that their shaders read. */
    public static final class Snippet {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        /**
         * This setter and the next four drop their argument, while the host's builder keeps each
         * one.
         */
        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withVertexBinding(int binding, VertexFormat format) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        /**
         * Builds even when no location or shaders were set, where the host's build throws.
         */
        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
