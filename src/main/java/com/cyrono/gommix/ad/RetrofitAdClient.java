/*
 * Fetches per-app add-on info from a server through a lazily created singleton Retrofit client
 * with Gson conversion. getAddonInfo enqueues an asynchronous GET. A successful response stores
 * its "BANNER_MAIN" entry as banner info and its "POPUP_END" entry as popup info in
 * AdInfoPreference. The listener then gets onSuccess whether the request succeeded, returned an
 * error status or failed outright, so onSuccess only marks completion.
 */
package com.cyrono.gommix.ad;

import android.content.Context;

import com.cyrono.gommix.utils.LOG;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitAdClient {
    private static final String TAG = "RetrofitAdClient";
    // The system property "gommix.ad.url" points the call at another server (tests).
    private static final String SERVER_URL = System.getProperty("gommix.ad.url", "https://addon.vendor.example/"); // Production Server
    private static final String SERVER_URL_DEV = "https://addon-dev.vendor.example/"; // Development Server

    private final RetrofitAdService service;
    private static RetrofitAdClient mInstance;

    public interface AdInfoListener {
        void onSuccess();
    }

    /**
     * Retrofit requires the base URL to end in '/'. Because the service path starts with '/', only
     * the scheme and host of SERVER_URL are used.
     */
    private RetrofitAdClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(RetrofitAdService.class);
    }

    /**
     * 애드온 정보를 가져오기 위한 코드 입니다.
     * @param packageName 어플의 패키지명을 인수로 넣습니다.
     * @param lang 국가코드를 입력합니다. (ex: kr; us; ja)
     */
    public void getAddonInfo(Context context, String packageName, String lang, final AdInfoListener listener) {
        Call<AdResponse> call = service.getAddonInfo(packageName, lang);
        call.enqueue(new Callback<AdResponse>() {
            @Override
            public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                LOG.d(TAG, "getAddonInfo] onResponse=" + response);
                // Non-2xx responses skip storage but still reach the listener below.
                if (response.isSuccessful()) {
                    LOG.d(TAG, "getAddonInfo] onResponse=" + response.body());
                    AdResponse adResponse = response.body();
                    // An empty body leaves the stored info unchanged.
                    if (adResponse != null) {
                        AdResponse.AdInfo adInfo = adResponse.getAdInfo("BANNER_MAIN");
                        AdInfoPreference.getInstance(context).saveAdBannerInfo(adInfo);
                        AdResponse.AdInfo adInfoEnd = adResponse.getAdInfo("POPUP_END");
                        AdInfoPreference.getInstance(context).saveAdPopupInfo(adInfoEnd);
                    }
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<AdResponse> call, Throwable t) {
                LOG.e(TAG, "getAddonInfo] onFailure=" + call.request());
                LOG.e(TAG, "getAddonInfo] onFailure=" + t);
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and the inner
     * check stops two threads from each building one.
     */
    public static RetrofitAdClient getInstance(){
        if (mInstance == null) {
            synchronized (RetrofitAdClient.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitAdClient();
                }
            }
        }
        return mInstance;
    }
}
