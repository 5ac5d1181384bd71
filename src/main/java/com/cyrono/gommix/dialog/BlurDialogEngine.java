package com.cyrono.gommix.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrono.gommix.utils.LOG;

/**
 * Blurs the activity behind a dialog: takes a snapshot of the activity's window at a reduced size,
 * blurs it with FastBlurHelper and lays it over the activity until the dialog goes away.
 * The dialog calls onResume and onDismiss from its own lifecycle.
 */
class BlurDialogEngine {
    private static final String TAG = "BlurDialogEngine";

    private static final int DEFAULT_BLUR_RADIUS = 8;
    private static final float DEFAULT_DOWN_SCALE_FACTOR = 4.0f;
    private static final long FADE_DURATION = 300;

    private Activity mHoldingActivity;
    private ImageView mBlurredBackgroundView;

    private int mBlurRadius = DEFAULT_BLUR_RADIUS;
    private float mDownScaleFactor = DEFAULT_DOWN_SCALE_FACTOR;
    /**
     * When false the status bar and action bar stay sharp: only the content area is blurred.
     */
    private boolean mBlurActionBar;

    public BlurDialogEngine(Activity holdingActivity) {
        mHoldingActivity = holdingActivity;
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
    }

    /**
     * The snapshot is shrunk by this factor before blurring (values below 1 count as 1): faster,
     * and blurrier for the same radius.
     */
    public void setDownScaleFactor(float factor) {
        mDownScaleFactor = Math.max(1.0f, factor);
    }

    public void setBlurActionBar(boolean blurActionBar) {
        mBlurActionBar = blurActionBar;
    }

    /**
     * Lays the blurred snapshot over the activity, once. A retained dialog fragment may come back
     * on a new activity window, so its snapshot is taken again.
     */
    public void onResume(boolean retainedInstance) {
        if (mBlurredBackgroundView == null || retainedInstance) {
            removeBlurredView(false);
            blur();
        }
    }

    /**
     * Fades the blurred snapshot out and removes it.
     */
    public void onDismiss() {
        removeBlurredView(true);
    }

    private void blur() {
        if (mHoldingActivity == null || mHoldingActivity.getWindow() == null) return;
        View decorView = mHoldingActivity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup) || decorView.getWidth() == 0 || decorView.getHeight() == 0) {
            LOG.e(TAG, "blur] window not laid out yet");
            return;
        }

        int top = 0;
        if (!mBlurActionBar) {
            View content = decorView.findViewById(android.R.id.content);
            if (content != null) {
                int[] location = new int[2];
                content.getLocationInWindow(location);
                top = location[1];
            }
        }
        int height = decorView.getHeight() - top;
        int scaledWidth = Math.max(1, (int) (decorView.getWidth() / mDownScaleFactor));
        int scaledHeight = Math.max(1, (int) (height / mDownScaleFactor));

        Bitmap snapshot;
        try {
            snapshot = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LOG.e(TAG, "blur] " + e);
            return;
        }
        Canvas canvas = new Canvas(snapshot);
        canvas.scale(1.0f / mDownScaleFactor, 1.0f / mDownScaleFactor);
        canvas.translate(0, -top);
        decorView.draw(canvas);

        Bitmap blurred = FastBlurHelper.doBlur(snapshot, mBlurRadius, true);
        if (blurred == null) {
            // A radius below 1 means no blur; the shrunken snapshot is used as it is.
            blurred = snapshot;
        }

        mBlurredBackgroundView = new ImageView(mHoldingActivity);
        mBlurredBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        mBlurredBackgroundView.setImageDrawable(new BitmapDrawable(mHoldingActivity.getResources(), blurred));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.topMargin = top;
        ((ViewGroup) decorView).addView(mBlurredBackgroundView, params);

        mBlurredBackgroundView.setAlpha(0f);
        mBlurredBackgroundView.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    private void removeBlurredView(boolean fade) {
        final ImageView view = mBlurredBackgroundView;
        mBlurredBackgroundView = null;
        if (view == null) return;
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) return;
        if (fade) {
            view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            }).start();
        } else {
            parent.removeView(view);
        }
    }
}
