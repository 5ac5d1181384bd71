/*
 * Stand-in for com.daasuu.camerarecorder.CameraRecorderBuilder of the app's fork of MasayukiSuda's
 * CameraRecorder-android (JitPack only, not served here). Same builder calls as the public one.
 */
package com.daasuu.camerarecorder;

import android.app.Activity;
import android.opengl.GLSurfaceView;

public class CameraRecorderBuilder {

    private final Activity activity;
    private final GLSurfaceView glSurfaceView;
    private CameraRecordListener listener;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private int cameraWidth = 1280;
    private int cameraHeight = 720;
    private LensFacing lensFacing = LensFacing.FRONT;
    private boolean mute;

    public CameraRecorderBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
    }

    public CameraRecorderBuilder cameraRecordListener(CameraRecordListener listener) {
        this.listener = listener;
        return this;
    }

    public CameraRecorderBuilder videoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        return this;
    }

    public CameraRecorderBuilder cameraSize(int width, int height) {
        this.cameraWidth = width;
        this.cameraHeight = height;
        return this;
    }

    public CameraRecorderBuilder lensFacing(LensFacing lensFacing) {
        this.lensFacing = lensFacing;
        return this;
    }

    public CameraRecorderBuilder mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    /**
     * The activity and GLSurfaceView are stored but never passed to CameraRecorder, so nothing is
     * drawn on the view. The library's builder renders the camera preview into that GLSurfaceView.
     */
    public CameraRecorder build() {
        return new CameraRecorder(listener, videoWidth, videoHeight, cameraWidth, cameraHeight, lensFacing, mute);
    }
}
