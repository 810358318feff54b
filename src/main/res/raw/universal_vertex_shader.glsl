attribute vec4 posAttr;
attribute vec2 texCoordAttr;
varying vec2 texCoord;

void main() {
    gl_Position = posAttr;
    texCoord = texCoordAttr;
}
