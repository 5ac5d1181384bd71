/*
 * Moves an indicator bar between two tabs by interpolating its left and right edges on separate
 * curves. setIntValues must come first to store both tabs' edges. Each setCurrentPlayTime then
 * recomputes the edges from the elapsed time and invalidates the owning layout, which paints the
 * resulting rectangle through draw.
 */
package com.cyrono.gommix.views.tablayout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The "dachshund" indicator: while moving to another tab the leading edge runs ahead and the
 * trailing edge catches up, so the bar stretches and shrinks back like a long dog.
 */
public class DachshundIndicator implements AnimatedIndicatorInterface {

    private final DachshundTabLayout mTabLayout;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    /**
     * Used only for the corner radius; the bar's vertical extent comes from mTop and mBottom.
     */
    private int mHeight;
    private int mStartLeft, mStartRight, mEndLeft, mEndRight;
    private int mTop, mBottom;
    private float mLeft, mRight;

    public DachshundIndicator(DachshundTabLayout tabLayout) {
        mTabLayout = tabLayout;
    }

    @Override
    public void setCurrentPlayTime(long currentPlayTime) {
        // Clamps play time to 0..1 of the duration: time 0 keeps the start edges, and anything
        // past the duration lands exactly on the end edges.
        float fraction = Math.max(0f, Math.min(1f, currentPlayTime / (float) getDuration()));
        // Accelerating and decelerating curves for the two edges.
        float fast = 1f - (1f - fraction) * (1f - fraction);
        float slow = fraction * fraction;
        // The leading edge takes the fast curve. Moving right at fraction 0.5, fast = 0.75 and
        // slow = 0.25, so the right edge has covered 75% of its way and the left only 25%, which
        // stretches the bar. Moving left swaps the two curves.
        boolean toRight = mEndLeft >= mStartLeft;
        float leftFraction = toRight ? slow : fast;
        float rightFraction = toRight ? fast : slow;
        mLeft = mStartLeft + (mEndLeft - mStartLeft) * leftFraction;
        mRight = mStartRight + (mEndRight - mStartRight) * rightFraction;
        mTabLayout.invalidate();
    }

    @Override
    public void setIntValues(int startLeft, int startTop, int startRight, int startBottom, int endLeft, int endRight) {
        mStartLeft = startLeft;
        mStartRight = startRight;
        mEndLeft = endLeft;
        mEndRight = endRight;
        mTop = startTop;
        mBottom = startBottom;
        mLeft = startLeft;
        mRight = startRight;
    }

    @Override
    public void draw(Canvas canvas) {
        // Skips a zero-width or inverted rectangle.
        if (mRight <= mLeft) return;
        // Half the height gives fully rounded ends when mHeight equals mBottom - mTop.
        float radius = mHeight / 2f;
        mRect.set(mLeft, mTop, mRight, mBottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }

    @Override
    public void setSelectedTabIndicatorColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setSelectedTabIndicatorHeight(int height) {
        mHeight = height;
    }

    @Override
    public long getDuration() {
        return DEFAULT_DURATION;
    }
}
