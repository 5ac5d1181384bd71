/*
 * Screen shown before the main activity: a button asks for the app's required permissions, and the
 * screen then moves on to MainActivity whatever the outcome. It also records the first start in
 * preferences when created.
 */
package com.cyrono.gommix.permission;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Utils;

public class PermissionGuideActivity extends BaseActivity {

    private PermissionChecker permissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Utils.setStatusBarColor(getWindow(), getColor(R.color.White_100_FFFFFF));

        findViewById(R.id.btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within MIN_CLICK_INTERVAL of the last accepted tap are ignored, so repeated
                // presses do not stack permission dialogs.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();

                permissionChecker.requestPermission(Config.REQUIRED_PERMISSIONS);
            }
        });

        // Set after the listener is attached but still inside onCreate, before any click can be
        // handled, so the listener finds it ready.
        permissionChecker = new PermissionChecker(this);

        Preferences.setFirstStart(getApplicationContext(), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The returned grant status is not used: the result is forwarded only so the checker
        // updates its maps, and then the activity opens MainActivity and finishes.
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);

        startActivity(new Intent(PermissionGuideActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        startActivity(new Intent(PermissionGuideActivity.this, MainActivity.class));
    }
}
