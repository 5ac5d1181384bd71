/*
 * Lays out one track row of sound chips and turns touches on the row or its chips into edit-mode
 * toggles and drags, reporting each step to an OnDraggingListener. dispatchTouchEvent sees every
 * event first: it records positions and sends per-move deltas to the active drag or to the
 * selected chip's handles. Taps and long presses then go through one shared gesture detector,
 * which is told which view was touched. mTouchedView is the selection shared by gestures, touch
 * dispatch and drawing. The listener is used without null checks, so it must be set before any
 * touch.
 */
package com.cyrono.gommix.editors.timeline.sound;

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

public class SoundTrackLine extends LinearLayout {

    private static final String TAG = "SoundTrackLine";

    /**
     * Currently selected chip, or null; its edit mode decides whether handles are drawn and how
     * moves are handled.
     */
    private SoundChipView mTouchedView;
    private OnDraggingListener mOnDraggingListener;
    /**
     * Last touch position, overwritten on every move, so each move yields a delta from the
     * previous event rather than from the down point.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Set by a long press on a chip; cleared by a confirmed tap or by up, cancel or outside.
     */
    private boolean isDragging;
    private ViewGestureDetector mGestureDetector;
    /**
     * Horizontal delta of the latest move only, passed to the selected chip at the next draw.
     */
    private int mDeltaX;
    private int mTrackIndex;

    private Bitmap mRightHandleBitmap;
    private Bitmap mLeftHandleBitmap;
    /**
     * Starts true; when false, taps and long presses do nothing and moves no longer repaint the
     * handles.
     */
    private boolean isExpand;

