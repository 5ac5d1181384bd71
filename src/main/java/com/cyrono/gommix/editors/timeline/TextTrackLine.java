/*
 * Holds the text chips of one track and turns touches on them into selection, edit-mode and drag
 * callbacks on an OnDraggingListener. Child touch listeners and the row's own listener feed one
 * shared GestureDetector, which records the touched view so its tap, double-tap and long-press
 * callbacks know which chip was hit; mTouchedView is the selected chip. A long press sets
 * isDragging, after which dispatchTouchEvent reports each move delta and the release as a drag.
 * Otherwise, moves in edit mode are stored, and dispatchDraw draws them over the children with the
 * handle bitmaps.
 */
package com.cyrono.gommix.editors.timeline;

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
import com.cyrono.gommix.editors.timeline.text.TextChipView;
import com.cyrono.gommix.utils.LOG;

/**
 * 텍스트 트랙 각 라인 layout.
 */
public class TextTrackLine extends LinearLayout {
	private static final String TAG = "TextTrackLine";
	/**
	 * Last seen touch position, updated on every move, so each delta is measured from the previous
	 * event, not from the down.
	 */
	private int mDownX;
	private int mDownY;
	/**
	 * Horizontal delta of the latest edit-mode move, handed to the selected chip when it is drawn.
	 */
	private int mDeltaX;
	/**
	 * Set by a long press on a chip and cleared on release or by a tap; while set, moves are
	 * reported as a drag rather than stored as edit deltas.
	 */
	private boolean isDragging;
	private TextChipView mTouchedView;
	private int mTrackIndex;
	private OnDraggingListener mOnDraggingListener;
	private Bitmap mRightHandleBitmap;
	private Bitmap mLeftHandleBitmap;
	private ViewGestureDetector mGestureDetector;
	/**
	 * When false, tap, double-tap and long-press gestures are ignored and edit moves are not
	 * stored.
	 */
	private boolean isExpand = true;

	public TextTrackLine(Context context) {
		this(context, null);
	}

