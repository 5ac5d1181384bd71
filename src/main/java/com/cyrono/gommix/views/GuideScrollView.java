/*
 * A ScrollView that reports scroll changes to a listener only while they stem from the user. Touch
 * down and move set a user-scroll flag. Finger lift, cancel and each flagged scroll change
 * reschedule message 0 for 500 ms later, and handleMessage clears the flag when it arrives.
 * Scrolls made in code after that window do not reach the listener.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.cyrono.gommix.utils.WeakHandler;

public class GuideScrollView extends ScrollView implements Handler.Callback {
    private static final String TAG = "GuideScrollView";

    public interface OnScrollChanged {
        void onScrollChanged();
    }

    /**
     * Carries the delayed message that ends a user scroll; handleMessage is the callback
     * registered for it.
     */
    private WeakHandler<GuideScrollView> mWeakHandler = new WeakHandler<>(this);

    boolean isUserScroll;
    private OnScrollChanged mOnScrollChanged;

    public GuideScrollView(Context context) {
        this(context, null);
    }

    public GuideScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GuideScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Clearing the flag stops later programmatic scrolls from being reported as user scrolls.
        setUserScroll(false);
        invalidate();
        return false;
    }

    public void setUserScroll(boolean userScroll) {
        isUserScroll = userScroll;
    }

    public boolean isUserScroll() {
        return isUserScroll;
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        mOnScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A fling keeps producing scroll changes after the finger lifts. Each one pushes the reset
        // another 500 ms out, so the flag stays set until the motion settles.
        if (isUserScroll) {
            if (mOnScrollChanged != null) mOnScrollChanged.onScrollChanged();
            // Removing first keeps a single pending reset.
            mWeakHandler.removeMessages(0);
            mWeakHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setUserScroll(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mWeakHandler.removeMessages(0);
                mWeakHandler.sendEmptyMessageDelayed(0, 500);
                break;
            case MotionEvent.ACTION_MOVE:
                setUserScroll(true);
                break;
        }
        // Every event still goes to ScrollView, so scrolling behaviour itself is unchanged.
        return super.onTouchEvent(ev);
    }
}
