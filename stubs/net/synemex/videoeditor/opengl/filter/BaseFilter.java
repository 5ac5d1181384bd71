/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.BaseFilter of the in-house video engine
 * (source not in the tree), the base of the app's unused CircleFilter and CropFilter. It keeps the
 * size and the quad state they set, defaulting to a full-frame 4-vertex triangle strip, and makes
 * no GL call.
 */
package net.synemex.videoeditor.opengl.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.synemex.videoeditor.opengl.gles.GlUtil;

public class BaseFilter {

    protected int width;
    protected int height;
    protected int drawMode = GLES20.GL_TRIANGLE_STRIP;
    protected int coordinatesCount = 4;
    protected FloatBuffer mVertexArray = GlUtil.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    protected FloatBuffer mTexCoordArray = GlUtil.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public BaseFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
