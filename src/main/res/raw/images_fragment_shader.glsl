// Up to two text images over a transparent background: textCount 0 none, 1 first, 2 second,
// 3 both (the second over the first).
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D textImageTexture0;
uniform sampler2D textImageTexture1;
uniform float textCount;

void main() {
    vec4 color = vec4(0.0);
    if (textCount == 1.0 || textCount == 3.0) {
        color = texture2D(textImageTexture0, vTextureCoord);
    }
    if (textCount == 2.0 || textCount == 3.0) {
        vec4 second = texture2D(textImageTexture1, vTextureCoord);
        color = second + color * (1.0 - second.a);
    }
    gl_FragColor = color;
}
