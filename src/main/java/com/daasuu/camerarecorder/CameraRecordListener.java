/*
 * Callback interface that a camera recorder uses to report flash support, recording progress and
 * results, errors and captured bitmaps.
 */
package com.daasuu.camerarecorder;

import android.graphics.Bitmap;

public interface CameraRecordListener {
    void onGetFlashSupport(boolean flashSupport);

    void onRecordComplete(String path);

    void onRecordStart(long time);

    void onRecordProgress(long time);

    void onError(String type, Exception e);

    void onCameraThreadFinish();

    void onCaptureBitmap(Bitmap bitmap);

}
