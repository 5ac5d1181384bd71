/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlToonFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * A shader-only look with no settings; no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

public class GlToonFilter extends GlFilter {

    public GlToonFilter() {
    }
}
