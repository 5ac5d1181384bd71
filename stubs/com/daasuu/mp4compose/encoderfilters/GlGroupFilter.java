/*
 * Stand-in for com.daasuu.mp4compose.encoderfilters.GlGroupFilter of the app's fork of MasayukiSuda's
 * Mp4Composer-android (JitPack only, not served here; the public package is ...mp4compose.filter).
 * Keeps its filters in the order added; no GL.
 */
package com.daasuu.mp4compose.encoderfilters;

import java.util.ArrayList;
import java.util.List;

public class GlGroupFilter extends GlFilter {

    private final List<GlFilter> filters = new ArrayList<>();

    public GlGroupFilter() {
    }

    public void addFilter(GlFilter filter) {
        filters.add(filter);
    }
}
