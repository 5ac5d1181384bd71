// One bitmap texture (sticker, text or image frame), drawn as is; blending is set by the filter.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D inputImage;

void main() {
    gl_FragColor = texture2D(inputImage, vTextureCoord);
}
