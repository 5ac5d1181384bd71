/*
 * Stand-in for com.linecorp.apng.ApngDrawable of LINE's APNG library (com.linecorp:apng), which no
 * registry here serves; its frame decoder is native code. An APNG file's default image is a plain
 * PNG, so this decodes that image with BitmapFactory and shows it for every frame. The frame count
 * and frame durations are read from the file's fcTL chunks, so timing code sees the real length;
 * a PNG without them is one frame of 100 ms.
 */
package com.linecorp.apng;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.linecorp.apng.decoder.ApngException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ApngDrawable extends Drawable {

    public static final Companion Companion = new Companion();

    private static final int DEFAULT_FRAME_MS = 100;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private final List<Integer> frameDurations;
    private int loopCount;
    private int currentFrame;

    private ApngDrawable(Bitmap bitmap, List<Integer> frameDurations) {
        this.bitmap = bitmap;
        this.frameDurations = frameDurations;
    }

    public static class Companion {

        /** Decodes the asset; width and height, when given, scale the image to that size. */
        public ApngDrawable decode(AssetManager assets, String path, Integer width, Integer height)
                throws ApngException, IOException {
            byte[] data;
            try (InputStream in = assets.open(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                throw new ApngException("Not a PNG image: " + path);
            }
            if (width != null && height != null && width > 0 && height > 0
                    && (width != bitmap.getWidth() || height != bitmap.getHeight())) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return new ApngDrawable(bitmap, readFrameDurations(data));
        }
    }

    /** Frame delays in ms from the fcTL chunks (delay_num / delay_den seconds, 0 den = 1/100 s). */
    private static List<Integer> readFrameDurations(byte[] data) {
        List<Integer> durations = new ArrayList<>();
        int pos = 8; // PNG signature
        while (pos + 8 <= data.length) {
            int length = readInt(data, pos);
            String type = new String(data, pos + 4, 4, java.nio.charset.StandardCharsets.US_ASCII);
            int body = pos + 8;
            if (length < 0 || body + length > data.length) {
                break;
            }
            if ("fcTL".equals(type) && length >= 26) {
                int num = ((data[body + 20] & 0xff) << 8) | (data[body + 21] & 0xff);
                int den = ((data[body + 22] & 0xff) << 8) | (data[body + 23] & 0xff);
                durations.add(num * 1000 / (den == 0 ? 100 : den));
            } else if ("IEND".equals(type)) {
                break;
            }
            pos = body + length + 4; // chunk data + CRC
        }
        if (durations.isEmpty()) {
            durations.add(DEFAULT_FRAME_MS);
        }
        return durations;
    }

    private static int readInt(byte[] b, int p) {
        return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
    }

    public List<Integer> getFrameDurations() {
        return frameDurations;
    }

    public int getFrameCount() {
        return frameDurations.size();
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void seekToFrame(int loopIndex, int frameIndex) {
        currentFrame = Math.max(0, Math.min(frameIndex, frameDurations.size() - 1));
        invalidateSelf();
    }

    /** Seeks to a time in ms within the animation, looping. */
    public void seekTo(long timeMs) {
        long total = 0;
        for (int d : frameDurations) {
            total += d;
        }
        long t = total > 0 ? Math.max(0, timeMs) % total : 0;
        int frame = 0;
        for (int i = 0; i < frameDurations.size(); i++) {
            if (t < frameDurations.get(i)) {
                frame = i;
                break;
            }
            t -= frameDurations.get(i);
        }
        seekToFrame(0, frame);
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
