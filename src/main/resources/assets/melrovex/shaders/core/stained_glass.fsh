#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec2 Center;
uniform vec2 ScreenSize;
uniform float Appear;
uniform float Shatter;
uniform float Seed;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
