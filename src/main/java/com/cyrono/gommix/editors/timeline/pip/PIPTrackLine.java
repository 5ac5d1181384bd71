/*
 * Lays out one row of PIPChipView children and turns taps, long presses and moves into edit-mode
 * and drag calls on an OnDraggingListener. One GestureDetector serves the row and every child:
 * each touch listener first records which view was hit, and the tap and long-press callbacks then
 * act on that view. dispatchTouchEvent computes per-move deltas; during a drag they go to the
 * listener's dragging call, and in edit mode mDeltaX is kept for dispatchDraw, which paints the
 * edited chip and its handle bitmaps above the other children. mTouchedView holds the one chip
 * being edited or dragged. The listener is called without null checks, so it must be set before
 * touches or edit mode.
 */
package com.cyrono.gommix.editors.timeline.pip;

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

public class PIPTrackLine extends LinearLayout {
    private static final String TAG = "PIPTrackLine";

    private boolean isExpand = true;
    private OnDraggingListener mOnDraggingListener;
    /**
     * The last touch point, overwritten on every move so that deltas are incremental. Example:
     * down at x=100, then moves to 104 and 110, give diffX of 4 and then 6.
     */
    private int mDownX;
    private int mDownY;
    /**
     * The latest incremental horizontal move, applied to the edited chip on the next draw.
     */
    private int mDeltaX;
    private Bitmap mRightHandleBitmap;
    private Bitmap mLeftHandleBitmap;

    private ViewGestureDetector mGestureDetector;
    private int mTrackIndex;
    private PIPChipView mTouchedView;
    /**
     * Set by a long press on a chip, and cleared by a single tap or at the end of each gesture.
     */
    private boolean isDragging;

    public PIPTrackLine(Context context) {
        this(context, null);
    }

