/*
 * Same toolbar setup and click-time fields as BaseActivity, without the extra keys or lifecycle
 * overrides. Call initToolbar after the layout is set.
 */
package com.cyrono.gommix;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseCameraActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    public long mLastClickTime;
    public static final long MIN_CLICK_INTERVAL = 200;

    public void initToolbar(int toolbarId) {
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
}
