package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress shown as a translucent veil over the view behind it: the veil covers the part that is
 * not done yet and shrinks from the top as progress (0..100) grows.
 */
public class OpacityProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public OpacityProgressBar(Context context) {
        this(context, null);
    }

    public OpacityProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpacityProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 60% black
        mPaint.setColor(0x99000000);
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float remaining = getHeight() * (MAX - mProgress) / (float) MAX;
        if (remaining > 0) {
            canvas.drawRect(0, 0, getWidth(), remaining, mPaint);
        }
    }
}
