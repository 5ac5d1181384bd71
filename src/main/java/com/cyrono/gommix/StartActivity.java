package com.cyrono.gommix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyrono.gommix.ad.RetrofitAdClient;
import com.cyrono.gommix.permission.PermissionGuideActivity;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;

import java.util.Locale;

/**
 * Launcher. Makes sure the device id exists, reports the start, fetches the ad info and then opens
 * the permission guide on the very first start, or the home screen after that.
 */
public class StartActivity extends BaseActivity {
    private static final String TAG = "StartActivity";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean isMovedOn;

    private final Runnable mMoveOn = new Runnable() {
        @Override
        public void run() {
            moveOn();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // SplunkClient drops every event until a device id exists.
        Preferences.initUUID(getApplicationContext());
        SplunkClient.getInstance().sendPlaying(getApplicationContext());

        RetrofitAdClient.getInstance().getAddonInfo(getApplicationContext(), getPackageName(),
                Locale.getDefault().getLanguage(), new RetrofitAdClient.AdInfoListener() {
                    @Override
                    public void onSuccess() {
                        // The ad info call reports completion on every outcome, on any thread.
                        LOG.d(TAG, "getAddonInfo done");
                        mHandler.post(mMoveOn);
                    }
                });
    }

    private void moveOn() {
        if (isMovedOn || isFinishing() || isDestroyed()) {
            return;
        }
        isMovedOn = true;

        // PermissionGuideActivity sets the flag when it is shown, so it appears only once.
        Class<?> next = Preferences.getFirstStart(getApplicationContext()) ? MainActivity.class : PermissionGuideActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the splash screen leaves the app; nothing is opened afterwards.
        isMovedOn = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mMoveOn);
    }
}
