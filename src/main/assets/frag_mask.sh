// uCenter and uRadius are in the same units as aPosition; full inside uRadius, zero at 2 * uRadius.
precision mediump float;
uniform sampler2D sTextureSrc;
uniform sampler2D sTextureMask;
uniform float uAlpha;
uniform float uRadius;
uniform vec2 uCenter;
varying vec2 vTexCoord;
varying vec2 vMaskTexCoord;
varying vec2 vPosition;
void main() {
    float r = max(uRadius, 0.0001);
    float fade = clamp(2.0 - distance(vPosition, uCenter) / r, 0.0, 1.0);
    vec4 src = texture2D(sTextureSrc, vTexCoord);
    float mask = texture2D(sTextureMask, vMaskTexCoord).a;
    gl_FragColor = src * (mask * fade * uAlpha);
}
