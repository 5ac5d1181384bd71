/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.NoFilter, the base of the engine's GL
 * filters (the in-house engine's source is not in the tree). It keeps the protected state the
 * app's ImageFilter, GifFilter and ImagesFilter use, defaulting to a full-frame quad drawn as a
 * 4-vertex triangle strip. Like the other renderer stand-ins it makes no GL call: makeProgram,
 * drawFrame and release do nothing here (the subclasses override them).
 */
package net.synemex.videoeditor.opengl.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.synemex.videoeditor.opengl.gles.GlUtil;

public class NoFilter {

    /** Full-frame quad: bottom-left, bottom-right, top-left, top-right (x, y, z). */
    private static final float[] FULL_VERTICES = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f,
    };
    private static final float[] FULL_TEX_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };

    protected int width;
    protected int height;
    protected int mProgramHandle2D;
    protected int maPositionLoc2D;
    protected int maTextureCoordLoc2D;
    protected int muMVPMatrixLoc2D;
    protected int muTexMatrixLoc2D;
    protected int muUniformTexture2D;
    protected int drawMode = GLES20.GL_TRIANGLE_STRIP;
    protected int coordinatesCount = 4;
    protected FloatBuffer mVertexArray = GlUtil.createFloatBuffer(FULL_VERTICES);
    protected FloatBuffer mTexCoordArray = GlUtil.createFloatBuffer(FULL_TEX_COORDS);

    public NoFilter() {
    }

    protected void makeProgram() {
    }

    public void drawFrame(long presentationTimeNs) {
    }

    public void release() {
    }
}
