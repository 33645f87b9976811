#version 330

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    // The translucent transformation pass keeps the vertex alpha for blending.
    fragColor = vertexColor;
}
