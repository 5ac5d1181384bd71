/*
 * Shows a guide screen with two pages, the "make" guide and the "collage" guide, held in a
 * ViewPager2 that the user cannot swipe. Two header LinearLayouts act as tabs: clicks on them
 * reach onClick, which calls switchGuideView to recolor both headers and move the pager to the
 * matching page, while the finish button closes the activity. onCreate must set the header and
 * pager fields and attach the adapter before its first switchGuideView call, because that method
 * uses all three.
 */
package com.cyrono.gommix.guide;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GuideActivity";

    private static final String FRAGMENT_MAKE_GUIDE = "FRAGMENT_MAKE_GUIDE";
    private static final String FRAGMENT_COLLAGE_GUIDE = "FRAGMENT_COLLAGE_GUIDE";

    private LinearLayout mLinMakeGuide;
    private LinearLayout mLinCollageGuide;
    private ViewPager2 mViewPager2;

    private GuideAdapter mAdapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_finish).setOnClickListener(this);

        mLinMakeGuide = findViewById(R.id.make_guide);
        mLinCollageGuide = findViewById(R.id.collage_guide);
        mLinMakeGuide.setOnClickListener(this);
        mLinCollageGuide.setOnClickListener(this);

        mViewPager2 = findViewById(R.id.viewpager);

        mAdapter = new GuideAdapter(this);
        mViewPager2.setAdapter(mAdapter);
        // Swiping is off, so the page changes only through the header clicks, and the header
        // highlight always matches the page shown.
        mViewPager2.setUserInputEnabled(false);

        // Starts on page 0 with the make header highlighted.
        switchGuideView(GuideFragment.TYPE_MAKE);
    }

    /**
     * Styles only the direct children of a header. TextViews get red or grey text, and ImageViews
     * get the same color as a tint. Other child types and nested views are left as they are.
     */
    private void setSelectedView(ViewGroup view, boolean isSelect) {
        final int RED = ContextCompat.getColor(getApplicationContext(), R.color.RadicalRed_100_FF4352);
        final int NOTSELECT = ContextCompat.getColor(getApplicationContext(), R.color.Raven_100_6F7378);

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(isSelect ? RED : NOTSELECT);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setImageTintList(ColorStateList.valueOf(isSelect ? RED : NOTSELECT));
                // INVISIBLE rather than GONE keeps the icon's space, so the header does not change
                // size when the selection moves.
                child.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Any value other than TYPE_MAKE selects the collage page. Page indices 0 and 1 must match the
     * order in which GuideAdapter creates its fragments.
     */
    private void switchGuideView(int guideType) {
        if (guideType == GuideFragment.TYPE_MAKE) {
            setSelectedView(mLinMakeGuide, true);
            setSelectedView(mLinCollageGuide, false);
            mViewPager2.setCurrentItem(0);
        } else {
            setSelectedView(mLinMakeGuide, false);
            setSelectedView(mLinCollageGuide, true);
            mViewPager2.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignore rapid repeated clicks
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }

        // The time is stored only after a click passes the check, so ignored taps do not extend
        // the window. One timestamp serves all three clickable views, so tapping the collage
        // header right after the make header, within the interval, is dropped.
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();

        if (id == R.id.btn_finish) {
            finish();
        } else if (id == R.id.make_guide) {
            switchGuideView(GuideFragment.TYPE_MAKE);
        } else if (id == R.id.collage_guide) {
            switchGuideView(GuideFragment.TYPE_COLLAGE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
