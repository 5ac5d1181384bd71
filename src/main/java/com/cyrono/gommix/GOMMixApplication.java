/*
 * Application object that stores itself in a static singleton and loads the default font list. At
 * startup it also caches the video capabilities of the first H.264 encoder and initializes the
 * Kakao ad tracker. The font list is rebuilt on every configuration change. getInstance returns
 * null before onCreate and after onTerminate.
 */
package com.cyrono.gommix;

import android.app.Application;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.cyrono.gommix.utils.FontManager;
import com.cyrono.gommix.utils.LOG;
import com.kakao.ad.tracker.KakaoAdTracker;

public class GOMMixApplication extends Application {

    private static final String TAG = "GOMMixApplication";

    private static GOMMixApplication instance;
    private MediaCodecInfo.VideoCapabilities mVideoEncoderCapabilities;

    public static GOMMixApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for the rest of startup.
        instance = this;

        FontManager.getInstance().createDefaultFontList(this);

        MediaCodecInfo codec = null;

        // Find the first encoder that supports H.264
        for (MediaCodecInfo info:
             new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        codec = info;
                        // This break leaves only the type loop; the check below then stops the
                        // encoder loop, so the first matching encoder in list order wins.
                        break;
                    }
                }

                if (codec != null)
                    break;
            }
        }

        // With no AVC encoder the capabilities stay null, and getVideoEncoderCapabilities returns
        // null.
        if (codec != null)
            mVideoEncoderCapabilities = codec.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();

        String kakaoAdId = getString(R.string.kakao_ad_track_id);
        // Skips init when the tracker is already initialized.
        if (!KakaoAdTracker.isInitialized()) {
            KakaoAdTracker.getInstance().init(this, kakaoAdId);
        }
    }

    public MediaCodecInfo.VideoCapabilities getVideoEncoderCapabilities() {
        return mVideoEncoderCapabilities;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.i(TAG, "onConfigurationChanged");

        FontManager.getInstance().createDefaultFontList(this);
    }
}
