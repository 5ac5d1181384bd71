/*
 * Puts a separately drawn, animated indicator on a Material tab bar. On each selection the old and
 * new positions are read, their tab views' edges are taken from the first child (the tab strip),
 * and a 0-to-1 ValueAnimator's elapsed play time drives the indicator. dispatchDraw paints the
 * indicator after the tabs. Height and colour are kept on the layout and handed to each new
 * indicator. Each layout pass re-anchors the indicator under the current tab unless an animation
 * is running.
 */
package com.cyrono.gommix.views.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * A Material TabLayout that draws its own animated indicator (see AnimatedIndicatorType) instead
 * of the built-in one, and reports the selected position.
 */
public class DachshundTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener {

    private AnimatedIndicatorInterface mAnimatedIndicator;
    private ValueAnimator mAnimator;
    private int mIndicatorHeight;
    /**
     * Boxed so that null means no colour has been set; a new indicator then keeps its paint's
     * default colour.
     */
    private Integer mIndicatorColor;
    private int mCurrentPosition;

    public DachshundTabLayout(Context context) {
        this(context, null);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.tabStyle);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 3dp default. The built-in indicator is zeroed through super, so this value is kept for
        // the drawn one.
        mIndicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
        setAnimatedIndicator(AnimatedIndicatorType.DACHSHUND);
        // The built-in indicator is hidden; ours is drawn in dispatchDraw.
        super.setSelectedTabIndicatorHeight(0);
        addOnTabSelectedListener(this);
    }

    public void setAnimatedIndicator(AnimatedIndicatorType type) {
        // Every type, including the default, currently yields the dachshund indicator.
        switch (type) {
            case DACHSHUND:
            default:
                mAnimatedIndicator = new DachshundIndicator(this);
                break;
        }
        mAnimatedIndicator.setSelectedTabIndicatorHeight(mIndicatorHeight);
        if (mIndicatorColor != null) {
            mAnimatedIndicator.setSelectedTabIndicatorColor(mIndicatorColor);
        }
    }

    /**
     * Index of the selected tab, 0 before any tab is selected.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        super.setSelectedTabIndicatorColor(color);
        // Stored even while no indicator exists, so setAnimatedIndicator can apply it later.
        mIndicatorColor = color;
        if (mAnimatedIndicator != null) {
            mAnimatedIndicator.setSelectedTabIndicatorColor(color);
            invalidate();
        }
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        mIndicatorHeight = height;
        // Calls made before setAnimatedIndicator has run only store the height.
        if (mAnimatedIndicator != null) {
            mAnimatedIndicator.setSelectedTabIndicatorHeight(height);
            invalidate();
        }
    }

    @Override
    public void onTabSelected(Tab tab) {
        // The previous selection is the animation's start; the first selection starts from
        // position 0.
        int from = mCurrentPosition;
        mCurrentPosition = tab.getPosition();
        animateIndicator(from, mCurrentPosition);
    }

    @Override
    public void onTabUnselected(Tab tab) {
    }

    @Override
    public void onTabReselected(Tab tab) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-anchor the indicator under the selected tab once the tabs have their sizes.
        if (mAnimator == null || !mAnimator.isRunning()) {
            // Start and end are the same tab, and the play time is the full duration, so the
            // fraction is 1 and the bar sits exactly under the current tab without animating.
            placeIndicator(mCurrentPosition, mCurrentPosition, mAnimatedIndicator.getDuration());
        }
    }

    private void animateIndicator(int from, int to) {
        if (mAnimator != null) {
            // Stops a running animation so two animators never feed the indicator at once.
            mAnimator.cancel();
        }
        // Play time 0 puts the bar on the old tab before animating. If either tab view is missing,
        // no animation starts and the next layout pass re-anchors the bar.
        if (!placeIndicator(from, to, 0)) return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(mAnimatedIndicator.getDuration());
        // Passes elapsed milliseconds; the indicator turns them into a fraction of its own
        // duration.
        mAnimator.addUpdateListener(animation -> mAnimatedIndicator.setCurrentPlayTime(animation.getCurrentPlayTime()));
        mAnimator.start();
    }

    /**
     * Sets the indicator's start and end edges from the two tab views, then its play time.
     * Returns false when the tab views are not there yet.
     */
    private boolean placeIndicator(int from, int to, long playTime) {
        View fromView = getTabView(from);
        View toView = getTabView(to);
        if (fromView == null || toView == null) return false;
        View strip = getChildAt(0);
        // Tab edges are relative to the strip, so the strip's left is added to get layout
        // coordinates.
        int offset = strip != null ? strip.getLeft() : 0;
        // The bar hugs the bottom: with a height of 48 and an indicator height of 3 it spans
        // 45..48.
        int bottom = getHeight();
        mAnimatedIndicator.setIntValues(offset + fromView.getLeft(), bottom - mIndicatorHeight,
                offset + fromView.getRight(), bottom,
                offset + toView.getLeft(), offset + toView.getRight());
        mAnimatedIndicator.setCurrentPlayTime(playTime);
        return true;
    }

    private View getTabView(int position) {
        // Treats the first child as the tab strip; if it is absent or not a ViewGroup, there are
        // no tab views.
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) return null;
        ViewGroup strip = (ViewGroup) getChildAt(0);
        if (position < 0 || position >= strip.getChildCount()) return null;
        return strip.getChildAt(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAnimatedIndicator != null) {
            mAnimatedIndicator.draw(canvas);
        }
    }
}
