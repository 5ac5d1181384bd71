/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.MatrixFilter of the in-house video engine
 * (source not in the tree): the main video picture. No GL call; it keeps its quad and texture
 * settings.
 */
package net.synemex.videoeditor.opengl.filter;

public class MatrixFilter {

    private final int width;
    private final int height;
    private final int type;
    private final float[] vertex = new float[4];
    private float frameRatio;
    private boolean cameraFacing;

    public MatrixFilter(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public void setVertexArray(float left, float top, float right, float bottom) {
        vertex[0] = left;
        vertex[1] = top;
        vertex[2] = right;
        vertex[3] = bottom;
    }

    public void setTexCoordArray(float frameRatio, boolean cameraFacing) {
        this.frameRatio = frameRatio;
        this.cameraFacing = cameraFacing;
    }

    public void drawFrame(int textureId, float[] st, float transparent, float scaled, long time) {
    }

    public void release() {
    }
}
