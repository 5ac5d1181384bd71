/*
 * Stand-in for com.daasuu.imagetovideo.ImageToVideoConverter of MasayukiSuda's ImageToVideoAndroid
 * (JitPack only, not served here). The library draws the still image with OpenGL into a MediaCodec
 * H.264 encoder; this stand-in does neither. On its own thread, like the library, it checks that
 * the input image decodes, reports progress for each 30 fps frame time of the requested duration,
 * leaves a placeholder .mp4 of that duration at the output path (see standin.MediaPlaceholder:
 * callers read it with MediaMetadataRetriever, which Robolectric answers from shadow data) and
 * then calls onCompleted, or onFailed when the image cannot be read or the file not written.
 */
package com.daasuu.imagetovideo;

import android.graphics.BitmapFactory;
import android.util.Size;

import java.io.File;
import java.io.IOException;

import standin.MediaPlaceholder;

public class ImageToVideoConverter {

    private static final long FRAME_US = 1000000L / 30;

    private final String outputPath;
    private final String inputImagePath;
    private final EncodeListener listener;
    private final Size size;
    private final long durationUs;

    public ImageToVideoConverter(String outputPath, String inputImagePath, EncodeListener listener, Size size, long durationUs) {
        this.outputPath = outputPath;
        this.inputImagePath = inputImagePath;
        this.listener = listener;
        this.size = size;
        this.durationUs = durationUs;
    }

    public void start() {
        new Thread(this::encode, "ImageToVideoConverter").start();
    }

    private void encode() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputImagePath, options);
            if (!new File(inputImagePath).isFile() || options.outWidth <= 0) {
                throw new IOException("Cannot decode image " + inputImagePath);
            }
            if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                throw new IllegalArgumentException("Bad output size " + size);
            }
            for (long t = 0; t < durationUs; t += FRAME_US) {
                if (listener != null) {
                    listener.onProgress((float) t / durationUs);
                }
            }
            MediaPlaceholder.write(outputPath, durationUs, false);
            if (listener != null) {
                listener.onProgress(1f);
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }
}
