package com.cyrono.gommix.collage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.collage.CollageViewManager;

/**
 * Guide over the camera preview: the part of the picture that a cell of the chosen collage layout
 * shows (centred, before any pan or zoom) stays clear, the rest is dimmed.
 */
public class CurtainView extends View {
    private static final String TAG = "CurtainView";

    private final Paint mCurtainPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mWindow = new RectF();

    private int mType = CollageViewManager.COLLAGE_TYPE_4CUT_1;

    public CurtainView(@NonNull Context context) {
        this(context, null);
    }

    public CurtainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCurtainPaint.setColor(Color.argb(0x99, 0, 0, 0));
        mCurtainPaint.setStyle(Paint.Style.FILL);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public int getType() {
        return mType;
    }

    /**
     * Width / height of one cell of the layout. The cells of layout_collage_type_* take these
     * shares of the 2:3 frame (720x1080 when exported): 2cut_1 0.45 x 0.84, 2cut_2 0.92 x 0.41,
     * 4cut_1 0.45 x 0.41, 4cut_2 0.92 x 0.2025, 4cut_3 0.2225 x 0.84.
     */
    public static float getCellRatio(int type) {
        float width;
        float height;
        if (type == CollageViewManager.COLLAGE_TYPE_2CUT_1) {
            width = 0.45f;
            height = 0.84f;
        } else if (type == CollageViewManager.COLLAGE_TYPE_2CUT_2) {
            width = 0.92f;
            height = 0.41f;
        } else if (type == CollageViewManager.COLLAGE_TYPE_4CUT_1) {
            width = 0.45f;
            height = 0.41f;
        } else if (type == CollageViewManager.COLLAGE_TYPE_4CUT_2) {
            width = 0.92f;
            height = 0.2025f;
        } else {
            width = 0.2225f;
            height = 0.84f;
        }
        return (width * 720f) / (height * 1080f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // The largest rectangle of the cell's ratio that fits, centred.
        float ratio = getCellRatio(mType);
        float width = viewWidth;
        float height = width / ratio;
        if (height > viewHeight) {
            height = viewHeight;
            width = height * ratio;
        }
        float left = (viewWidth - width) / 2f;
        float top = (viewHeight - height) / 2f;
        mWindow.set(left, top, left + width, top + height);

        canvas.drawRect(0, 0, viewWidth, mWindow.top, mCurtainPaint);
        canvas.drawRect(0, mWindow.bottom, viewWidth, viewHeight, mCurtainPaint);
        canvas.drawRect(0, mWindow.top, mWindow.left, mWindow.bottom, mCurtainPaint);
        canvas.drawRect(mWindow.right, mWindow.top, viewWidth, mWindow.bottom, mCurtainPaint);
        canvas.drawRect(mWindow, mFramePaint);
    }
}
