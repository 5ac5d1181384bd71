/*
 * Stand-in for com.daasuu.imagetovideo.EncodeListener of MasayukiSuda's ImageToVideoAndroid
 * (JitPack only, not served here). Same members as the public interface.
 */
package com.daasuu.imagetovideo;

public interface EncodeListener {

    /** Progress as a fraction 0..1 of the output duration. */
    void onProgress(float progress);

    void onCompleted();

    void onFailed(Exception exception);
}
