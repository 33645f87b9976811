// Stand-in for the host's BlendFunction, not the real class: colour blending modes.
package com.mojang.blaze3d.pipeline;

public enum BlendFunction {
    TRANSLUCENT
}
