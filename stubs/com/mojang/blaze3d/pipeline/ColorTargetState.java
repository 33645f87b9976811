// Stand-in for the host's ColorTargetState, not the real class: how a pipeline writes colour.
package com.mojang.blaze3d.pipeline;

import org.jspecify.annotations.Nullable;

public record ColorTargetState(@Nullable BlendFunction blendFunction) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null);
}
