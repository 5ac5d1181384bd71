package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws a soft drop shadow under each visible child. The shadow is moved
 * vertically by the distance (negative values cast it upwards, e.g. for a bottom bar).
 */
public class ShadowLayout extends FrameLayout {

    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mShadowColor = 0x22000000;
    private float mShadowRadius;
    private int mShadowDistance;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mShadowRadius = 8 * density;
        mShadowDistance = Math.round(2 * density);
        // Paint.setShadowLayer on shapes needs software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        updatePaint();
    }

    public void setShadowColor(int color) {
        mShadowColor = color;
        updatePaint();
    }

    public void setShadowRadius(float radius) {
        mShadowRadius = radius;
        updatePaint();
    }

    public void setShadowDistance(int distance) {
        mShadowDistance = distance;
        updatePaint();
    }

    private void updatePaint() {
        mShadowPaint.setColor(0);
        if (mShadowRadius > 0) {
            mShadowPaint.setShadowLayer(mShadowRadius, 0, mShadowDistance, mShadowColor);
        } else {
            mShadowPaint.clearShadowLayer();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mShadowRadius > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                mRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                // An opaque body casts the shadow; the child is drawn over the body.
                mShadowPaint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(mRect, mShadowRadius, mShadowRadius, mShadowPaint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
