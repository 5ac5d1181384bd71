package com.cyrono.gommix.glide;

/**
 * Glide transformation that rounds the corners of a bitmap. The work is done by
 * jp.wasabeef:glide-transformations; the nested CornerType (e.g. CornerType.ALL) is reached through
 * this class's name.
 */
public class RoundedCornersTransformation extends jp.wasabeef.glide.transformations.RoundedCornersTransformation {

    public RoundedCornersTransformation(int radius, int margin) {
        super(radius, margin);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        super(radius, margin, cornerType);
    }
}
