/*
 * Base activity that sets a layout toolbar as the support action bar and holds a click-time field,
 * an interval constant and intent extra keys. Its lifecycle overrides only call the superclass.
 */
package com.cyrono.gommix;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class BaseActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    /**
     * Public and never set in this class, so subclasses or callers must read and update it
     * themselves.
     */
    public long mLastClickTime;
    public static final long MIN_CLICK_INTERVAL = 200;
    public static final String EXTRA_FROM_DRAFT = "EXTRA_FROM_DRAFT";
    public static final String EXTRA_COLLAGE_TYPE = "EXTRA_COLLAGE_TYPE";
    public static final String EXTRA_COLLAGE_CONTENT_TYPE = "EXTRA_COLLAGE_CONTENT_TYPE";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Call after the layout is set, since findViewById searches the current content view; until
     * then getToolbar returns null.
     */
    public void initToolbar(int toolbarId) {
        mToolbar = findViewById(toolbarId);
        setSupportActionBar(mToolbar);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
