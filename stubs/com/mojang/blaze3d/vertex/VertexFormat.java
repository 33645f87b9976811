// Stand-in for the host's VertexFormat, not the real class: the named elements of a vertex.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
}
