/*
 * Makes the base filter sample only a sub-rectangle of its input texture. crop rewrites the four
 * texture coordinates in the default corner order and rebuilds mTexCoordArray from them.
 */
package net.synemex.videoeditor.opengl.filter;

import net.synemex.videoeditor.opengl.gles.GlUtil;

public class CropFilter extends BaseFilter {

    private final static String TAG = "CropFilter";


    /**
     * The array is static, so it is shared by every CropFilter, and each crop call overwrites it
     * for all instances.
     */
    private static  float[] textureCoordinates = {
            0.0f,       0.0f,
            1.0f,       0.0f,
            0.0f,       1.0f,
            1.0f,       1.0f
    };

    public CropFilter(int width, int height) {
        super(width, height);
    }

    /**
     * x1 and y1 are the starting corner in texture units, and w and h are the extent. For example,
     * crop(0.25f, 0f, 0.5f, 1f) samples x from 0.25 to 0.75 over the full height.
     */
    public void crop(float x1, float y1, float w, float h) {
        float x2 = x1 + w;
        float y2 = y1 + h;

        textureCoordinates[0] = x1;
        textureCoordinates[1] = y1;
        textureCoordinates[2] = x2;
        textureCoordinates[3] = y1;
        textureCoordinates[4] = x1;
        textureCoordinates[5] = y2;
        textureCoordinates[6] = x2;
        textureCoordinates[7] = y2;

        mTexCoordArray = GlUtil.createFloatBuffer(textureCoordinates);
    }
}
