/*
 * Hosts one DecoTrackView, forwards item queries and edits to it, and watches touches so that
 * dragging a deco item near a screen edge auto-scrolls the thumbnail RecyclerView sideways or the
 * MaxHeightScrollView up and down. setVideoThumbnailView has to be called before any touch event
 * or getCurrentPosition call, because both use those views without a null check. Each auto-scroll
 * is a handler message that posts itself again every 10 ms until clearHandler removes it.
 * getCurrentPosition turns the thumbnail scroll offset under the screen centre into milliseconds,
 * and mBeforeMsec keeps that value from the start of a drag.
 */
package com.cyrono.gommix.editors.timeline.deco;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.Arrays;

public class DecoTrackLayout extends LinearLayout implements View.OnClickListener, Handler.Callback {
  private static final String TAG = "DecoTrackLayout";
  /**
   * Message codes for the scroll loops; each case in handleMessage posts its own code again, so
   * clearHandler can stop a loop by removing that code.
   */
  private static final int HANDLER_LEFT_SCROLL = 0;
  private static final int HANDLER_LEFT_FAST_SCROLL = 1;
  private static final int HANDLER_RIGHT_SCROLL = 100;
  private static final int HANDLER_RIGHT_FAST_SCROLL = 101;

  private static final int HANDLER_TOP_SCROLL = 2;
  private static final int HANDLER_BOTTOM_SCROLL = 3;
  private static final int HANDLER_STOP_SCROLL = 200;

  private DecoTrackView mTrackView;
  private RecyclerView mVideoThumbnailView;
  private MaxHeightScrollView mMaxHeightScrollView;

  /**
   * Edge zones in pixels of the touch x, set in init from the display width; with a width of 1080
   * they are 64, 32, 1015 and 1047.
   */
  private int mLeftMovePosition;
  private int mLeftFastMovePosition;
  private int mRightMovePosition;
  private int mRightFastMovePosition;

  /**
   * True while a normal-speed loop is running, horizontal or vertical, and isScrollFastBy while a
   * fast one is; these stop each ACTION_MOVE from posting another message, which would stack loops
   * and multiply the speed.
   */
  private boolean isScrollBy = false;
  private boolean isScrollFastBy = false;

  private WeakHandler<DecoTrackLayout> mHandler = new WeakHandler<>(this);

  /**
   * Clicks that come sooner than this after the previous click are ignored in onClick.
   */
  public static final long MIN_CLICK_INTERVAL = 200;       //milliseconds.
  public long mLastClickTime;

  /**
   * Snapshot made by saveBeforeItems; mBeforeMsec is -1 outside a drag and is set on the first
   * event of a drag.
   */
  private final ArrayList<DecoItem> mBeforeItems = new ArrayList<>();
  private int mBeforeMsec;

  public DecoTrackLayout(Context context) {
    this(context, null);
  }

  public DecoTrackLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DecoTrackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public DecoTrackLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    // The factors are truncated by the int cast, for example 1080 * 0.94 = 1015.2 gives 1015.
    float displayWidth = Utils.getDisplayWidth(getContext());
    mLeftMovePosition = (int) (displayWidth * 0.06f);
    mLeftFastMovePosition = (int) (displayWidth * 0.03f);
    mRightMovePosition = (int) (displayWidth * 0.94f);
    mRightFastMovePosition = (int) (displayWidth * 0.97f);

    mTrackView = new DecoTrackView(getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    addView(mTrackView, params);
  }