    public SoundTrackLine(Context context) {
        this(context, null);
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public SoundTrackLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SoundTrackLine(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
    public SoundTrackLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        isExpand = true;
        mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
        // The row's own listener feeds the detector, so a touch on empty space reaches the gesture
        // callbacks with the row as the view.
        mGestureDetector = new ViewGestureDetector(getContext(), new ViewOnGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(v, event);
            }
        });
    }

    /**
     * onDetachedFromWindow recycles and nulls the handle bitmaps, so a view that is attached again
     * decodes them anew here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mRightHandleBitmap == null) {
            mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        }
        if(mLeftHandleBitmap == null) {
            mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mRightHandleBitmap != null) {
            mRightHandleBitmap.recycle();
            mRightHandleBitmap = null;
        }
        if(mLeftHandleBitmap != null) {
            mLeftHandleBitmap.recycle();
            mLeftHandleBitmap = null;
        }
    }

    /**
     * GestureDetector callbacks receive only the MotionEvent, so this records the touched view on
     * the listener before delegating.
     */
    class ViewGestureDetector extends GestureDetector {

        private ViewOnGestureListener mViewOnGestureListener;

        ViewGestureDetector(Context context, ViewOnGestureListener onGestureListener) {
            super(context, onGestureListener);
            mViewOnGestureListener = onGestureListener;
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

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        /**
         * Tapping the selected chip flips its edit mode, and the listener hears endEditMode if it
         * turned off. Tapping another chip drops the old selection, then selects the new chip in
         * edit mode with a fixed handle position. Tapping empty row space ends edit mode.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(!isExpand) return false;
            LOG.i(TAG, "onSingleTapConfirmed");
            isDragging = false;
            if (mTouchedView != null) {
                if (mTouchedView == mView) {

                    boolean isEdit = isEditMode();
                    setEditMode(!isEdit, !isEdit);
                    if (!isEditMode()) {
                        mOnDraggingListener.endEditMode(mTrackIndex);
                    }
                    return false;
                } else {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }}

            if (mView instanceof SoundChipView) {
                mTouchedView = (SoundChipView) mView;
                setEditMode(true, true);
            } else {
                mOnDraggingListener.endEditMode(mTrackIndex);
            }
            return super.onSingleTapConfirmed(e);
        }

        /**
         * A long press on a chip leaves edit mode first, so no handles are drawn while dragging,
         * then starts a drag of that chip. On empty space it ends edit mode unless the selected
         * chip reports it is touched.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if(!isExpand) return;
            LOG.i(TAG, "onLongPress");
            if (mView instanceof SoundChipView) {
                isDragging = true;
                if (isEditMode()) {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
                mTouchedView = (SoundChipView) mView;
                mOnDraggingListener.startDrag(mTrackIndex, mTouchedView);
            } else {
                if(mTouchedView != null && mTouchedView.isTouched()) {

                } else {
                    LOG.e(TAG, "onLongPress endEditMode");
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
            }
        }
    };

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        mOnDraggingListener = onDraggingListener;
    }

    /**
     * True only while the selected chip is in edit mode and also reports being touched.
     */
    public boolean isEditing() {
        return (mTouchedView != null && mTouchedView.isEditMode() && mTouchedView.isTouched());
    }

    private boolean isEditMode() {
        return mTouchedView != null && mTouchedView.isEditMode();
    }

    /**
     * Selects a child by index and clears the previous selection's edit mode first. An
     * out-of-range index makes getChildAt return null, leaving no selection and skipping
     * invalidate. A child that is not a SoundChipView throws ClassCastException.
     */
    public void setEditMode(boolean isEdit, int childIndex) {
        if(mTouchedView != null)
            mTouchedView.setEditMode(false);

        mTouchedView = (SoundChipView) getChildAt(childIndex);
        if (mTouchedView != null) {
            mTouchedView.setEditMode(isEdit);
            if (isEdit) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, false);
            }
            invalidate();
        }
    }

    /**
     * Only entering edit mode notifies the listener; leaving is silent, so callers send
     * endEditMode themselves.
     */
    public void setEditMode(boolean isEdit, boolean isFixedHandlePosition) {
        if (mTouchedView != null) {
            mTouchedView.setEditMode(isEdit);
            if (isEdit) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, isFixedHandlePosition);
            }
        }
        invalidate();
    }

    public void setEditMode(boolean isEdit) {
        setEditMode(isEdit, false);
    }

    public void setTrackIndex(int index) {
        mTrackIndex = index;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the selected chip and its handles paint over neighbouring
        // chips.
        super.dispatchDraw(canvas);

        if(isEditMode()) {
            mTouchedView.setDeltaX(mDeltaX);
            mTouchedView.drawView(canvas);
            mTouchedView.drawHandle(canvas, mLeftHandleBitmap, mRightHandleBitmap);
        }
    }

    /**
     * Runs before the children's touch listeners, so position tracking and drag deltas see every
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x;
        int y;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction()));
            if(isEditMode()) {
                mTouchedView.touchDown(mDownX, mDownY);
            }
            break;
            case MotionEvent.ACTION_MOVE:
                x = (int) ev.getX();
                y = (int) ev.getY();
                // Example: down at x=100, then moves to 104 and 110, gives dx of 4 and then 6.
                int dx = x - mDownX;
                int dy = y - mDownY;
                mDownX = x;
                mDownY = y;
                if(isDragging) {
                    if(mTouchedView != null) {
                        mOnDraggingListener.dragging(mTrackIndex, mTouchedView, dx, dy);
                    }
                    // Returns here so that a drag never also moves the edit handles.
                    return super.dispatchTouchEvent(ev);
                } else if(isEditMode() && isExpand) {
                    mDeltaX = dx;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction()) + " isDragging:"+isDragging);
                // Ends the drag and resets the flag, so later moves go back to the edit-handle
                // path.
                if(isDragging) {
                    if(mTouchedView != null) {
                        mOnDraggingListener.endDrag(mTrackIndex, mTouchedView);
                    }
                    isDragging = false;
                    return super.dispatchTouchEvent(ev);
                }

                if (isEditMode()) {
                    // After a touch on the edited chip, the listener gets endEditMode with the
                    // chip, and setEditMode(true) starts edit mode again. Returning false without
                    // super keeps the up event from the children, so it cannot also count as a
                    // tap.
                    if(mTouchedView.isTouched()) {
                        mOnDraggingListener.endEditMode(mTrackIndex, mTouchedView);
                        setEditMode(true);
                        mTouchedView.touchUp();
                        return false;
                    }
                    else
                        mTouchedView.touchUp();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Every added child routes touches to the shared detector and consumes them. The exception is
     * when the selected chip is in edit mode and touched; then false lets the child's own
     * onTouchEvent handle it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        LOG.d(TAG, "addView trackIndex:"+mTrackIndex+" position:"+indexOfChild(child));
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(mTouchedView == null || !isEditMode() || !mTouchedView.isTouched()) {
                    mGestureDetector.onTouchEvent(view, motionEvent);
                }
                else
                    return false;
                return true;
            }
        });
    }

    @Override
    public void removeViewAt(int index) {
        LOG.e(TAG, "removeViewAt:"+index);
        // Drops the selection before removal, so dispatchDraw never draws a chip that is no longer
        // a child.
        if(mTouchedView != null && indexOfChild(mTouchedView) == index) {
            setEditMode(false);
            mTouchedView = null;
        }
        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() { LOG.e(TAG, "removeAllViews");
        // With no selection this only invalidates; otherwise it leaves edit mode without telling
        // the listener.
        setEditMode(false);
        mTouchedView = null;
        super.removeAllViews();
    }
}
