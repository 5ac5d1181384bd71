package com.cyrono.gommix.glide;

import android.content.Context;

import java.security.MessageDigest;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.wasabeef.glide.transformations.gpu.GPUFilterTransformation;

/**
 * Glide transformation that runs a GPUImage filter over a bitmap (filter thumbnails). Built on
 * jp.wasabeef:glide-transformations.
 *
 * The library's base class gives every filter the same cache key, so Glide would hand back one
 * filter's result for another. Here the key names the filter instance, so two transformations are
 * equal only when they share the filter.
 */
public class GPUImageFilterTransformation extends GPUFilterTransformation {
    private static final String ID = "com.cyrono.gommix.glide.GPUImageFilterTransformation.1";

    private final GPUImageFilter mFilter;

    /**
     * The context is not needed by the library any more; it is kept for the callers.
     */
    public GPUImageFilterTransformation(Context context, GPUImageFilter filter) {
        super(filter);
        mFilter = filter;
    }

    private String key() {
        return ID + "(" + (mFilter == null ? "null" : mFilter.getClass().getName() + "@"
                + System.identityHashCode(mFilter)) + ")";
    }

    @Override
    public String toString() {
        return key();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GPUImageFilterTransformation && ((GPUImageFilterTransformation) o).mFilter == mFilter;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(CHARSET));
    }
}
