package com.cyrono.gommix.ad;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of the ad info call (RetrofitAdService.getAddonInfo), read by Gson: one AdInfo per
 * placement key such as "BANNER_MAIN" or "POPUP_END".
 */
public class AdResponse {

    @SerializedName("ads")
    private Map<String, AdInfo> ads;

    /**
     * Null when the response has no entry for the key.
     */
    public AdInfo getAdInfo(String key) {
        if (ads == null || key == null) {
            return null;
        }
        return ads.get(key);
    }

    @Override
    public String toString() {
        return "AdResponse{ads=" + ads + "}";
    }

    /**
     * One placement: whether it is shown, the picture, where a tap leads and an optional text.
     */
    public static class AdInfo {
        @SerializedName("use")
        public boolean use;

        @SerializedName("image")
        public String image;

        @SerializedName("link")
        public String link;

        @SerializedName("text")
        public String text;

        @Override
        public String toString() {
            return "AdInfo{use=" + use + ", image=" + image + ", link=" + link + ", text=" + text + "}";
        }
    }
}
