/*
 * Draws a circular capture button on a View: a white filled circle in picture mode, and in video
 * mode a smaller white circle, a white outer ring and a red arc gauge that sweeps clockwise from
 * the top as recording advances. setMaxDuration and the view size together fix how many pixels one
 * duration unit is worth; startRecord records the start position, setProgress feeds later
 * positions, and stopRecord clears the gauge. Progress is kept as a pixel width in mRectFill.right
 * and converted to degrees in onDraw, so a fill as wide as the view is a full 360° arc.
 */
package com.cyrono.gommix.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

public class RecordButton extends View {

    private static final String TAG = "RecordButton";

    /**
     * Durations where one second is 1,000,000 units; mMaxDuration and the positions given to
     * startRecord and setProgress must use the same unit, because mProportion divides the width by
     * the duration.
     */
    public static final long RECORD_1SEC = 1000000;
    public static final long RECORD_3SEC = 3000000;
    public static final long RECORD_5SEC = 5000000;
    public static final long RECORD_10SEC = 10000000;
    public static final long RECORD_15SEC = 15000000;
    public static final long RECORD_30SEC = 30000000;
    /**
     * The mode selects what onDraw paints and which style setType gives the outer ring paint.
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * Only the right edge is read, as the elapsed width in pixels; it stays null until
     * initProportion has both a width and a duration, or until startRecord runs.
     */
    private RectF mRectFill;
    /**
     * Inset by half the stroke on every side so the arc's stroke stays inside the view bounds.
     */
    private RectF mRectGauge;
    private Rect mRectPictureButton;
    private Rect mRectVideoButton;

    private Paint mPaintRecordButton;
    private Paint mPaintVideoStroke;
    private Paint mPaintVideoRecordStroke;

    private int mWidth;
    private int mHeight;
    private int mStroke;

    /**
     * Pixels per duration unit; with a 200 px view and a max of 10,000,000 this is 0.00002.
     */
    private float mProportion = 0f;
    /**
     * Degrees per pixel of fill; a 200 px view gives 1.8.
     */
    private float mGaugeProportion = 0f;
    /**
     * Ring radius (width - stroke) / 2, so the stroke's outer edge touches the view edge; 200 px
     * with a 9 px stroke gives 95.5.
     */
    private float mRounded;

    // 흐른 시간
    private long mCurrentPosition;
    /**
     * Elapsed time is mCurrentPosition minus this value.
     */
    private long mStartPosition;
    // 녹화시간
    private long mMaxDuration;
    // 타입
    private int mType = TYPE_PICTURE;

