/*
 * One horizontal row of StickerChipView children for a single track index, which turns touches on
 * the chips into selection and drag events for an OnDraggingListener. One GestureDetector is
 * shared by the row and every chip, and it is told which view was touched. A single tap toggles
 * edit mode on a chip, a double tap enters edit mode with the double-tap flag, and a long press
 * starts a drag whose per-move deltas are reported until the finger lifts. mTouchedView is the one
 * selected chip, shared by the gesture callbacks, dispatchTouchEvent, drawing and the removal
 * overrides. The listener is called without a null check, so setOnDraggingListener must come
 * before any gesture or call that enters edit mode.
 */
package com.cyrono.gommix.editors.timeline.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.utils.LOG;

public class StickerTrackLine extends LinearLayout {
    private final static String TAG = "StickerTrackLine";

    /**
     * When false, every gesture callback returns without acting and move deltas are not tracked; a
     * drag that has already started still runs to its end.
     */
    private boolean isExpand = true;
    private int mTrackIndex;
    private StickerChipView mTouchedView;
    /**
     * Set by a long press on a chip, and cleared on release, cancel, outside or any tap.
     */
    private boolean isDragging;

    /**
     * Last pointer position, updated on every move so each delta is measured from the previous
     * event: a down at 100 then moves to 104 and 109 give deltas of 4 and 5.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Last horizontal move delta, handed to the selected chip on each draw.
     */
    private int mDeltaX;

    private Bitmap mRightHandleBitmap;
    private Bitmap mLeftHandleBitmap;

    private OnDraggingListener mOnDraggingListener;

    public StickerTrackLine(Context context) {
        this(context, null);
    }

    public StickerTrackLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTrackLine(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StickerTrackLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Decoded here and again on attach when missing; recycled on detach.
        mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);

        mGestureDetector = new ViewGestureDetector(getContext(), new ViewOnGestureListener());