  /**
   * Adds up the widths of all adapter items before the first visible one, then the distance from
   * that item's left edge to the screen centre. Example: two items of 200 px, first visible left
   * at -50, HALF_DISPLAY_WIDTH 540 gives 400 + 590 = 990 px, then scaled by PIXEL_MILLISECONDS.
   * Needs a LinearLayoutManager, a VideoThumbAdapter and at least one visible item.
   */
  public int getCurrentPosition() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) mVideoThumbnailView.getLayoutManager();
    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
    View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
    int leftWidth = 0;
    for (int i = 0; i < firstVisiblePosition; i++) {
      VideoThumbAdapter videoThumbAdapter = (VideoThumbAdapter) mVideoThumbnailView.getAdapter();
      leftWidth += videoThumbAdapter.getItem(i).width;
    }
    leftWidth += EditorActivity.HALF_DISPLAY_WIDTH - firstVisibleView.getLeft();
    // pixel offset to milliseconds
    return (int) (leftWidth * EditorActivity.PIXEL_MILLISECONDS);
  }

  /**
   * During a drag this is how many milliseconds the timeline has scrolled since the drag began.
   */
  public int getDiffPosition() {
    return getCurrentPosition() - mBeforeMsec;
  }

  public void setPlayOffset(int msec) {
    mTrackView.setPlayOffset(msec);
  }

  public boolean isDragging() {
    return mTrackView.isDragging();
  }

  public boolean isDraggingHandle() {
    return mTrackView.isDraggingHandle();
  }

  public void setVisibleBottomView(boolean isVisible) {
    mTrackView.updateMarginBottom(isVisible);
  }

  public ArrayList<ArrayList<DecoItem>> getTrackItems() {
    return mTrackView.getTrackItems();
  }

  public int canAddItem(int msec) {
    return mTrackView.canAddItem(msec);
  }

  public boolean canNextAddItem(DecoItem deco) {
    return mTrackView.canNextAddItem(deco);
  }

  /**
   * Stores the results of item.copy() rather than the live items, so the snapshot can be compared
   * with the items after an edit.
   */
  public void saveBeforeItems() {
    mBeforeItems.clear();
    for (DecoItem item : getItems()) {
      mBeforeItems.add(item.copy());
      LOG.i(TAG, "saveBeforeItems matrix:" + Arrays.toString(item.getMatrixValue()));
    }
  }

  /**
   * Returns the stored list itself, so a caller that changes it changes the snapshot.
   */
  public ArrayList<DecoItem> getBeforeItems() {
    return mBeforeItems;
  }

  public DecoItem getItem(int track, int i) {
    return mTrackView.getItem(track, i);
  }

  public ArrayList<DecoItem> getItems() {
    return mTrackView.getItems();
  }

  public void addItem(int trackIndex, DecoItem deco) {
    mTrackView.addItem(trackIndex, deco);
  }

  public void setItem(int trackIndex, DecoItem deco) {
    mTrackView.setItem(trackIndex, deco);
  }

  public void updateItem(int trackIndex, DecoItem deco) {
    mTrackView.updateItem(trackIndex, deco);
  }

  public boolean updateItems(ArrayList<DecoItem> decoItems) {
    return mTrackView.updateItems(decoItems);
  }

  public void setEditMode(DecoItem deco) {
    mTrackView.setEditMode(deco);
  }

  public void notifyDataSetChanged(int i) {

  }

  public void removeItem(DecoItem deco) { mTrackView.removeItem(deco); }

  public void removeItems() {
    mTrackView.removeItems();
  }

  public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener trackListener) {
    mTrackView.setOnTrackClickListener(trackListener);
  }

  /* Handler ..................................................................................... */

  @Override public boolean handleMessage(@NonNull Message msg) {
    // Each case scrolls once and posts the same code again after 10 ms, so the loop keeps going
    // until clearHandler removes the message or the target view is null. Steps: 3 px (about 300
    // px/s), 8 px for fast, 5 px vertically.
    switch (msg.what) {
      case HANDLER_LEFT_SCROLL:
        if (mVideoThumbnailView != null) {
          mVideoThumbnailView.scrollBy(-3, 0);
          mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_SCROLL, 10);
        }
        break;
      case HANDLER_LEFT_FAST_SCROLL:
        if (mVideoThumbnailView != null) {
          mVideoThumbnailView.scrollBy(-8, 0);
          mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_FAST_SCROLL, 10);
        }
        break;
      case HANDLER_TOP_SCROLL:
        if (mMaxHeightScrollView != null) {
          mMaxHeightScrollView .scrollBy(0, -5);
          LOG.i(TAG, "ACTION_MOVE HANDLER_TOP_SCROLL");
          mHandler.sendEmptyMessageDelayed(HANDLER_TOP_SCROLL, 10);
        }
        break;
      case HANDLER_BOTTOM_SCROLL:
        if (mMaxHeightScrollView != null) {
          mMaxHeightScrollView .scrollBy(0, 5);
          LOG.i(TAG, "ACTION_MOVE HANDLER_BOTTOM_SCROLL");
          mHandler.sendEmptyMessageDelayed(HANDLER_BOTTOM_SCROLL, 10);
        }
        break;
      case HANDLER_RIGHT_SCROLL:
        if (mVideoThumbnailView != null) {
          mVideoThumbnailView.scrollBy(3, 0);
          mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_SCROLL, 10);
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

  /**
   * Reused on every move to hold the scroll view's on-screen bounds, so no new Rect is made per
   * event.
   */
  Rect rect = new Rect();

  /**
   * When no item is being dragged, ACTION_DOWN pauses playback and every event is also passed to
   * the thumbnail RecyclerView, so the timeline scrolls under the finger; the loops are stopped
   * and mBeforeMsec is reset to -1 so the next drag records a fresh start.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    if (!isDragging()) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        ((EditorActivity)getContext()).pause();
      }
      mVideoThumbnailView.onTouchEvent(ev);
      clearHandler();
      mBeforeMsec = -1;
    } else {
      // First event of a drag: remember where the timeline stood.
      if (mBeforeMsec < 0) {
        mBeforeMsec = getCurrentPosition();
      }
      switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
          float x = ev.getX();
          // y is the raw screen coordinate because it is compared with a global rect; x is local
          // and is compared with the display-width zones.
          float y = ev.getRawY();
          // Vertical auto-scroll applies only when the item body is dragged, not a handle; above
          // or below the scroll view's visible area it starts the up or down loop and returns
          // early, skipping the horizontal zones.
          if (!isDraggingHandle()) {
            mMaxHeightScrollView.getGlobalVisibleRect(rect);
            if (y <= rect.top) {
              if (!isScrollBy) {
                isScrollBy = true;
                clearHandler();
                mHandler.sendEmptyMessage(HANDLER_TOP_SCROLL);
              }
              isScrollFastBy = false;
              return super.dispatchTouchEvent(ev);
            } else if (y >= rect.bottom) {
              if (!isScrollBy) {
                isScrollBy = true;
                clearHandler();
                mHandler.sendEmptyMessage(HANDLER_BOTTOM_SCROLL);
              }
              isScrollFastBy = false;
              return super.dispatchTouchEvent(ev);
            }
          }
          // Stops the scroll view from taking the vertical motion while an item is dragged; UP and
          // CANCEL turn it back on.
          mMaxHeightScrollView.setScrollingEnabled(false);
          // Fast zones are tested first because each lies inside its normal zone: with the 1080
          // example, x = 20 is left fast, x = 50 is left normal, x = 1040 is right normal. Each
          // branch clears the other speed's flag, so moving between the normal and fast zones
          // stops one loop and starts the other.
          if (x < mLeftFastMovePosition) {
            LOG.i(TAG, "-------ACTION_MOVE LEFT FAST:" + mLeftFastMovePosition);
            if (!isScrollFastBy) {
              isScrollFastBy = true;
              clearHandler();
              mHandler.sendEmptyMessage(HANDLER_LEFT_FAST_SCROLL);
            }
            isScrollBy = false;
          } else if (x < mLeftMovePosition) {
            LOG.i(TAG, "-------ACTION_MOVE LEFT:" + mLeftMovePosition);
            if (!isScrollBy) {
              isScrollBy = true;
              clearHandler();
              mHandler.sendEmptyMessage(HANDLER_LEFT_SCROLL);
            }
            isScrollFastBy = false;
          } else if (x > mRightFastMovePosition) {
            LOG.i(TAG, "ACTION_MOVE RIGHT FAST------------:" + mRightFastMovePosition);
            if (!isScrollFastBy) {
              isScrollFastBy = true;
              clearHandler();
              mHandler.sendEmptyMessage(HANDLER_RIGHT_FAST_SCROLL);
            }
            isScrollBy = false;
          } else if (x > mRightMovePosition) {
            LOG.i(TAG, "ACTION_MOVE RIGHT------------:" + mRightMovePosition);
            if (!isScrollBy) {
              isScrollBy = true;
              clearHandler();
              mHandler.sendEmptyMessage(HANDLER_RIGHT_SCROLL);
            }
            isScrollFastBy = false;
          } else {
            // Finger back in the middle band: stop every loop.
            clearHandler();
          }
          break;
        case MotionEvent.ACTION_UP:
          LOG.e(TAG, MotionEvent.actionToString(ev.getAction()));
          clearHandler();
          mMaxHeightScrollView.setScrollingEnabled(true);
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
          LOG.e(TAG, MotionEvent.actionToString(ev.getAction()));
          clearHandler();
          mMaxHeightScrollView.setScrollingEnabled(true);
          break;
        default:
          // Other actions, ACTION_DOWN among them, only reach super.
          LOG.e(TAG, "ACTION_DEFAULT");
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Resets both flags as well as the messages, so entering a zone again posts a new loop.
   */
  private void clearHandler() {
    isScrollBy = false;
    isScrollFastBy = false;
    if (mHandler != null) {
      mHandler.removeMessages(HANDLER_LEFT_SCROLL);
      mHandler.removeMessages(HANDLER_LEFT_FAST_SCROLL);
      mHandler.removeMessages(HANDLER_RIGHT_SCROLL);
      mHandler.removeMessages(HANDLER_RIGHT_FAST_SCROLL);
      mHandler.removeMessages(HANDLER_TOP_SCROLL);
      mHandler.removeMessages(HANDLER_BOTTOM_SCROLL);
      mHandler.removeMessages(HANDLER_STOP_SCROLL);
    }
  }

  /**
   * Supplies the views that touch handling, handleMessage and getCurrentPosition use.
   */
  public void setVideoThumbnailView(RecyclerView videoThumbnailView, MaxHeightScrollView scrollView) {
    mVideoThumbnailView = videoThumbnailView;
    mMaxHeightScrollView = scrollView;
  }

  /**
   * Debounce only: it records the click time and does nothing else.
   */
  @Override public void onClick(View v) {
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

  public void updateViews() {
    if (mTrackView != null) {
      mTrackView.updateViews();
    }
  }

  /**
   * Returns 0 when there is no track view.
   */
  public int getTrackLineOffsetY(DecoItem deco) {
    if (mTrackView != null) {
      return mTrackView.getTrackLineOffsetY(deco);
    }
    return 0;
  }

  /**
   * Passes the scroll view so the track view can scroll it to the given item.
   */
  public void updateScrollPosition(DecoItem deco) {
    if (mTrackView != null) {
      mTrackView.updateScrollPosition(deco, mMaxHeightScrollView);
    }
  }
}
