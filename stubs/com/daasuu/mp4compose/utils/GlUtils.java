/*
 * Stand-in for com.daasuu.mp4compose.utils.GlUtils of MasayukiSuda's Mp4Composer-android (JitPack
 * only, not served here). Only loadTexture is called (by the unused ImagesFilter). Like the other
 * renderer stand-ins it makes no GL call: it hands out a texture name (the one given, or a new
 * one) and recycles the bitmap when asked.
 */
package com.daasuu.mp4compose.utils;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class GlUtils {

    public static final int NO_TEXTURE = -1;

    private static final AtomicInteger nextTexture = new AtomicInteger(1);

    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int texId = usedTexId == NO_TEXTURE ? nextTexture.getAndIncrement() : usedTexId;
        if (recycle && img != null) {
            img.recycle();
        }
        return texId;
    }
}
