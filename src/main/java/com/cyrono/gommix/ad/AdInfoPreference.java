package com.cyrono.gommix.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps the last ad info of the home banner and of the exit popup in their own shared preferences
 * file, as JSON. Saving null removes the entry.
 */
public class AdInfoPreference {
    private static final String PREF_NAME = "ad_info";
    private static final String KEY_BANNER = "AD_BANNER_INFO";
    private static final String KEY_POPUP = "AD_POPUP_INFO";

    private static AdInfoPreference mInstance;

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    private AdInfoPreference(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AdInfoPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AdInfoPreference(context);
        }
        return mInstance;
    }

    public void saveAdBannerInfo(AdResponse.AdInfo adInfo) {
        save(KEY_BANNER, adInfo);
    }

    public void saveAdPopupInfo(AdResponse.AdInfo adInfo) {
        save(KEY_POPUP, adInfo);
    }

    private void save(String key, AdResponse.AdInfo adInfo) {
        if (adInfo == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, mGson.toJson(adInfo)).apply();
        }
    }
}
