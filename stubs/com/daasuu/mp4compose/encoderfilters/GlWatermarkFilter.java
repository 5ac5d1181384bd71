/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlWatermarkFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * Keeps the bitmap, corner and margin (the 3-argument form is the fork's); no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

import android.graphics.Bitmap;

public class GlWatermarkFilter extends GlFilter {

    public enum Position {
        LEFT_TOP,
        LEFT_BOTTOM,
        RIGHT_TOP,
        RIGHT_BOTTOM,
    }

    private final Bitmap bitmap;
    private final Position position;
    private final int margin;

    public GlWatermarkFilter(Bitmap bitmap, Position position, int margin) {
        this.bitmap = bitmap;
        this.position = position;
        this.margin = margin;
    }
}
