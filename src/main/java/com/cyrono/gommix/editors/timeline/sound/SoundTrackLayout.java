/*
 * Hosts one SoundTrackView, forwards item operations to it, and routes touches between the
 * timeline's thumbnail RecyclerView and the track view. When the track view is not dragging, a
 * touch pauses the editor and is fed to the RecyclerView so the timeline scrolls under the finger.
 * While dragging, a finger near a screen edge starts a handler loop that reposts itself to
 * auto-scroll the RecyclerView, slow or fast depending on the zone. setVideoThumbnailView must be
 * called before touches arrive, since dispatchTouchEvent and getCurrentPosition dereference those
 * views. mBeforeMsec records the timeline position when a drag starts so getDiffPosition can
 * report how far the timeline moved during it.
 */
package com.cyrono.gommix.editors.timeline.sound;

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
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;

public class SoundTrackLayout extends LinearLayout implements View.OnClickListener, Handler.Callback {
    /**
     * Minimum gap in ms between accepted clicks in onClick.
     */
    public static final long MIN_CLICK_INTERVAL = 200;

    public long mLastClickTime;
    /**
     * Remember which speed of auto-scroll loop is running, so repeated ACTION_MOVE events in the
     * same zone do not restart it; both are cleared by clearHandler.
     */
    private boolean isScrollBy = false, isScrollFastBy = false;
    /**
     * Edge thresholds in px set in init; for a 1080 px display: left fast 32, left 64, right 1015,
     * right fast 1047.
     */
    private int mLeftMovePosition, mLeftFastMovePosition;
    private int mRightMovePosition, mRightFastMovePosition;
    /**
     * Timeline ms at drag start, set to -1 whenever a touch arrives outside a drag;
     * getDiffPosition returns 0 while it is negative.
     */
    private int mBeforeMsec;

    private RecyclerView mVideoThumbnailView;
    private MaxHeightScrollView mMaxHeightScrollView;
    private WeakHandler<SoundTrackLayout> mHandler = new WeakHandler<>(this);
    private final static String TAG = "SoundTrackLayout";

    /**
     * Only the four left and right codes are handled in handleMessage; HANDLER_STOP_SCROLL is only
     * removed in clearHandler.
     */
    private static final int HANDLER_LEFT_SCROLL = 0;
    private static final int HANDLER_LEFT_FAST_SCROLL = 1;
    private static final int HANDLER_TOP_SCROLL = 2;
    private static final int HANDLER_BOTTOM_SCROLL = 3;
    private static final int HANDLER_RIGHT_SCROLL = 100;
    private static final int HANDLER_RIGHT_FAST_SCROLL = 101;
    private static final int HANDLER_STOP_SCROLL = 200;

    private int height26, height12, height6;

    /**
     * Snapshot filled by saveBeforeItems; it is cleared and refilled on each call.
     */
    private final ArrayList<SoundItem> mBeforeItems = new ArrayList<>();
    private SoundTrackView mTrackView;

    public SoundTrackLayout(Context context) {
        this(context, null);
    }

    public SoundTrackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SoundTrackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        float displayWidth = Utils.getDisplayWidth(getContext());
        mLeftMovePosition = (int)(displayWidth * 0.06f);
        mLeftFastMovePosition = (int)(displayWidth * 0.03f);
        mRightMovePosition = (int)(displayWidth * 0.94f);
        mRightFastMovePosition = (int)(displayWidth * 0.97f);

