/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlLookup3x3Filter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * Keeps the table or blend bitmap it is given; no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

import android.graphics.Bitmap;

public class GlLookup3x3Filter extends GlFilter {

    private final Bitmap bitmap;

    public GlLookup3x3Filter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
