/*
 * Stand-in for com.daasuu.camerarecorder.LensFacing of MasayukiSuda's CameraRecorder-android
 * (JitPack only, not served here).
 */
package com.daasuu.camerarecorder;

public enum LensFacing {
    FRONT,
    BACK,
}
