/*
 * Caps the measured height of a vertical scroll view: onMeasure rewrites the height spec before
 * the base class measures, so content shorter than the cap keeps its own height and taller content
 * scrolls. One flag gates both the intercept and touch paths, and each size change reaches an
 * optional callback after the base class has handled it.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A vertical ScrollView whose height never grows past a maximum (0 means no cap). Touch scrolling
 * can be turned off while another gesture owns the touch, and size changes are reported.
 */
public class MaxHeightScrollView extends ScrollView {
    private static final String TAG = "MaxHeightScrollView";

    public interface OnSizeChanged {
        void onSizeChanged();
    }

    /**
     * Cap in pixels; 0 or a negative value leaves measuring entirely to the base class.
     */
    private int mMaxHeight;
    private boolean mScrollingEnabled = true;
    private OnSizeChanged mOnSizeChanged;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // A new layout pass is needed for onMeasure to apply the new cap.
        requestLayout();
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    public void setOnSizeChanged(OnSizeChanged onSizeChanged) {
        mOnSizeChanged = onSizeChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // With a cap of 500, a parent's EXACTLY 800 becomes AT_MOST 500, while AT_MOST 300 is
            // left as it is. An UNSPECIFIED size carries no bound, so it is always replaced.
            if (mode == MeasureSpec.UNSPECIFIED || size > mMaxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after super, so the callback sees the new size; a null callback is allowed.
        if (mOnSizeChanged != null) mOnSizeChanged.onSizeChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the children keep every touch.
        return mScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, super is never called and false is returned, so the touch is neither
        // scrolled nor consumed here.
        return mScrollingEnabled && super.onTouchEvent(ev);
    }
}