        // The row's own listener feeds the shared detector with the row as the touched view, so a
        // tap on empty space reaches the callbacks as a non-chip tap.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(v, event);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mRightHandleBitmap == null) {
            mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        }

        if (mLeftHandleBitmap == null) {
            mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mRightHandleBitmap != null) {
            mRightHandleBitmap.recycle();
            mRightHandleBitmap = null;
        }

        if (mLeftHandleBitmap != null) {
            mLeftHandleBitmap.recycle();
            mLeftHandleBitmap = null;
        }
    }

    public void setOnDraggingListener(OnDraggingListener listener) {
        mOnDraggingListener = listener;
    }

    /**
     * True only while the selected chip is both in edit mode and marked as touched.
     */
    public boolean isEditing() {
        if (mTouchedView != null) {
            return mTouchedView.isEditMode() && mTouchedView.isTouched();
        }

        return false;
    }

    private boolean isEditMode() {
        return mTouchedView != null && mTouchedView.isEditMode();
    }

    /**
     * Takes the chip out of edit mode, selects the child at position (null if there is no such
     * child), and notifies startEditMode with isDoubleTap false only when entering edit mode.
     * Nothing is redrawn if no child was found.
     */
    public void setEditMode(boolean editMode, int position) {
        if (mTouchedView != null) {
            mTouchedView.setEditMode(false);
        }

        mTouchedView = (StickerChipView) getChildAt(position);

        if (mTouchedView != null) {
            mTouchedView.setEditMode(editMode);
            if (editMode) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, false);
            }

            invalidate();
        }
    }

    /**
     * Applies only to the chip already selected; leaving edit mode does not notify the listener.
     */
    public void setEditMode(boolean editMode, boolean isDoubleTap) {
        if (mTouchedView != null) {

            mTouchedView.setEditMode(editMode);
            if (editMode) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, isDoubleTap);
            }
        }

        invalidate();
    }

    public void setEditMode(boolean editMode) {
        setEditMode(editMode, false);
    }

    public void setTrackIndex(int index) {
        mTrackIndex = index;
    }

    /**
     * Children are drawn first, and then the chip in edit mode is drawn again on top with its
     * handles, so it covers its neighbours.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mTouchedView != null && mTouchedView.isEditMode()) {
            mTouchedView.setDeltaX(mDeltaX);
            mTouchedView.drawView(canvas);

            mTouchedView.drawHandle(canvas, mLeftHandleBitmap, mRightHandleBitmap);
        }
    }

    /**
     * Runs before the chips and the row's touch listener see the event, because they get it only
     * through super.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                LOG.e(TAG, "dispatchTouchEvent:"+MotionEvent.actionToString(event.getAction()));

                if (isEditMode()) {
                    // The chip is given the press point; its isTouched state later decides how the
                    // release is handled.
                    mTouchedView.touchDown(mDownX, mDownY);
                }

            } break;

            case MotionEvent.ACTION_MOVE : {
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();

                int deltaX = moveX - mDownX;
                int deltaY = moveY - mDownY;

                mDownX = moveX;
                mDownY = moveY;

                // During a drag the move is reported to the listener and mDeltaX is left
                // unchanged.
                if (isDragging) {
                    if (mTouchedView != null) {
                        mOnDraggingListener.dragging(mTrackIndex, mTouchedView, deltaX, deltaY);
                    }

                    return super.dispatchTouchEvent(event);
                }

                // The chip in edit mode follows the finger only while the row is expanded.
                if (isEditMode() && isExpand) {
                    mDeltaX = deltaX;
                    invalidate();
                }
            } break;

            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_OUTSIDE : {
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(event.getAction()) + " isDragging:" + isDragging);
                // endDrag is sent only if a chip is selected, but the drag flag is cleared in
                // every case.
                if (isDragging) {
                    if (mTouchedView != null) {
                        mOnDraggingListener.endDrag(mTrackIndex, mTouchedView);
                    }

                    isDragging = false;
                } else {
                    if (isEditMode()) {
                        // After a touch on the chip in edit mode, the listener gets endEditMode
                        // and then startEditMode again through setEditMode(true).
                        if (mTouchedView.isTouched()) {
                            mOnDraggingListener.endEditMode(mTrackIndex, mTouchedView);
                            setEditMode(true);
                            mTouchedView.touchUp();

                            // Returning without super keeps this release away from the chips and
                            // the gesture detector.
                            return false;
                        } else {
                            mTouchedView.touchUp();
                        }
                    }
                }
            } break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Shared by the row's listener and every child's listener.
     */
    ViewGestureDetector mGestureDetector;

    /**
     * Records the view an event came from before passing the event on, so the callbacks can tell a
     * chip from the row.
     */
    class ViewGestureDetector extends GestureDetector {
        private ViewOnGestureListener mViewOnGestureListener;

        ViewGestureDetector(Context context, ViewOnGestureListener listener) {
            super(context, listener);
            mViewOnGestureListener = listener;
        }

        public boolean onTouchEvent(View view, MotionEvent event) {
            mViewOnGestureListener.setView(view);
            return onTouchEvent(event);
        }
    }

    class ViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private View mView;

        public void setView(View view) {
            mView = view;
        }

        /**
         * Three cases: a tap on the selected chip toggles its edit mode, a tap on another chip
         * deselects the old one and selects the new one, and a tap on empty space ends edit mode.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!isExpand) {
                return false;
            }

            LOG.i(TAG, "onSingleTapConfirmed");

            isDragging = false;

            if (mTouchedView != null) {

                if (mTouchedView == mView) {
                    setEditMode(!mTouchedView.isEditMode());

                    // The short endEditMode form, with only the track index, is used once the
                    // toggle has left edit mode.
                    if (!isEditMode()) {
                        mOnDraggingListener.endEditMode(mTrackIndex);
                    }

                    return false;
                } else {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
            }

            if (mView instanceof StickerChipView) {
                mTouchedView = (StickerChipView) mView;
                setEditMode(true);
            } else { // blank
                mOnDraggingListener.endEditMode(mTrackIndex);
            }

            return super.onSingleTapConfirmed(e);
        }

        /**
         * Unlike a single tap, this never toggles: a chip always ends up in edit mode with the
         * double-tap flag, and a different selected chip is deselected first.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!isExpand) {
                return false;
            }

            LOG.v(TAG, "onDoubleTap");
            isDragging = false;

            if (mTouchedView != null && mTouchedView != mView) {
                setEditMode(false);
                mOnDraggingListener.endEditMode(mTrackIndex);
            }

            if (mView instanceof StickerChipView) {
                mTouchedView = (StickerChipView) mView;
                setEditMode(true, true);
            } else { // blank
                mOnDraggingListener.endEditMode(mTrackIndex);
            }

            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

        /**
         * On a chip, edit mode is left before the drag starts, and that chip becomes the one
         * dragged. On empty space, edit mode ends unless the selected chip is being touched.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (!isExpand) {
                return;
            }

            LOG.i(TAG, "onLongPress");
            if (mView instanceof StickerChipView) {
                isDragging = true;
                if (isEditMode()) {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }

                mTouchedView = (StickerChipView) mView;
                mOnDraggingListener.startDrag(mTrackIndex, mTouchedView);
            } else {
                if (mTouchedView == null || !mTouchedView.isTouched()) {
                    LOG.e(TAG, "onLongPress endEditMode");
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        LOG.d(TAG, "addView trackIndex:"+mTrackIndex+" position:"+indexOfChild(child));

        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the selected chip is in edit mode and touched, the event is left
                // unconsumed and skips the detector; otherwise the detector sees it with the chip
                // as its view, and the event is consumed.
                if (mTouchedView != null && mTouchedView.isEditMode() && mTouchedView.isTouched()) {
                    return false;
                } else {
                    mGestureDetector.onTouchEvent(v, event);
                    return true;
                }
            }
        });
    }

    @Override
    public void removeViewAt(int index) {
        LOG.e(TAG, "removeViewAt:"+index);

        // Checked before the view is removed, while indexOfChild can still find the chip; the
        // listener is not notified.
        if (mTouchedView != null && indexOfChild(mTouchedView) == index) {
            setEditMode(false);
            mTouchedView = null;
        }

        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() {
        LOG.e(TAG, "removeAllViews");

        // The selection is dropped before the children are removed, so no chip that was removed
        // stays selected.
        setEditMode(false);
        mTouchedView = null;
        super.removeAllViews();
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