    public RecordButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialized();
    }

    public RecordButton(@NonNull Context context) {
        this(context, null);
    }

    public RecordButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fixed sizes go through Utils.getDimensionToPixel; only the widths of the two Rects are used
     * later, as circle diameters in onDraw.
     */
    private void initialized() {
        mStroke = Utils.getDimensionToPixel(getContext(), 3);
        int rectPx = Utils.getDimensionToPixel(getContext(), 60);
        mRectPictureButton = new Rect(0, 0, rectPx, rectPx);
        mPaintRecordButton = new Paint();
        mPaintRecordButton.setColor(Color.WHITE);
        mPaintRecordButton.setStyle(Paint.Style.FILL);
        mPaintRecordButton.setAntiAlias(true);

        rectPx = Utils.getDimensionToPixel(getContext(), 50);
        mRectVideoButton = new Rect(0, 0, rectPx, rectPx);
        mPaintVideoRecordStroke = new Paint();
        mPaintVideoRecordStroke.setColor(Color.WHITE);
        mPaintVideoRecordStroke.setStrokeWidth(mStroke);
        mPaintVideoRecordStroke.setStyle(Paint.Style.STROKE);
        mPaintVideoRecordStroke.setAntiAlias(true);

        mPaintVideoStroke = new Paint();
        mPaintVideoStroke.setColor(ContextCompat.getColor(getContext(), R.color.RadicalRed_100_FC4352));
        mPaintVideoStroke.setStrokeWidth(mStroke);
        mPaintVideoStroke.setStyle(Paint.Style.STROKE);
        mPaintVideoStroke.setAntiAlias(true);
        // A butt cap ends the arc flat at the exact sweep angle, with no cap extending past it.
        mPaintVideoStroke.setStrokeCap(Paint.Cap.BUTT);
    }

    /**
     * Called from both onSizeChanged and setMaxDuration because either may happen first;
     * mProportion and a fresh, empty mRectFill are set only once both the width and the duration
     * are positive.
     */
    private void initProportion() {
        mWidth = getWidth();
        mHeight = getHeight();
        mRounded = (mWidth - mStroke) / 2f;
        mGaugeProportion = 360f / mWidth;
        mRectGauge = new RectF(mStroke / 2f, mStroke / 2f, mWidth - mStroke / 2f, mHeight - mStroke / 2f);
        if (mWidth > 0 && mMaxDuration > 0) {
            mProportion = mWidth / (mMaxDuration * 1f);
            mRectFill = new RectF();
            LOG.i(TAG, "setRectFill mProportion:" + mProportion);
        }
    }

    /**
     * Needs mRectFill from initProportion or startRecord. With mProportion 0.00002 and 5,000,000
     * elapsed, right becomes 100 px, which onDraw turns into 100 * 1.8 = 180°. The clamp keeps the
     * sweep at or below 360°, and postInvalidate allows calls from a non-UI thread.
     */
    private void setRectFill() {
        mRectFill.right = (mProportion * (mCurrentPosition - mStartPosition));
        mRectFill.bottom = mHeight;
        if (mRectFill.right >= mWidth) {
            mRectFill.right = mWidth;
        }
        postInvalidate();
    }

    public void setType(int type) {
        mType = type;
        if(type == TYPE_PICTURE) {
            mPaintVideoRecordStroke.setStyle(Paint.Style.FILL_AND_STROKE);
        }else {
            mPaintVideoRecordStroke.setStyle(Paint.Style.STROKE);
        }
        invalidate();
    }

    /**
     * Recomputes the proportions at once, so a new duration rescales the gauge without waiting for
     * a layout pass.
     */
    public void setMaxDuration(long maxDuration) {
        mMaxDuration = maxDuration;
        initProportion();
        invalidate();
    }

    public long getMaxDuration() {
        return mMaxDuration;
    }

    /**
     * Resets the gauge to empty; until setProgress runs, getProgress returns -startPos because
     * mCurrentPosition is 0.
     */
    public void startRecord(long startPos) {
        mStartPosition = startPos;
        mCurrentPosition = 0;
        mRectFill = new RectF();
    }

    public void setProgress(long position) {
        // Positions of zero or below are ignored and leave the gauge unchanged.
        if (position > 0) {
            mCurrentPosition = position;
            setRectFill();
        }
    }

    public long getProgress() {
        return mCurrentPosition - mStartPosition;
    }

    /**
     * invalidate only schedules a redraw, so the empty rect set next is what gets drawn, giving a
     * zero-degree arc.
     */
    public void stopRecord() {
        invalidate();
        mRectFill = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a non-zero width has been recorded by initProportion.
        if (mWidth > 0) {
            if(mType == TYPE_PICTURE){
                canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRectPictureButton.width()/2f, mPaintRecordButton);
            }else {
                canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRectVideoButton.width()/2f, mPaintRecordButton);

                canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRounded, mPaintVideoRecordStroke);
                if (mRectGauge != null && mRectFill != null) {
                    float progress = mRectFill.right * mGaugeProportion;
                    // 270° is the top of the oval; a positive sweep runs clockwise from there.
                    canvas.drawArc(mRectGauge, 270f, progress, false, mPaintVideoStroke);
                    LOG.i(TAG, "onDraw progress:" + progress);
                }
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initProportion();
    }
}
