uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
attribute vec2 aTexCoord;
attribute vec2 aMaskTexCoord;
varying vec2 vTexCoord;
varying vec2 vMaskTexCoord;
varying vec2 vPosition;
void main() {
    gl_Position = uMVPMatrix * aPosition;
    vTexCoord = aTexCoord;
    vMaskTexCoord = aMaskTexCoord;
    vPosition = aPosition.xy;
}