        mTrackView   = new SoundTrackView(getContext());

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(mTrackView, param);
    }

    /**
     * Returns the timeline ms under the screen centre: sums widths of thumbnail items before the
     * first visible one, adds half the display width and subtracts that view's left edge. Example:
     * first visible index 2, items 300 px wide, left edge -100, half width 540 gives 600 + 540 +
     * 100 = 1240 px before scaling.
     */
    private int getCurrentPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager)mVideoThumbnailView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstPosition);

        int totalWidth = 0;
        for (int i=0; i<firstPosition; i++) {
            totalWidth += ((VideoThumbAdapter)mVideoThumbnailView.getAdapter()).getItem(i).width;
        }
        // converts the scrolled pixel offset to milliseconds
        return (int) ((totalWidth + EditorActivity.HALF_DISPLAY_WIDTH - view.getLeft()) * EditorActivity.PIXEL_MILLISECONDS);
    }

    /**
     * Distance in ms the timeline has moved since the drag started, or 0 when no drag start is
     * recorded.
     */
    public int getDiffPosition() {
        if (mBeforeMsec >= 0) {
            return getCurrentPosition() - mBeforeMsec;
        }
        return 0;
    }

    public void setPlayOffset(int offset) {
        mTrackView.setPlayOffset(offset);
    }

    public boolean isDragging() {
        return mTrackView.isDragging();
    }

    /**
     * Stores copy() of each current item rather than the list of live items.
     */
    public void saveBeforeItems() {
        mBeforeItems.clear();
        for (SoundItem item : getSoundItems()) {
            mBeforeItems.add(item.copy());
        }
    }

    /**
     * Returns the internal list itself, so callers' changes alter the snapshot.
     */
    public ArrayList<SoundItem> getBeforeItems() {
        return mBeforeItems;
    }

    public SoundItem getSoundItem(int index) {
        return mTrackView.getItem(index, 0);
    }

    public ArrayList<SoundItem> getSoundItems() {
        return mTrackView.getItems();
    }

    public int canAddItem(int msec) {
        return mTrackView.canAddItem(msec);
    }

    public boolean canNextAddItem(SoundItem soundItem) {
        return mTrackView.canNextAddItem(soundItem);
    }

    public void addItem(int trackIndex, SoundItem soundItem) {
        mTrackView.addItem(trackIndex, soundItem);
    }

    public void setItem(int index, SoundItem soundItem) {
        mTrackView.setItem(index, soundItem);
    }

    public void setEditMode(SoundItem soundItem) {
        mTrackView.setEditMode(soundItem);
    }

    public void removeSoundItem(SoundItem soundItem) {
        mTrackView.removeItem(soundItem);
    }

    public void removeSoundItems() {
        mTrackView.removeItems();
    }

    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener listener) {
        mTrackView.setOnTrackClickListener(listener);
    }

    public void notifyDataSetChanged(int index) {
        mTrackView.updateItem(index);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Each handled case scrolls 3 or 8 px and reposts the same code after 10 ms, so scrolling
        // continues until clearHandler removes the pending message.
        switch (msg.what) {
            case HANDLER_LEFT_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_SCROLL, 10);
                }
            }
            break;
            case HANDLER_LEFT_FAST_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_FAST_SCROLL, 10);
                }
            }
            break;

            case HANDLER_RIGHT_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_SCROLL, 10);
                }
            }
            break;
            case HANDLER_RIGHT_FAST_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_FAST_SCROLL, 10);
                }
            }
            break;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Outside a drag the RecyclerView gets the raw event and any auto-scroll is stopped.
        if (!isDragging()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                ((EditorActivity) getContext()).pause();
            }
            mVideoThumbnailView.onTouchEvent(ev);
            clearHandler();
            // Reset so the next drag records a fresh start position.
            mBeforeMsec = -1;
        } else {
            // The first event seen during a drag records where the timeline was.
            if (mBeforeMsec < 0) {
                mBeforeMsec = getCurrentPosition();
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE : {
                    float eventX = ev.getX();
                    // Stops the outer scroll view from scrolling vertically while an item is
                    // dragged; UP, CANCEL and OUTSIDE turn it back on.
                    mMaxHeightScrollView.setScrollingEnabled(false);
                    // The fast zones are tested first because they lie inside the slow zones (3%
                    // is within 6%); moving from slow to fast finds isScrollFastBy false, clears
                    // the slow loop and starts the fast one, and resetting the other flag lets a
                    // move back restart the slow loop.
                    if (eventX < mLeftFastMovePosition) {
                        LOG.i(TAG, "-------ACTION_MOVE LEFT FAST:" + mLeftFastMovePosition);
                        if (!isScrollFastBy) {
                            isScrollFastBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_LEFT_FAST_SCROLL);
                        }
                        isScrollBy = false;
                    } else if (eventX < mLeftMovePosition) {
                        LOG.i(TAG, "-------ACTION_MOVE LEFT:" + mLeftMovePosition);
                        if (!isScrollBy) {
                            isScrollBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_LEFT_SCROLL);
                        }
                        isScrollFastBy = false;
                    } else if (eventX > mRightFastMovePosition) {
                        LOG.i(TAG, "ACTION_MOVE RIGHT FAST------------:" + mRightFastMovePosition);
                        if (!isScrollFastBy) {
                            isScrollFastBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_RIGHT_FAST_SCROLL);
                        }
                        isScrollBy = false;
                    } else if (eventX > mRightMovePosition) {
                        LOG.i(TAG, "ACTION_MOVE RIGHT------------:" + mVideoThumbnailView.getScrollX());
                        if (!isScrollBy) {
                            isScrollBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_RIGHT_SCROLL);
                        }
                        isScrollFastBy = false;
                    } else {
                        // A finger in the middle band stops any running auto-scroll.
                        clearHandler();
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_OUTSIDE :
                case MotionEvent.ACTION_UP :
                    LOG.e(TAG, MotionEvent.actionToString(ev.getAction()));
                    clearHandler();
                    mMaxHeightScrollView.setScrollingEnabled(true);
                    break;

                default:
                    LOG.e(TAG, "ACTION_DEFAULT");
                    break;
            }
        }
        // Every event still goes to the children, so the track view keeps receiving drag events.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes every pending scroll code so no loop survives and the speed flags match no running
     * loop.
     */
    private void clearHandler() {
        isScrollBy = false;
        isScrollFastBy = false;
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_LEFT_SCROLL);
            mHandler.removeMessages(HANDLER_LEFT_FAST_SCROLL);
            mHandler.removeMessages(HANDLER_RIGHT_SCROLL);
            mHandler.removeMessages(HANDLER_RIGHT_FAST_SCROLL);
            mHandler.removeMessages(HANDLER_STOP_SCROLL);
        }
    }

    /**
     * Must be called before any touch reaches this layout.
     */
    public void setVideoThumbnailView(RecyclerView view, MaxHeightScrollView scrollView) {
        mVideoThumbnailView = view;
        mMaxHeightScrollView = scrollView;
    }

    @Override
    public void onClick(View v) {
        // Drops a click within 200 ms of the last accepted one; an accepted click only updates the
        // timestamp.
        if ((SystemClock.elapsedRealtime()- mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

    }

    public void setExpand(boolean isExpand) {
        if (mTrackView != null) {
            mTrackView.setExpand(isExpand);
        }
    }

    public int getTrackLineOffsetY(SoundItem item) {
        if (mTrackView != null) {
            // Returns 0 when there is no track view.
            return mTrackView.getTrackLineOffsetY(item);
        }

        return 0;
    }

    public void updateScrollPosition(SoundItem item) {
        if (mTrackView != null) {
            mTrackView.updateScrollPosition(item, mMaxHeightScrollView);
        }
    }

}
