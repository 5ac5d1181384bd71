/*
 * Turns the base filter's quad into a circular cut-out. The constructor switches drawing to a
 * triangle fan and replaces both the vertex and the texture-coordinate buffers with a disc. Both
 * buffers are built from the same angles, so vertex k pairs with texture coordinate k. Both also
 * narrow x by the width/height ratio.
 */
package net.synemex.videoeditor.opengl.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.synemex.videoeditor.opengl.gles.GlUtil;

public class CircleFilter extends BaseFilter {
    private float aspectRatio;
    private final int NUMPOINTS = 72;

    public CircleFilter(int width, int height) {
        super(width, height);
        this.width = width;
        this.height = height;
        // This must be set before the two generate calls below, because both divide by it.
        aspectRatio = (float)width / (float)height;
        drawMode = GLES20.GL_TRIANGLE_FAN;
        // One centre point plus NUMPOINTS+1 rim points, because the loops run i = 0..NUMPOINTS
        // inclusive: 72 + 2 = 74 vertices.
        coordinatesCount = NUMPOINTS + 2;
        mVertexArray = generateVertexCoordinates();
        mTexCoordArray = generateTextureCoordinates();
    }

    private FloatBuffer generateVertexCoordinates() {
        float[] vct = new float[(NUMPOINTS + 2) * 2];

        float radius = 1.0f;

        vct[0] = 0.0f;
        vct[1] = 0.0f;

        // i reaches NUMPOINTS, so the last rim point lands at 2π on top of the first and closes
        // the fan.
        for(int i=0, idx=2; i<=NUMPOINTS; ++i) {
            float radian = (float)i/(float)NUMPOINTS * 2.0f * (float)Math.PI;
            // Dividing x by aspectRatio keeps the circle round on a wide target: at 1.778 the x
            // radius becomes 0.5625.
            vct[idx++] = radius * (float)Math.cos(radian) / aspectRatio;
            vct[idx++] = radius * (float)Math.sin(radian);
        }

        return GlUtil.createFloatBuffer(vct);
    }

    private FloatBuffer generateTextureCoordinates() {
        float[] coords = new float[(NUMPOINTS + 2) * 2];
        float radius = 0.5f;

        coords[0] = 0.5f;
        coords[1] = 0.5f;

        for(int i=0, idx=2; i<=NUMPOINTS; ++i) {
            float radian = (float)i/(float)NUMPOINTS * 2.0f * (float)Math.PI;
            // The same circle, scaled to radius 0.5 and centred on (0.5, 0.5) in texture space. At
            // i = 0 with a ratio of 1.778 this gives (0.781, 0.5).
            coords[idx++] = radius * (float)Math.cos(radian) / aspectRatio + 0.5f;
            coords[idx++] = radius * (float)Math.sin(radian) + 0.5f;
        }

        return GlUtil.createFloatBuffer(coords);

    }
}
