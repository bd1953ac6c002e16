precision mediump float;
uniform sampler2D sTexture;
uniform float uAlpha;
varying vec2 vTexCoord;
void main() {
    gl_FragColor = texture2D(sTexture, vTexCoord) * uAlpha;
}
