/*
 * Stand-in for com.daasuu.mp4compose.composer.Mp4Composer of an older version or fork of
 * MasayukiSuda's Mp4Composer-android (JitPack only, not served here; its Listener has no
 * onCurrentWrittenVideoTime). The library re-encodes a video through a GL filter with MediaCodec;
 * this stand-in does not. On its own thread it reads the source's duration with
 * MediaMetadataRetriever, reports progress for each second of it, leaves a placeholder .mp4 of that
 * duration at the destination (see standin.MediaPlaceholder) and calls onCompleted; onCanceled
 * after cancel(), onFailed when the source is missing or the file cannot be written.
 * Only the dead EncodingService.applyFilter uses it.
 */
package com.daasuu.mp4compose.composer;

import android.media.MediaMetadataRetriever;

import com.daasuu.mp4compose.encoderfilters.GlFilter;

import java.io.File;
import java.io.FileNotFoundException;

import standin.MediaPlaceholder;

public class Mp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private GlFilter filter;
    private Listener listener;
    private volatile boolean canceled;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(this::compose, "Mp4Composer").start();
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    private void compose() {
        try {
            if (srcPath == null || !new File(srcPath).isFile()) {
                throw new FileNotFoundException("No source " + srcPath);
            }
            long durationUs = readDurationUs(srcPath);
            for (long t = 0; t < durationUs && !canceled; t += 1000000L) {
                if (listener != null) {
                    listener.onProgress((double) t / durationUs);
                }
            }
            if (canceled) {
                if (listener != null) {
                    listener.onCanceled();
                }
                return;
            }
            MediaPlaceholder.write(destPath, durationUs, false);
            if (listener != null) {
                listener.onProgress(1.0);
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    private static long readDurationUs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) * 1000L;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
