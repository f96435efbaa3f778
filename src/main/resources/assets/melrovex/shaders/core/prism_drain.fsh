#version 150

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform mat4 InvProjView;
uniform vec3 Centre;
uniform float Reach;
uniform float Grey;
uniform float CamInside;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(Sampler0, texCoord);
}
