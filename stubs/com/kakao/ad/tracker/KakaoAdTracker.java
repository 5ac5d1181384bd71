/*
 * Stand-in for Kakao's ad conversion tracker SDK (com.kakao.ad.tracker), which no registry here
 * serves. An ad tracker is not rebuilt: this keeps the members GOMMixApplication calls and only
 * remembers that it was initialised.
 */
package com.kakao.ad.tracker;

import android.content.Context;

public class KakaoAdTracker {
    private static final KakaoAdTracker INSTANCE = new KakaoAdTracker();
    private static boolean sInitialized;

    public static KakaoAdTracker getInstance() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public void init(Context context, String trackId) {
        sInitialized = true;
    }
}
