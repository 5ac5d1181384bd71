/*
 * Stand-in for com.daasuu.camerarecorder.CameraRecorder of the app's fork of MasayukiSuda's
 * CameraRecorder-android (JitPack only, not served here; the fork adds capture, setVideoSize and a
 * boolean stop). The library drives Camera2, OpenGL and MediaCodec; this stand-in has no camera:
 * - build: onGetFlashSupport(false) (no camera, no flash);
 * - start(path): onRecordStart(start time), then onRecordProgress(time) every 33 ms from its own
 *   thread, times in microseconds of one clock (System.nanoTime), as the recorder's frame times;
 * - stop(): true if it was recording; the thread ends, a placeholder .mp4 of the recorded length
 *   is left at the path (see standin.MediaPlaceholder) and onRecordComplete(path) follows, or
 *   onError(path, e) when the file cannot be written;
 * - capture(w, h): onCaptureBitmap with a plain grey w x h bitmap;
 * - release(): onCameraThreadFinish().
 */
package com.daasuu.camerarecorder;

import android.graphics.Bitmap;
import android.graphics.Color;

import standin.MediaPlaceholder;

public class CameraRecorder {

    private static final long FRAME_MS = 33;

    private final CameraRecordListener listener;
    private final LensFacing lensFacing;
    private final boolean mute;
    private int videoWidth;
    private int videoHeight;
    private final int cameraWidth;
    private final int cameraHeight;
    private Thread recordThread;
    private volatile boolean recording;
    private boolean released;

    CameraRecorder(CameraRecordListener listener, int videoWidth, int videoHeight, int cameraWidth, int cameraHeight,
                   LensFacing lensFacing, boolean mute) {
        this.listener = listener;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
        this.lensFacing = lensFacing;
        this.mute = mute;
        if (listener != null) {
            listener.onGetFlashSupport(false);
        }
    }

    public synchronized void start(final String filePath) {
        if (recording || released) {
            return;
        }
        recording = true;
        recordThread = new Thread(() -> record(filePath), "CameraRecorder");
        recordThread.start();
    }

    private void record(String filePath) {
        long startUs = System.nanoTime() / 1000;
        long nowUs = startUs;
        if (listener != null) {
            listener.onRecordStart(startUs);
        }
        while (recording) {
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                break;
            }
            nowUs = System.nanoTime() / 1000;
            if (recording && listener != null) {
                listener.onRecordProgress(nowUs);
            }
        }
        try {
            MediaPlaceholder.write(filePath, nowUs - startUs, false);
            if (listener != null) {
                listener.onRecordComplete(filePath);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(filePath, e);
            }
        }
    }

    /** Ends a recording; false when none was running. */
    public synchronized boolean stop() {
        if (!recording) {
            return false;
        }
        recording = false;
        return true;
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        stop();
        released = true;
        Thread thread = recordThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (listener != null) {
            listener.onCameraThreadFinish();
        }
    }

    public void capture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        if (listener != null) {
            listener.onCaptureBitmap(bitmap);
        }
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /** The focus point is for the camera, which this stand-in does not have. */
    public void changeManualFocusPoint(float eventX, float eventY, int viewWidth, int viewHeight) {
    }
}
