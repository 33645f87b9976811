#version 330

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // The opaque body pass: the vertex colour as it is, fully opaque.
    fragColor = vec4(vertexColor.rgb, 1.0);
}
