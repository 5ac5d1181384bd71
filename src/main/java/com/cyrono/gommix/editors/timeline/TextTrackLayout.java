/*
 * Wraps one TextTrackView and forwards item calls (add check, get, set, update, remove, edit mode,
 * expand) to it, while its touch handling ties that view to the video thumbnail RecyclerView.
 * While the track view reports a drag, moving a finger into narrow zones near either edge starts a
 * repeating horizontal scroll of the thumbnail list. The thumbnail position at drag start is kept
 * so getDiffPosition can report how far the timeline moved. When not dragging, touches are
 * forwarded to the thumbnail list so it scrolls, and a touch-down pauses EditorActivity playback.
 * setVideoThumbnailView must be called before any touch arrives.
 */
package com.cyrono.gommix.editors.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class TextTrackLayout extends LinearLayout implements View.OnClickListener, Handler.Callback {
	private static final String TAG = "TextTrackLayout";
	/**
	 * Message codes for the auto-scroll loop; in handleMessage the left and right pairs differ
	 * only in direction, and slow and fast only in step size (3 px or 8 px).
	 */
	private static final int HANDLER_LEFT_SCROLL = 0;
	private static final int HANDLER_LEFT_FAST_SCROLL = 1;
	private static final int HANDLER_RIGHT_SCROLL = 100;
	private static final int HANDLER_RIGHT_FAST_SCROLL = 101;
	private static final int HANDLER_STOP_SCROLL = 200;
	public static final long MIN_CLICK_INTERVAL = 200;
	/**
	 * Which scroll speed is running, so repeated ACTION_MOVE events in the same zone leave the
	 * running loop alone instead of restarting it.
	 */
	private boolean isScrollBy = false;
	private boolean isScrollFastBy = false;
	private WeakHandler<TextTrackLayout> mHandler = new WeakHandler<>(this);
	private TextTrackView mTrackView;
	private RecyclerView mVideoThumbnailView;
	private int mLeftMovePosition;
	private int mLeftFastMovePosition;
	private int mRightMovePosition;
	private int mRightFastMovePosition;
	/**
	 * Thumbnail position in msec taken on the first touch event of a drag; -1 means no start has
	 * been taken yet, and every non-drag touch event sets it back to -1.
	 */
	private int mBeforeMsec;
	/**
	 * Snapshot filled by saveBeforeItems, kept apart from the live items held by the track view.
	 */
	private final ArrayList<TextItem> mBeforeItems = new ArrayList<>();
	public long mLastClickTime;

	public TextTrackLayout(Context context) {
		this(context, null);
	}

	public TextTrackLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public TextTrackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		// Edge zones in pixels: on a 1080 px display, left fast is x < 32, left slow x < 64, right
		// slow x > 1015 and right fast x > 1047, so each fast zone lies inside its slow zone,
		// nearer the edge.
		float max_width = Utils.getDisplayWidth(getContext());
		mLeftMovePosition = (int) (max_width * 0.06f);
		mLeftFastMovePosition = (int) (max_width * 0.03f);
		mRightMovePosition = (int) (max_width * 0.94f);
		mRightFastMovePosition = (int) (max_width * 0.97f);
		mTrackView = new TextTrackView(getContext());
		LinearLayout.LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mTrackView, params);
	}

	/**
	 * 현재 재생 포지션 msec 반환
	 */
	private int getCurrentPosition() {
		// Requires a LinearLayoutManager and a VideoThumbAdapter on the thumbnail list, and the
		// first visible item's view must be laid out.
		LinearLayoutManager layoutManager = (LinearLayoutManager) mVideoThumbnailView.getLayoutManager();
		int first_item_position = layoutManager.findFirstVisibleItemPosition();
		View first_item_view = layoutManager.findViewByPosition(first_item_position);
		int total_msec = 0;
		for (int i = 0; i < first_item_position; i++) {
			total_msec += ((VideoThumbAdapter) mVideoThumbnailView.getAdapter()).getItem(i).width;
		}

		// 썸네일 뷰 중앙에 표시되는 위치까지의 픽셀 값을 밀리세컨드로 변환
		total_msec = (int) ((total_msec + EditorActivity.HALF_DISPLAY_WIDTH - first_item_view.getLeft()) * EditorActivity.PIXEL_MILLISECONDS);
		LOG.i(TAG, "getCurrentPosition msec:" + total_msec);
		return total_msec;
	}

	public int getDiffPosition() {
		// Milliseconds the thumbnails have scrolled since the current drag began; meaningful only
		// after dispatchTouchEvent has recorded mBeforeMsec during a drag.
		return (getCurrentPosition() - mBeforeMsec);
	}

	/**
	 * 재생위치(마진) 설정
	 *
	 * @param msec 밀리세컨드
	 */
	public void setPlayOffset(int msec) {
		mTrackView.setPlayOffset(msec);
	}

	public boolean isDragging() {
		return mTrackView.isDragging();
	}

	public void setVisibleBottomView(boolean isVisible) {
		mTrackView.updateMarginBottom(isVisible);
	}

	public void notifyDataSetChanged(int size) {}

	public int canAddTextItem(int total_msec) {
		return mTrackView.canAddTextItem(total_msec);
	}

	/**
	 * 현재 텍스트 아이템들의 복사본 저장
	 */
	public void saveBeforeItems() {
		// Cleared first so each call replaces the snapshot rather than appending; the list holds
		// copy() results, not the live items.
		mBeforeItems.clear();
		for (TextItem item : getTextItems()) {
			mBeforeItems.add(item.copy());
			LOG.i(TAG, "saveBeforeItems matrix:" + Arrays.toString(item.getMatrixValue()));
		}
	}

	public ArrayList<TextItem> getBeforeItems() {
		// Returns the internal list itself, so a caller's changes alter the stored snapshot.
		return mBeforeItems;
	}

	public TextItem getTextItem(int track, int position) {
		return mTrackView.getTextItem(track, position);
	}

	public ArrayList<TextItem> getTextItems() {
		return mTrackView.getTextItems();
	}

	public void setTextItem(int track, TextItem item) {
		mTrackView.setTextItem(track, item);
	}

	public void updateTextItem(int trackIndex, TextItem sourceItem) {
		mTrackView.updateTextItem(trackIndex, sourceItem);
	}

	public void setTextEditMode(TextItem selectedItem) {
		mTrackView.setTextEditMode(selectedItem);
	}

	public void removeTextItem(TextItem item) {
		mTrackView.removeTextItem(item);
	}

	public void removeTextItems() {
		mTrackView.removeTextItems();
	}

	public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener listener) {
		mTrackView.setOnTrackClickListener(listener);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each case scrolls one step and reposts its own code after 10 ms, so scrolling repeats
		// until clearHandler removes the pending message; with no thumbnail view set, the loop
		// simply stops.
		switch (msg.what) {
			case HANDLER_LEFT_SCROLL:
				if (mVideoThumbnailView != null) {
					mVideoThumbnailView.scrollBy(-3, 0);
					mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_SCROLL, 10);
				}
				break;
			case HANDLER_RIGHT_SCROLL:
				if (mVideoThumbnailView != null) {
					mVideoThumbnailView.scrollBy(3, 0);
					mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_SCROLL, 10);
				}
				break;
			case HANDLER_LEFT_FAST_SCROLL:
				if (mVideoThumbnailView != null) {
					mVideoThumbnailView.scrollBy(-8, 0);
					mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_FAST_SCROLL, 10);
				}
				break;
			case HANDLER_RIGHT_FAST_SCROLL:
				if (mVideoThumbnailView != null) {
					mVideoThumbnailView.scrollBy(8, 0);
					mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_FAST_SCROLL, 10);
				}
				break;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDragging()) {
			// Only the first event of a drag records the start position; later events of the same
			// drag keep it.
			if (mBeforeMsec < 0) {
				mBeforeMsec = getCurrentPosition();
			}
			float moveX = 0;

			switch (ev.getAction()) {
				case MotionEvent.ACTION_MOVE:
					moveX = ev.getX();
					// Fast zones are tested before slow ones because they lie inside them: x = 20
					// on a 1080 px display takes the left fast branch, not the slow one.
					if (moveX < mLeftFastMovePosition) {
						LOG.i(TAG, "-------ACTION_MOVE LEFT FAST:" + mLeftFastMovePosition);
						// Starting a speed clears any running loop, and clearing the other flag
						// means that moving back into the slow zone restarts the slow loop.
						if (!isScrollFastBy) {
							isScrollFastBy = true;
							clearHandler();
							mHandler.sendEmptyMessage(HANDLER_LEFT_FAST_SCROLL);
						}
						isScrollBy = false;
					} else if (moveX < mLeftMovePosition) {
						LOG.i(TAG, "-------ACTION_MOVE LEFT:" + mLeftMovePosition);
						if (!isScrollBy) {
							isScrollBy = true;
							clearHandler();
							mHandler.sendEmptyMessage(HANDLER_LEFT_SCROLL);
						}
						isScrollFastBy = false;
					} else if (moveX > mRightFastMovePosition) {
						LOG.i(TAG, "ACTION_MOVE RIGHT FAST------------:" + mRightFastMovePosition);
						if (!isScrollFastBy) {
							isScrollFastBy = true;
							clearHandler();
							mHandler.sendEmptyMessage(HANDLER_RIGHT_FAST_SCROLL);
						}
						isScrollBy = false;
					} else if (moveX > mRightMovePosition) {
						LOG.i(TAG, "ACTION_MOVE RIGHT------------:" + mVideoThumbnailView.getScrollX());
						if (!isScrollBy) {
							isScrollBy = true;
							clearHandler();
							mHandler.sendEmptyMessage(HANDLER_RIGHT_SCROLL);
						}
						isScrollFastBy = false;
					} else {
						// Back in the middle of the screen, any running scroll stops.
						clearHandler();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					LOG.e(TAG, MotionEvent.actionToString(ev.getAction()));
					clearHandler();
					break;
				default:
					LOG.e(TAG, "ACTION_DEFAULT");
					break;
			}
		} else {
			// Assumes the context is an EditorActivity; playback pauses as soon as a finger lands
			// on the track.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				((EditorActivity) getContext()).pause();
			}
			// Passing the same event to the thumbnail list lets a swipe on the text track scroll
			// the thumbnails too.
			mVideoThumbnailView.onTouchEvent(ev);
			clearHandler();
			// Reset so the next drag records a fresh start position.
			mBeforeMsec = -1;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void clearHandler() {
		isScrollBy = false;
		isScrollFastBy = false;

		// Removing all five codes ensures no queued step fires after a stop.
		if (mHandler != null) {
			mHandler.removeMessages(HANDLER_LEFT_SCROLL);
			mHandler.removeMessages(HANDLER_LEFT_FAST_SCROLL);
			mHandler.removeMessages(HANDLER_RIGHT_SCROLL);
			mHandler.removeMessages(HANDLER_RIGHT_FAST_SCROLL);
			mHandler.removeMessages(HANDLER_STOP_SCROLL);
		}
	}

	public void setVideoThumbnailView(RecyclerView videoThumbnailView) {
		mVideoThumbnailView = videoThumbnailView;
	}

	@Override
	public void onClick(View v) {
		// A click within 200 ms of the last accepted one returns early without updating the time,
		// so in a burst of taps only the first counts.
		if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = SystemClock.elapsedRealtime();
	}

	public void setExpand(boolean isExpand) {
		if (mTrackView != null) {
			mTrackView.setExpand(isExpand);
		}
	}
}
