/*
 * Frame layout that shrinks its measured size to match a target aspect ratio within the space the
 * parent offers. Vertical mode swaps the roles of the two ratio terms.
 */
package com.cyrono.gommix.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cyrono.gommix.common.Config;

public class AspectFrameLayout extends FrameLayout {
    private static final String TAG = "AspectFrameLayout";

    private boolean isVertical = false;
    private float mAspectRatioWidth = 16;
    private float mAspectRatioHeight = 9;

    public AspectFrameLayout(Context context) {
        this(context, null);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pair from Config.getAspectRatio is used as the width term, then the height term;
     * requestLayout runs onMeasure again with the new ratio.
     */
    public void initAspectRatio(int aspectType, int width, int height) {
        float[] aspectRatios = Config.getAspectRatio(aspectType, width, height);
        mAspectRatioWidth = aspectRatios[0];
        mAspectRatioHeight = aspectRatios[1];
        requestLayout();
    }

    public void setVertical(boolean vertical) {
        isVertical = vertical;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (isVertical) {
            // Vertical mode reads the ratio as height to width: at 16:9 and a measured 720x1920,
            // targetWidth is 1920/16*9 = 1080, which exceeds 720, so height becomes 720*16/9 =
            // 1280.
            int targetWidth = Math.round(height / mAspectRatioWidth * mAspectRatioHeight);
            if (targetWidth > width) {
                height = Math.round(width * mAspectRatioWidth / mAspectRatioHeight);
            } else {
                width = targetWidth;
            }
            setMeasuredDimension(width, height);
        } else {
            // At 16:9 and a measured 1080x1920, targetHeight is round(607.5) = 608, which fits,
            // giving 1080x608; at 1920x900 the target of 1080 overflows, so width drops to
            // round(900*16/9) = 1600 instead.
            int targetHeight = Math.round(width / mAspectRatioWidth * mAspectRatioHeight);
            if (targetHeight > height) {
                width = Math.round(height * mAspectRatioWidth / mAspectRatioHeight);
            } else {
                height = targetHeight;
            }
            setMeasuredDimension(width, height);
        }
    }
}
