/*
 * Turns taps and long presses on a row of deco chip views into edit-mode and drag sessions, which
 * it reports to an OnDraggingListener. Touches on the track itself and on each added child go
 * through one ViewGestureDetector, which records the touched view before its gesture callbacks
 * run. A confirmed single tap on a chip selects it and toggles edit mode. A long press on a chip
 * starts a drag, and dispatchTouchEvent then sends per-event movement deltas to the listener until
 * the finger lifts. While a chip is in edit mode, the track draws that chip and its handle bitmaps
 * over the other children, shifted by the latest horizontal move; the listener must be set before
 * chips are tapped or pressed, because these paths call it directly.
 */
package com.cyrono.gommix.editors.timeline.deco;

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

public class DecoTrackLine extends LinearLayout {

    private static final String TAG = "DecoTrackLine";

    /**
     * When false, taps and long presses are ignored and edit-mode moves no longer update mDeltaX.
     */
    private boolean isExpand = true;

    /**
     * Decoded when the view is built, recycled on detach, and decoded again on reattach.
     */
    private Bitmap mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
    private Bitmap mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);

    /**
     * The selected or dragged chip, or null when there is none; edit mode, drawing and drag
     * callbacks all act on this view.
     */
    private DecoChipView mTouchedView;
    private int mTrackIndex;
    private boolean isDragging;

    private ViewGestureDetector mGestureDetector;
    /**
     * Last pointer position, overwritten on every move so that each delta covers only one event.
     */
    private int mDownX;
    private int mDownY;
    /**
     * Horizontal change of the latest move while editing; for example, a finger going from x=100
     * to x=104 stores 4.
     */
    private int mDeltaX;

    private OnDraggingListener mOnDraggingListener;

    public DecoTrackLine(Context context) {
        this(context, null);
    }

    public DecoTrackLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DecoTrackLine(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DecoTrackLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGestureDetector = new ViewGestureDetector(getContext(), new ViewOnGestureListener());

        // Touches on the empty track reach the detector with the track itself as the view, so
        // mView is not a DecoChipView and a tap there ends edit mode.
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
        // Detach recycles and clears both bitmaps, so they are decoded again here.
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
        // The handle bitmaps are decoded when the view is built or attached again, and are freed
        // here on detach.
        if (mRightHandleBitmap != null) {
            mRightHandleBitmap.recycle();
            mRightHandleBitmap = null;
        }
        if (mLeftHandleBitmap != null) {
            mLeftHandleBitmap.recycle();
            mLeftHandleBitmap = null;
        }
    }

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        mOnDraggingListener = onDraggingListener;
    }

    /**
     * True only while the selected chip is in edit mode and is itself being touched.
     */
    public boolean isEditing() {
        return mTouchedView != null && mTouchedView.isEditMode() && mTouchedView.isTouched();
    }

    private boolean isEditMode() {
        return mTouchedView != null && mTouchedView.isEditMode();
    }

    /**
     * Clears edit mode on the old chip, then selects the child at position. An out-of-range
     * position gives null from getChildAt, which leaves nothing selected and skips the invalidate.
     */
    public void setEditMode(boolean editMode, int position) {
        if (mTouchedView != null) {
            mTouchedView.setEditMode(false);
        }
        mTouchedView = (DecoChipView) getChildAt(position);
        if (mTouchedView != null) {
            mTouchedView.setEditMode(editMode);
            if (editMode) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, false);
            }
            invalidate();
        }

    }

    public void setEditMode(boolean editMode) {
        setEditMode(editMode, false);
    }

    /**
     * Acts on the current chip only; the invalidate runs even when no chip is selected, so a
     * cleared selection is redrawn.
     */
    public void setEditMode(boolean editMode, boolean startAimEnable) {
        if (mTouchedView != null) {
            mTouchedView.setEditMode(editMode);
            if (editMode) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, startAimEnable);
            }
        }
        invalidate();
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after super.dispatchDraw so the edited chip and its handles sit on top of the
        // other children.
        if (isEditMode()) {
            mTouchedView.setDeltaX(mDeltaX);
            mTouchedView.drawView(canvas);
            mTouchedView.drawHandle(canvas, mLeftHandleBitmap, mRightHandleBitmap);
        }


    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(event.getAction()));
                if (isEditMode()) {
                    mTouchedView.touchDown(mDownX, mDownY);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int curX = (int) event.getX();
                int curY = (int) event.getY();
                // Delta since the previous event, not since the down; moving through x=100, 103,
                // 107 gives dx of 3, then 4.
                int dx = curX - mDownX;
                int dy = curY - mDownY;

                mDownX = curX;
                mDownY = curY;

                // A drag started by a long press takes priority; otherwise, in edit mode, the move
                // only shifts the drawn chip.
                if (isDragging) {
                    if (mTouchedView != null) {
                        mOnDraggingListener.dragging(mTrackIndex, mTouchedView, dx, dy);
                    }
                } else if (isEditMode()) {
                    if (isExpand) {
                        mDeltaX = dx;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(event.getAction()) + " isDragging:" + isDragging);
                if (isDragging) {
                    if (mTouchedView != null) {
                        mOnDraggingListener.endDrag(mTrackIndex, mTouchedView);
                    }
                    isDragging = false;
                } else if (isEditMode()) {
                    // When the selected chip was being edited by touch, the listener is told
                    // editing ended and edit mode is entered again, which calls startEditMode with
                    // startAimEnable false. Returning false keeps this up event from children and
                    // the gesture detector, so it cannot count as a tap.
                    if (mTouchedView.isTouched()) {
                        mOnDraggingListener.endEditMode(mTrackIndex, mTouchedView);
                        setEditMode(true);
                        mTouchedView.touchUp();
                        return false;
                    } else {
                        mTouchedView.touchUp();
                    }
                }
                break;
            }
        }

        // Every other path still dispatches normally, so children and their touch listeners see
        // the event.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        LOG.d(TAG, "addView trackIndex:" + mTrackIndex + " position:" + indexOfChild(child));
        // Each child's touches go to the shared detector unless that child is the selected chip
        // being edited by touch; returning false then leaves the event to the chip's own handling.
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTouchedView == null
                        || !isEditMode()
                        || !mTouchedView.isTouched()
                        ) {
                    mGestureDetector.onTouchEvent(v, event);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void removeViewAt(int index) {
        LOG.e(TAG, "removeViewAt:" + index);
        // Edit mode is cleared while the chip is still attached, and only when the removed index
        // is the selected chip's.
        if (mTouchedView != null && indexOfChild(mTouchedView) == index) {
            setEditMode(false);
            mTouchedView = null;
        }
        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() {
        LOG.e(TAG, "removeAllViews");
        // Called before removal so the selected chip leaves edit mode while it is still a child.
        setEditMode(false);
        mTouchedView = null;
        super.removeAllViews();
    }

    /**
     * Stores the touched view in the listener before feeding the event, so callbacks can tell a
     * chip from the track.
     */
    class ViewGestureDetector extends GestureDetector {
        private ViewOnGestureListener mViewOnGestureListener;

        ViewGestureDetector(Context context, ViewOnGestureListener viewOnGestureListener) {
            super(context, viewOnGestureListener);
            mViewOnGestureListener = viewOnGestureListener;
        }

        public boolean onTouchEvent(View view, MotionEvent event) {
            mViewOnGestureListener.setView(view);
            return onTouchEvent(event);
        }
    }

    class ViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private View mView;

        public void setView(View v) {
            mView = v;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tapping the selected chip toggles its edit mode. Tapping another chip ends the
            // current edit and selects the new one, and tapping the track ends editing.
            if (!isExpand) {
                return false;
            }
            LOG.i(TAG, "onSingleTapConfirmed");
            isDragging = false;
            if (mTouchedView != null) {
                if (mTouchedView == mView) {
                    LOG.i(TAG, "onSingleTapConfirmed 1");
                    boolean isEditMode = isEditMode();
                    // The toggled value is used both as the mode and as startAimEnable, so
                    // entering edit mode by tap starts with aim enabled. For example, false gives
                    // setEditMode(true, true).
                    setEditMode(!isEditMode, !isEditMode);

                    // Only after leaving edit mode is the listener told that editing of this track
                    // ended.
                    if (!isEditMode()) {
                        LOG.i(TAG, "onSingleTapConfirmed 2");
                        mOnDraggingListener.endEditMode(mTrackIndex);
                    }
                    return false;
                } else {
                    LOG.i(TAG, "onSingleTapConfirmed 3");
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
            }

            // Reached after any old selection was cleared, so the tapped chip becomes the only one
            // in edit mode.
            if (mView instanceof DecoChipView) {
                mTouchedView = (DecoChipView) mView;
                LOG.i(TAG, "onSingleTapConfirmed 4");
                setEditMode(true, true);
            } else {
                LOG.i(TAG, "onSingleTapConfirmed 5");
                mOnDraggingListener.endEditMode(mTrackIndex);
            }

            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (!isExpand) {
                return;
            }
            LOG.i(TAG, "onLongPress");
            // A long press on a chip ends any edit, selects the chip and starts a drag; later
            // moves go to dragging and the up to endDrag.
            if (mView instanceof DecoChipView) {
                isDragging = true;
                if (isEditMode()) {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
                mTouchedView = (DecoChipView) mView;
                mOnDraggingListener.startDrag(mTrackIndex, mTouchedView);
            } else if (mTouchedView == null || !mTouchedView.isTouched()) {
                LOG.e(TAG, "onLongPress endEditMode");
                mOnDraggingListener.endEditMode(mTrackIndex);
            }
        }

    }

    /**
     * When set to false, gesture handling and edit-mode movement pause.
     */
    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
