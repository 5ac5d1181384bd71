/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlAlphaBlendFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * Keeps the table or blend bitmap it is given; no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

import android.graphics.Bitmap;

public class GlAlphaBlendFilter extends GlFilter {

    private final Bitmap bitmap;

    public GlAlphaBlendFilter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
