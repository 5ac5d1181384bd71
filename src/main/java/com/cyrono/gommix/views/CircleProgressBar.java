/*
 * Draws a stroked arc that starts at the top of the view and sweeps clockwise as progress moves
 * toward a maximum. setMax sets the number of degrees per progress step and resets the gauge.
 * setProgress turns a step count into a sweep angle. onDraw strokes that sweep inside the oval
 * built in onSizeChanged. setMax must be called before setProgress, because the step size starts
 * at zero and every sweep stays empty until then.
 */
package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

/**
 * 원형 프로그래스 바
 */
public class CircleProgressBar extends View {

    private Paint mPaintGauge;
    private RectF mRectTimerGauge;
    private float mGaugeValue;

    private int mStrokeWidth;
    private int mMax, mProgress;
    private float mGaugeInterval;
    private static final float MAX_GAUGE = 360f;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        mPaintGauge = new Paint();
        mPaintGauge.setColor(ContextCompat.getColor(getContext(), R.color.White_100_FFFFFF));
        mPaintGauge.setAntiAlias(true);
        mPaintGauge.setStyle(Paint.Style.STROKE);
        mPaintGauge.setStrokeCap(Paint.Cap.ROUND);
        mStrokeWidth = Utils.getDimensionToPixel(getContext(), 2f);
        mPaintGauge.setStrokeWidth(mStrokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval is inset by the full stroke width on every side, so the round-capped stroke
        // stays inside the view bounds.
        mRectTimerGauge = new RectF(mStrokeWidth, mStrokeWidth, w - mStrokeWidth, h - mStrokeWidth);
    }

    public void setMax(int max) {
        mMax = max;
        mProgress = 0;
        // Each progress step is worth 360 / max degrees: with max 60 a step is 6 degrees, so a
        // progress of 15 sweeps 90 degrees.
        mGaugeInterval = MAX_GAUGE / max;
        mGaugeValue = 0;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Progress is not clamped, so a value above max gives a sweep of more than 360 degrees.
        mGaugeValue = mGaugeInterval * progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval exists only after the first size pass, so a draw before layout paints nothing.
        // The arc starts at 270 degrees, which is twelve o'clock.
        if (mRectTimerGauge != null)
            canvas.drawArc(mRectTimerGauge, 270, mGaugeValue, false, mPaintGauge);
    }
}
