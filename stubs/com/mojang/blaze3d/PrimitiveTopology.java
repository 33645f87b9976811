// Stand-in for the host's PrimitiveTopology, not the real class: how vertices form primitives.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    QUADS
}
