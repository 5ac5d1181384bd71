/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.PIPFilter of the in-house video engine
 * (source not in the tree): one picture-in-picture video. No GL call; it keeps its quad and
 * texture settings.
 */
package net.synemex.videoeditor.opengl.filter;

public class PIPFilter {

    private final int width;
    private final int height;
    private final float[] vertex = new float[4];
    private float frameRatio;
    private boolean cameraFacing;

    public PIPFilter(int width, int height) {
        this.width = width;
        this.height = height;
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

    public void drawFrame(int textureId, float[] st) {
    }

    public void release() {
    }
}
