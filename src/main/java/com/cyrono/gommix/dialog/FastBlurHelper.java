/*
 * Blurs a bitmap with a stack blur, a triangle-weighted average over a window of 2*radius+1 pixels
 * kept up to date with running sums. A horizontal pass runs over each row, then a vertical pass
 * runs over each column of the horizontally blurred pixels, which gives a two-dimensional blur.
 * Only RGB is averaged and alpha is kept; beyond the edges the border pixel is repeated. The
 * result is written into the input bitmap or a mutable copy and returned, and a radius below 1
 * returns null.
 */
package com.cyrono.gommix.dialog;

import android.graphics.Bitmap;

final class FastBlurHelper {

    private FastBlurHelper() {
    }

    /* Stack blur.
     * @Param bitmap: original bitmap
     *        radius: blurRadius
     *        canReuseInBitmap: whether the bitmap that is sent should be used directly*/
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }

        Bitmap bitmap;
        // The bitmap is copied unless canReuseInBitmap is true. A
        // reused bitmap must be mutable for setPixels.
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int xMax = w - 1;
        int yMax = h - 1;

        int div = radius + radius + 1;

        int yi;

        // Lookup table that turns a weighted channel sum into an average, since the weights r1-|i|
        // add up to (radius+1)^2. For radius 2 the weights are 1,2,3,2,1 with sum 9, and the table
        // has 256*9 entries, so the largest sum, 255*9, is in range.
        int[] dv = new int[256 * ((div + 1) >> 1) * ((div + 1) >> 1)];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / ((div + 1) >> 1) / ((div + 1) >> 1);
        }

        // Circular buffer holding the RGB values of the div pixels in the window; stackPointer
        // marks the centre slot.
        int[][] stack = new int[div][3];
        int stackStart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        // The out sums cover the window's left half including the centre, and the in sums cover
        // the right half. On each step the out sums are subtracted from the weighted sum, and the
        // in sums are added after the new pixel is taken in, which shifts every weight by one
        // place.
        int routSum, goutSum, boutSum;
        int rinSum, ginSum, binSum, rSum, gSum, bSum, p, yp;
        int stackPointer;
        int yw = yi = 0;

        // Cached positions of the pixel entering the window, filled on the first row or column and
        // reused; it is sized for the longer side so both passes can share it.
        int[] vMin = new int[Math.max(w, h)];

        for (int y = 0; y < h; y++) {
            rinSum = ginSum = binSum = routSum = goutSum = boutSum = rSum = gSum = bSum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Clamping the index repeats the first or last pixel of the row for window
                // positions beyond the edges.
                p = pix[yi + Math.min(xMax, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;
                if (i > 0) {
                    rinSum += sir[0];
                    ginSum += sir[1];
                    binSum += sir[2];
                } else {
                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];
                }
            }
            stackPointer = radius;

            for (int x = 0; x < w; x++) {

                // Keeps the original alpha byte and replaces RGB with the averaged values.
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];

                rSum -= routSum;
                gSum -= goutSum;
                bSum -= boutSum;

                // The slot radius places behind the centre holds the pixel leaving the window; it
                // is overwritten with the pixel entering.
                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                if (y == 0) {
                    vMin[x] = Math.min(x + radius + 1, xMax);
                }
                p = pix[yw + vMin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinSum += sir[0];
                ginSum += sir[1];
                binSum += sir[2];

                rSum += rinSum;
                gSum += ginSum;
                bSum += binSum;

                // The centre moves one slot, and the pixel there passes from the incoming half to
                // the outgoing half.
                stackPointer = (stackPointer + 1) % div;
                sir = stack[(stackPointer) % div];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];

                rinSum -= sir[0];
                ginSum -= sir[1];
                binSum -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            rinSum = ginSum = binSum = routSum = goutSum = boutSum = rSum = gSum = bSum = 0;
            // The window starts radius rows above the top, and Math.max clamps those reads to the
            // first row.
            yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = (pix[yi] & 0xff0000) >> 16;
                sir[1] = (pix[yi] & 0x00ff00) >> 8;
                sir[2] = (pix[yi] & 0x0000ff);

                rbs = r1 - Math.abs(i);

                rSum += sir[0] * rbs;
                gSum += sir[1] * rbs;
                bSum += sir[2] * rbs;

                if (i > 0) {
                    rinSum += sir[0];
                    ginSum += sir[1];
                    binSum += sir[2];
                } else {
                    routSum += sir[0];
                    goutSum += sir[1];
                    boutSum += sir[2];
                }

                // Advancing stops once i reaches yMax, so in images with few rows the rest of the
                // window reads repeat the last row.
                if (i < yMax) {
                    yp += w;
                }
            }
            yi = x;
            stackPointer = radius;
            for (int y = 0; y < h; y++) {
                pix[yi] = (pix[yi] & 0xff000000) | (dv[rSum] << 16) | (dv[gSum] << 8) | dv[bSum];
                rSum -= routSum;
                gSum -= goutSum;
                bSum -= boutSum;

                stackStart = stackPointer - radius + div;
                sir = stack[stackStart % div];

                routSum -= sir[0];
                goutSum -= sir[1];
                boutSum -= sir[2];

                if (x == 0) {
                    // Stores the offset (row times w) of the row entering the window, clamped to
                    // the last row.
                    vMin[y] = Math.min(y + r1, yMax) * w;
                }
                p = x + vMin[y];

                sir[0] = (pix[p] & 0xff0000) >> 16;
                sir[1] = (pix[p] & 0x00ff00) >> 8;
                sir[2] = (pix[p] & 0x0000ff);

                rinSum += sir[0];
                ginSum += sir[1];
                binSum += sir[2];

                rSum += rinSum;
                gSum += ginSum;
                bSum += binSum;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];

                routSum += sir[0];
                goutSum += sir[1];
                boutSum += sir[2];

                rinSum -= sir[0];
                ginSum -= sir[1];
                binSum -= sir[2];

                yi += w;
            }
        }

        // Copies the blurred pixels back; when canReuseInBitmap is true, this changes the caller's
        // bitmap.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return (bitmap);
    }
}
