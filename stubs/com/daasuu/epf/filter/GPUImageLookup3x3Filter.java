/*
 * Stand-in for com.daasuu.epf.filter.GPUImageLookup3x3Filter of the app's fork of MasayukiSuda's
 * ExoPlayerFilter (JitPack only, not served here; the class is in no public repository, so the
 * fork's "3x3" table layout is unknown). It builds on GPUImage's own lookup filter: the table
 * bitmap given to setBitmap is read as GPUImage's 512x512 table of 8x8 tiles, which is the layout
 * of the app's placeholder tables (res/drawable-nodpi/camera_film_01 etc.).
 */
package com.daasuu.epf.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class GPUImageLookup3x3Filter extends GPUImageLookupFilter {

    public GPUImageLookup3x3Filter() {
        super();
    }
}
