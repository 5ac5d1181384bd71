/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.FourFilter of the in-house video engine
 * (source not in the tree): draws one collage cell, type being the cell's colour-filter index.
 * Like the other renderer stand-ins it makes no GL call; it keeps the cell's place (normalised
 * x, y, w, h), crop and offsets, and background colour as VideoFour computes them.
 */
package net.synemex.videoeditor.opengl.filter;

public class FourFilter {

    private final int width;
    private final int height;
    private final int type;
    private final float[] vertex = new float[4];
    private final float[] texCoord = new float[5];
    private int backgroundColor;

    public FourFilter(int width, int height, int type) {
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public void setVertexArray(float x, float y, float w, float h) {
        vertex[0] = x;
        vertex[1] = y;
        vertex[2] = w;
        vertex[3] = h;
    }

    public void setTexCoordArray(float frameRatio, float cropX, float cropY, float offsetX, float offsetY) {
        texCoord[0] = frameRatio;
        texCoord[1] = cropX;
        texCoord[2] = cropY;
        texCoord[3] = offsetX;
        texCoord[4] = offsetY;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void drawFrame(int textureId, float[] st) {
    }

    public void release() {
    }
}
