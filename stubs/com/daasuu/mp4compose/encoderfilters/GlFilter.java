/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * The library's filters are GL shader programs; these stand-ins do no GL and keep only
 * what they are given. Reached only from FilterType.createGlFilter*, whose one caller
 * (EncodingService.applyFilter) nothing calls.
 */
package com.daasuu.mp4compose.encoderfilters;

public class GlFilter {

    public GlFilter() {
    }
}
