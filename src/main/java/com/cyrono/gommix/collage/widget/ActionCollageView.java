package com.cyrono.gommix.collage.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;
import com.daasuu.epf.EPlayerView;

/**
 * One cell of a collage. It holds the cell's EPlayerView and lets the user move (one finger) and
 * zoom (two fingers) the picture inside the cell. A tap is passed to the CollageViewGroup, and a
 * long press starts dragging the cell onto another one to swap them.
 *
 * The picture is shown like the export draws it: cover-fit into the cell (the track's size comes
 * from the group's track list), times the user scale, moved by the user translation. The player
 * view keeps the cell's size and is scaled and moved as a view; it is assumed to stretch the frame
 * over its bounds (PlayerScaleType.RESIZE_FULL).
 */
public class ActionCollageView extends FrameLayout {
    private static final String TAG = "ActionCollageView";

    private static final float MAX_SCALE = 4f;

    private int mViewIndex;
    private EPlayerView mEPlayerView;
    private CollageViewGroup mCollageViewGroup;

    /**
     * User transform: scale (MSCALE_X = MSCALE_Y, at least 1, about the cell centre) and the
     * movement of the picture's centre in pixels (MTRANS_X, MTRANS_Y).
     */
    private final Matrix mMatrix = new Matrix();

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean isSwapping = false;

    public ActionCollageView(@NonNull Context context) {
        this(context, null);
    }

    public ActionCollageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionCollageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mCollageViewGroup != null) {
                    mCollageViewGroup.onCellClick(ActionCollageView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Only while no pinch is going on; the group refuses while input is disabled.
                if (!mScaleGestureDetector.isInProgress() && mCollageViewGroup != null) {
                    isSwapping = mCollageViewGroup.onSwapStart(ActionCollageView.this);
                }
            }
        });
        mGestureDetector.setIsLongpressEnabled(true);

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = getMatrixValue();
                values[Matrix.MSCALE_X] *= detector.getScaleFactor();
                setMatrixValue(values);
                return true;
            }
        });
    }

    public void setViewIndex(int index) {
        mViewIndex = index;
    }

    public int getViewIndex() {
        return mViewIndex;
    }

    void setCollageViewGroup(CollageViewGroup group) {
        mCollageViewGroup = group;
    }

    /**
     * The view is added to this cell by the caller; it gets the current pan and zoom at once.
     */
    public void setEPlayerView(EPlayerView view) {
        mEPlayerView = view;
        applyMatrix();
    }

    public void resetMatrix() {
        mMatrix.reset();
        applyMatrix();
    }

    /**
     * A copy of the nine matrix values, for moving one cell's pan and zoom to another cell.
     */
    public float[] getMatrixValue() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values;
    }

    /**
     * Takes the scale from MSCALE_X and the movement from MTRANS_X/Y, limited to what this cell
     * allows.
     */
    public void setMatrixValue(float[] values) {
        if (values == null || values.length < 9) {
            return;
        }
        float scale = Math.max(1f, Math.min(MAX_SCALE, values[Matrix.MSCALE_X]));
        mMatrix.setValues(new float[]{scale, 0, values[Matrix.MTRANS_X], 0, scale, values[Matrix.MTRANS_Y], 0, 0, 1});
        applyMatrix();
    }

    /**
     * Horizontal movement as a share of the most the picture can move: 1 shows its left edge (the
     * export's crop window moves left), -1 its right edge, 0 the centre.
     */
    public float getEncodingTranslateX() {
        float max = getMaxTranslate()[0];
        return max > 0 ? clamp(getMatrixValue()[Matrix.MTRANS_X] / max, -1f, 1f) : 0f;
    }

    /**
     * Vertical movement as a share of the most the picture can move: 1 shows its bottom edge
     * (picture moved up), -1 its top edge, 0 the centre.
     */
    public float getEncodingTranslateY() {
        float max = getMaxTranslate()[1];
        return max > 0 ? clamp(-getMatrixValue()[Matrix.MTRANS_Y] / max, -1f, 1f) : 0f;
    }

    /**
     * The user zoom over the cover fit, at least 1.
     */
    public float getEncodingScaleFactor() {
        return getMatrixValue()[Matrix.MSCALE_X];
    }

    /**
     * Size of the picture shown in the cell (cover fit times the user scale). Without a known track
     * size the picture is taken to have the cell's shape.
     */
    private float[] getDisplaySize() {
        float width = getWidth();
        float height = getHeight();
        float scale = getMatrixValue()[Matrix.MSCALE_X];

        TrackItem trackItem = mCollageViewGroup != null ? mCollageViewGroup.getTrackItem(mViewIndex) : null;
        if (trackItem == null || trackItem.width <= 0 || trackItem.height <= 0 || width <= 0 || height <= 0) {
            return new float[]{width * scale, height * scale};
        }

        float contentWidth = trackItem.width;
        float contentHeight = trackItem.height;
        if (trackItem.videoRotation == 90 || trackItem.videoRotation == 270) {
            contentWidth = trackItem.height;
            contentHeight = trackItem.width;
        }
        float cover = Math.max(width / contentWidth, height / contentHeight);
        return new float[]{contentWidth * cover * scale, contentHeight * cover * scale};
    }

    private float[] getMaxTranslate() {
        float[] size = getDisplaySize();
        return new float[]{Math.max(0f, (size[0] - getWidth()) / 2f), Math.max(0f, (size[1] - getHeight()) / 2f)};
    }

    /**
     * Keeps the movement inside the picture's edges and shows the result on the player view.
     */
    private void applyMatrix() {
        float[] values = getMatrixValue();
        float[] max = getMaxTranslate();
        values[Matrix.MTRANS_X] = clamp(values[Matrix.MTRANS_X], -max[0], max[0]);
        values[Matrix.MTRANS_Y] = clamp(values[Matrix.MTRANS_Y], -max[1], max[1]);
        mMatrix.setValues(values);

        if (mEPlayerView != null && getWidth() > 0 && getHeight() > 0) {
            float[] size = getDisplaySize();
            mEPlayerView.setPivotX(getWidth() / 2f);
            mEPlayerView.setPivotY(getHeight() / 2f);
            mEPlayerView.setScaleX(size[0] / getWidth());
            mEPlayerView.setScaleY(size[1] / getHeight());
            mEPlayerView.setTranslationX(values[Matrix.MTRANS_X]);
            mEPlayerView.setTranslationY(values[Matrix.MTRANS_Y]);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inputEnabled = mCollageViewGroup == null || mCollageViewGroup.isUserInputEnable();

        mGestureDetector.onTouchEvent(event);

        if (isSwapping) {
            // The drag of a long-pressed cell: the group follows the finger and swaps on release.
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                mCollageViewGroup.onSwapMove(this, event.getRawX(), event.getRawY());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                isSwapping = false;
                mCollageViewGroup.onSwapEnd(this, event.getRawX(), event.getRawY(), action == MotionEvent.ACTION_UP);
            }
            return true;
        }

        if (!inputEnabled) {
            // Taps still reach the group (cell choice of the filter panel), nothing moves.
            return true;
        }

        mScaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger that moved the picture went up: continue with another one.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                if (!mScaleGestureDetector.isInProgress()) {
                    float[] values = getMatrixValue();
                    values[Matrix.MTRANS_X] += x - mLastX;
                    values[Matrix.MTRANS_Y] += y - mLastY;
                    setMatrixValue(values);
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                LOG.d(TAG, "cell[" + mViewIndex + "] scale:" + getEncodingScaleFactor()
                        + " x:" + getEncodingTranslateX() + " y:" + getEncodingTranslateY());
                break;
        }
        return true;
    }
}
