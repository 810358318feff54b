precision mediump float;
varying vec2 texCoord;
uniform sampler2D inputImageTexture;

void main() {
    gl_FragColor = texture2D(inputImageTexture, texCoord);
}