    public PIPTrackLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PIPTrackLine(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PIPTrackLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The handle bitmaps are decoded here, recycled on detach and decoded again on re-attach.
        mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
        mGestureDetector = new ViewGestureDetector(getContext(), new ViewOnGestureListener());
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

        // The bitmaps may have been recycled and nulled by an earlier detach, so they are decoded
        // again here.
        if(mRightHandleBitmap == null){
            mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
        }

        if(mLeftHandleBitmap == null){
            mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // A recycled bitmap cannot be drawn, so each field is nulled to make the next attach
        // decode it again.
        if(mRightHandleBitmap != null){
            mRightHandleBitmap.recycle();
            mRightHandleBitmap = null;
        }

        if(mLeftHandleBitmap != null){
            mLeftHandleBitmap.recycle();
            mLeftHandleBitmap = null;
        }
    }

    public void setOnDraggingListener(OnDraggingListener listener) {
        mOnDraggingListener = listener;
    }

    /**
     * True only while a chip is selected, in edit mode, and its isTouched() reports true.
     */
    public boolean isEditing(){
        if(mTouchedView != null && mTouchedView.isEditMode() && mTouchedView.isTouched()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isEditMode() {
        return mTouchedView != null && mTouchedView.isEditMode();
    }
    /**
     * Takes edit mode off the previous chip, then selects the child at childIndex. getChildAt
     * returns null for an index out of range, which leaves nothing selected and skips the
     * listener. The listener is told isSelected = false.
     */
    public void setEditMode(boolean isEdit, int childIndex) {
        if (mTouchedView != null) {
            mTouchedView.setEditMode(false);
        }
        mTouchedView = (PIPChipView) getChildAt(childIndex);

        if (mTouchedView != null) {
            mTouchedView.setEditMode(isEdit);
            if (isEdit) {
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, false);
            }
            invalidate();
        }
    }

    /**
     * Invalidates even with no chip selected, so stale handles are erased.
     */
    public void setEditMode(boolean isEdit, boolean isSelected) {
        if(mTouchedView != null){
            mTouchedView.setEditMode(isEdit);
            if(isEdit){
                mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, isSelected);
            }
        }
        invalidate();
    }

    public void setEditMode(boolean isEdit) {
        setEditMode(isEdit, false);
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
        // Drawn after super so the edited chip and its handles sit on top of neighbouring chips.
        if (isEditMode()) {
            mTouchedView.setDeltaX(mDeltaX);
            mTouchedView.drawView(canvas);
            mTouchedView.drawHandle(canvas, mLeftHandleBitmap, mRightHandleBitmap);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction()));
                if (isEditMode()) {
                    mTouchedView.touchDown(mDownX, mDownY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                int diffX = x - mDownX;
                int diffY = y - mDownY;
                mDownX = x;
                mDownY = y;
                // During a drag, moves go to the listener; otherwise, in edit mode, they only
                // redraw the chip shifted by diffX. A collapsed row ignores them.
                if (isDragging) {
                    if(mTouchedView != null) {
                        mOnDraggingListener.dragging(mTrackIndex, mTouchedView, diffX, diffY);
                    }
                } else {
                    if (isEditMode()) {
                        if(isExpand){
                            mDeltaX = diffX;
                            invalidate();
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction()));
                if (isDragging) {
                    if(mTouchedView != null) {
                        mOnDraggingListener.endDrag(mTrackIndex, mTouchedView);
                    }
                } else {
                    // Releasing a touched chip in edit mode reports endEditMode for that chip,
                    // then re-enters edit mode, which calls startEditMode again with isSelected
                    // false.
                    if (isEditMode()) {
                        if (mTouchedView.isTouched()) {
                            LOG.i(TAG, "onSingleTapConfirmed endEditMode5");
                                mOnDraggingListener.endEditMode(mTrackIndex, mTouchedView);
                            setEditMode(true);
                        }
                        mTouchedView.touchUp();
                    }
                }

                // Reset on every gesture end so the next gesture starts without a drag.
                isDragging = false;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        LOG.d(TAG, "addView trackIndex:"+mTrackIndex+" position:"+indexOfChild(child));
        child.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mTouchedView != null && isEditMode() && mTouchedView.isTouched()){
                    return false;
                }
                mGestureDetector.onTouchEvent(v, event);
                return true;
            }
        });

    }

    @Override
    public void removeViewAt(int index) {
        LOG.e(TAG, "removeViewAt:"+index);
        // Leaving edit mode and clearing the reference stops dispatchDraw from painting a chip
        // that is no longer a child.
        if(mTouchedView != null){
            if(indexOfChild(mTouchedView) == index){
                setEditMode(false);
                mTouchedView = null;
            }
        }
        super.removeViewAt(index);
    }

    @Override
    public void removeAllViews() {
        LOG.e(TAG, "removeAllViews");
        setEditMode(false);
        mTouchedView = null;
        super.removeAllViews();
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    /**
     * GestureDetector callbacks receive only the MotionEvent, so the touched view is stored in the
     * listener before each event is fed in.
     */
    class ViewGestureDetector extends GestureDetector {

        private ViewOnGestureListener mViewOnGestureListener;

        ViewGestureDetector(Context context, ViewOnGestureListener listener) {
            super(context, listener);
            mViewOnGestureListener = listener;
        }

        public boolean onTouchEvent(View v, MotionEvent event) {
            mViewOnGestureListener.setView(v);
            return onTouchEvent(event);
        }
    }

    class ViewOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        private View mView;

        public void setView(View v) {
            mView = v;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(!isExpand){
                return false;
            }
            LOG.i(TAG, "onSingleTapConfirmed");
            isDragging = false;
            if(mTouchedView != null){
                if(mTouchedView == mView){
                    final boolean isEdit = isEditMode();
                    setEditMode(!isEdit, !isEdit);
                    if(!isEditMode()){
                        LOG.i(TAG, "onSingleTapConfirmed endEditMode1");
                        mOnDraggingListener.endEditMode(mTrackIndex);
                    }
                    return false;
                } else {
                    setEditMode(false);
                    LOG.i(TAG, "onSingleTapConfirmed endEditMode2");
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
            }
            if (mView instanceof PIPChipView) {
                mTouchedView = (PIPChipView) mView;
                setEditMode(true, true);
            } else {
                LOG.i(TAG, "onSingleTapConfirmed endEditMode3");
                mOnDraggingListener.endEditMode(mTrackIndex);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if(!isExpand){
                return;
            }
            LOG.i(TAG, "onLongPress");
            if (mView instanceof PIPChipView) {
                isDragging = true;
                if (isEditMode()) {
                    setEditMode(false);
                    mOnDraggingListener.endEditMode(mTrackIndex);
                }
                mTouchedView = (PIPChipView) mView;
                mOnDraggingListener.startDrag(mTrackIndex, mTouchedView);
            } else {
                setEditMode(false);
                mOnDraggingListener.endEditMode(mTrackIndex);
            }
        }
    }

}