	public TextTrackLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextTrackLine(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public TextTrackLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// The handle bitmaps are decoded here, and again on attach if they are missing. They are
		// recycled and set to null when the view is detached.
		mRightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_r);
		mLeftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.handle_l);
		mGestureDetector = new ViewGestureDetector(getContext(), new ViewOnGestureListener());
		// Touches not taken by a chip reach the detector with the row as the view, which the
		// gesture callbacks treat as a touch outside any chip.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return mGestureDetector.onTouchEvent(view, event);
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
	 * True only when the selected chip is in edit mode and reports a touch on itself.
	 */
	public boolean isEditing() {
		if (mTouchedView != null && mTouchedView.isEditMode()) {
			return mTouchedView.isTouched();
		} else {
			return false;
		}
	}

	private boolean isEditMode() {
		if (mTouchedView != null) {
			return mTouchedView.isEditMode();
		} else {
			return false;
		}
	}

	public void setEditMode(boolean editMode, int position) {
		// The position must index an existing child, which is cast to TextChipView. The previous
		// selection always leaves edit mode first; the new chip then takes the requested mode, and
		// on entry the listener is told without two-touch.
		if (mTouchedView != null) {
			mTouchedView.setEditMode(false);
		}
		mTouchedView = (TextChipView) getChildAt(position);
		mTouchedView.setEditMode(editMode);

		if (editMode) {
			mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, false);
		}
		invalidate();
	}

	/**
	 * Acts only on the current selection; with none selected it just redraws. isTwoTouch is true
	 * only when reached from a double tap.
	 */
	public void setEditMode(boolean editMode, boolean isTwoTouch) {
		if (mTouchedView != null) {
			mTouchedView.setEditMode(editMode);
			if (editMode) {
				mOnDraggingListener.startEditMode(mTrackIndex, mTouchedView, isTwoTouch);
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

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so that the selected chip's edit overlay and its left and right
		// handles sit on top of the row.
		super.dispatchDraw(canvas);

		if (mTouchedView != null && mTouchedView.isEditMode()) {
			mTouchedView.setDeltaX(mDeltaX);
			mTouchedView.drawView(canvas);
			mTouchedView.drawHandle(canvas, mLeftHandleBitmap, mRightHandleBitmap);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) ev.getX();
				mDownY = (int) ev.getY();
				LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction()));

				// In edit mode the down position goes to the selected chip; its isTouched result
				// later decides how the release and the child touch listener behave.
				if (isEditMode()) {
					mTouchedView.touchDown(mDownX, mDownY);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				// For example, a down at x 100 and a move to 112 give deltaX 12 and move the
				// anchor to 112, so a further move to 115 gives 3.
				int deltaX = moveX - mDownX;
				int deltaY = moveY - mDownY;
				mDownX = moveX;
				mDownY = moveY;

				// Dragging takes precedence over editing; edit deltas are kept only while
				// expanded.
				if (isDragging) {
					if (mTouchedView != null) {
						mOnDraggingListener.dragging(mTrackIndex, mTouchedView, deltaX, deltaY);
					}
				} else if (isEditMode()) {
					if (isExpand) {
						mDeltaX = deltaX;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				LOG.e(TAG, "dispatchTouchEvent:" + MotionEvent.actionToString(ev.getAction())
						+ " isDragging:" + isDragging);
				// isDragging is cleared only here or by a tap, so a drag lasts until the finger
				// lifts.
				if (isDragging) {
					if (mTouchedView != null) {
						mOnDraggingListener.endDrag(mTrackIndex, mTouchedView);
					}
					isDragging = false;
				} else if (isEditMode()) {
					// A release on an editing chip's own area ends the edit, then at once restarts
					// edit mode on that chip so the listener gets a fresh startEditMode. Returning
					// false skips super, so children and the gesture detector never see this
					// release.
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
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The ViewGroup addView overloads route here, so every added child gets this listener.
		super.addView(child, index, params);
		LOG.d(TAG, "addView trackIndex:" + mTrackIndex + " position:" + indexOfChild(child));
		child.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the selected chip is in edit mode and touched, returning false lets the
				// event pass. Otherwise the detector gets the event, and returning true keeps the
				// rest of the gesture coming to this child.
				if (mTouchedView != null && mTouchedView.isEditMode()
						&& mTouchedView.isTouched()) {
					// 편집 모드에서 텍스트 영역이 터치된 경우 제스처 처리 없이 이벤트 전달
					return false;
				}
				mGestureDetector.onTouchEvent(v, event);
				return true;
			}
		});
	}

	@Override
	public void removeViewAt(int index) {
		LOG.e(TAG, "removeViewAt:" + index);
		// The selection is dropped before removal, so mTouchedView never points at a removed chip.
		if (mTouchedView != null && indexOfChild(mTouchedView) == index) {
			setEditMode(false);
			mTouchedView = null;
		}
		super.removeViewAt(index);
	}

	@Override
	public void removeAllViews() {
		LOG.e(TAG, "removeAllViews");
		// Any selection leaves edit mode and is cleared before all chips go.
		setEditMode(false);
		mTouchedView = null;
		super.removeAllViews();
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	/**
	 * GestureDetector callbacks receive only the MotionEvent, so this wrapper stores the touched
	 * view in the listener before each event; delayed callbacks such as onSingleTapConfirmed and
	 * onLongPress see the last stored view.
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
			if (!isExpand) return false;
			if (mView != null) {
				LOG.i(TAG, "onSingleTapConfirmed:" + mView.getClass().getSimpleName());
			} else {
				LOG.i(TAG, "onSingleTapConfirmed:null");
			}
			isDragging = false;
			// Tapping the selected chip toggles its edit mode and reports endEditMode when it
			// turns off. Tapping anything else first deselects the old chip, then either selects a
			// tapped chip or reports endEditMode for a tap outside any chip.
			if (mTouchedView != null) {
				if (mTouchedView == mView) { // 기존 터치한 뷰와 현재 터치한 뷰가 같은 경우
					setEditMode(!mTouchedView.isEditMode());

					if (!isEditMode()) {
						LOG.i(TAG, "onSingleTapConfirmed endEditMode 1");
						mOnDraggingListener.endEditMode(mTrackIndex);
					}
					return false;
				} else { // 기존 터치한 뷰와 현재 터치한 뷰가 다른 경우
					// 기존 터치한 뷰 편집 모드 해제
					LOG.i(TAG, "onSingleTapConfirmed endEditMode 2");
					setEditMode(false);
					mOnDraggingListener.endEditMode(mTrackIndex);
				}
			}

			if (mView instanceof TextChipView) {
				mTouchedView = (TextChipView) mView;
				setEditMode(true);

			} else {
				// 텍스트 영역 터치가 아님
				mOnDraggingListener.endEditMode(mTrackIndex);
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (!isExpand) return false;
			LOG.v(TAG, "onDoubleTap");
			isDragging = false;

			// Unlike a single tap, a double tap on the selected chip never toggles it off; any
			// chip double-tapped enters edit mode with isTwoTouch true.
			if (mTouchedView != null) {
				if (mTouchedView != mView) { // 기존 터치한 뷰와 현재 터치한 뷰가 다른 경우
					// 기존 터치한 뷰 편집 모드 해제
					setEditMode(false);
					mOnDraggingListener.endEditMode(mTrackIndex);
				}
			}

			if (mView instanceof TextChipView) {
				mTouchedView = (TextChipView) mView;
				setEditMode(true, true);

			} else {
				// 텍스트 영역 터치가 아님
				mOnDraggingListener.endEditMode(mTrackIndex);
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
			if (!isExpand) return;
			LOG.i(TAG, "onLongPress");
			// A long press on a chip ends any edit, selects the chip and starts a drag that
			// dispatchTouchEvent then feeds with move deltas. A long press on the editing chip's
			// own area does nothing, and any other long press ends edit mode.
			if (mView instanceof TextChipView) {
				isDragging = true;

				if (isEditMode()) {
					setEditMode(false);
					mOnDraggingListener.endEditMode(mTrackIndex);
				}

				// 텍스트 영역 롱클릭
				mTouchedView = (TextChipView) mView;
				mOnDraggingListener.startDrag(mTrackIndex, mTouchedView);

			} else if (mTouchedView != null && mTouchedView.isTouched()) {
				// 텍스트 편집영역 롱클릭
			} else {
				LOG.e(TAG, "onLongPress endEditMode 2");
				mOnDraggingListener.endEditMode(mTrackIndex);
			}
		}
	}
}
