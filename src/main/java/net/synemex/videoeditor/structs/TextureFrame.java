/*
 * Carries a texture id, its width and height, a timestamp and an EGL context.
 */
package net.synemex.videoeditor.structs;

import android.opengl.EGLContext;

public class TextureFrame {
    public int textureId;
    public int width;
    public int height;
    public long timestampMs;
    public EGLContext eglContext;
}
