/*
 * Stand-in for net.synemex.videoeditor.opengl.filter.WaterFilter of the in-house video engine
 * (source not in the tree): the full-frame logo overlay. No GL call; it keeps its place and the
 * overlay bitmap, and recycles the bitmap on release.
 */
package net.synemex.videoeditor.opengl.filter;

import android.graphics.Bitmap;

public class WaterFilter {

    private final int width;
    private final int height;
    private final float[] position = new float[4];
    private Bitmap bitmap;

    public WaterFilter(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(float x, float y, float w, float h) {
        position[0] = x;
        position[1] = y;
        position[2] = w;
        position[3] = h;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void drawFrame() {
    }

    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
