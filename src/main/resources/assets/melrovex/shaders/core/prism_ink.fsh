#version 150

uniform sampler2D Sampler0;
uniform vec2 ScreenSize;
uniform vec2 Center;
uniform float Mode;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
