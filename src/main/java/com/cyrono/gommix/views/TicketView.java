package com.cyrono.gommix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.cyrono.gommix.R;

/**
 * A ticket-shaped badge: a rounded card with a half-circle notch cut into its top and bottom edges
 * and a dashed line between the notches. Its children (e.g. a label) are drawn on top.
 */
public class TicketView extends FrameLayout {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    private final float mCornerRadius;
    private final float mNotchRadius;

    public TicketView(Context context) {
        this(context, null);
    }

    public TicketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 8 * density;
        mNotchRadius = 10 * density;

        mPaint.setColor(ContextCompat.getColor(context, R.color.RadicalRed_100_FC4352));

        mDashPaint.setStyle(Paint.Style.STROKE);
        mDashPaint.setStrokeWidth(density);
        mDashPaint.setColor(0x80FFFFFF);
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));

        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float notchX = w * 0.75f;

        mPath.reset();
        mRect.set(0, 0, w, h);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Notches on the top and bottom edges at three quarters of the width.
        Path notches = new Path();
        notches.addCircle(notchX, 0, mNotchRadius, Path.Direction.CW);
        notches.addCircle(notchX, h, mNotchRadius, Path.Direction.CW);
        mPath.op(notches, Path.Op.DIFFERENCE);
        canvas.drawPath(mPath, mPaint);

        canvas.drawLine(notchX, mNotchRadius, notchX, h - mNotchRadius, mDashPaint);
        super.onDraw(canvas);
    }
}
