/*
 * Wraps one StickerTrackView, passes most calls through to it, and decides where touches go. When
 * no chip is being dragged, each touch is forwarded to the video thumbnail RecyclerView so the
 * user scrolls the timeline, and a press pauses the EditorActivity. While a drag is in progress,
 * holding the finger in an edge band starts a Handler loop that re-posts itself every 10 ms to
 * scroll the strip slowly or fast. The timeline position in milliseconds is read from the strip's
 * layout, and the position at drag start is kept so getDiffPosition can report how far the strip
 * moved. setVideoThumbnailView must be called before the first touch, because dispatchTouchEvent
 * and getCurrentPosition use the strip without a null check.
 */
package com.cyrono.gommix.editors.timeline.sticker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;

public class StickerTrackLayout extends LinearLayout implements View.OnClickListener, Handler.Callback {
    private static final String TAG = "StickerTrackLayout";

    /**
     * Each scroll code re-posts itself in handleMessage, so a loop keeps running until
     * clearHandler removes its pending message.
     */
    private final static int HANDLER_LEFT_SCROLL = 0;
    private final static int HANDLER_LEFT_FAST_SCROLL = 1;
    private final static int HANDLER_RIGHT_SCROLL = 100;
    private final static int HANDLER_RIGHT_FAST_SCROLL = 101;
    private final static int HANDLER_STOP_SCROLL = 200;

    private RecyclerView mVideoThumbnailView;

    /**
     * Pixel x thresholds measured from the left edge of the display, set in init; the fast bands
     * lie inside the slow bands.
     */
    private int mLeftFastMovePosition;
    private int mLeftMovePosition;
    private int mRightFastMovePosition;
    private int mRightMovePosition;

    /**
     * Record which speed loop is running so that repeated ACTION_MOVE events in the same band do
     * not restart it.
     */
    private boolean isScrollBy = false;
    private boolean isScrollFastBy = false;

    private StickerTrackView mTrackView;
    private WeakHandler<StickerTrackLayout> mHandler = new WeakHandler<>(this);

    /**
     * Timeline position in ms when dragging was first seen; reset to -1 by every non-dragging
     * touch so the next drag captures it again.
     */
    private int mBeforeMsec;

    /**
     * Snapshot filled by saveBeforeItems; getBeforeItems returns this list itself, so callers
     * share it.
     */
    private final ArrayList<StickerItem> mBeforeItems = new ArrayList<>();

    public StickerTrackLayout(Context context) {
        this(context, null);
    }

    public StickerTrackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StickerTrackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        int displayWidth = Utils.getDisplayWidth(getContext());
        // Example: with a 1080 px display, fast-left is x < 32, slow-left is 32 to 63, slow-right
        // is 1016 to 1047 and fast-right is x > 1047 (from 64.8, 32.4, 1015.2 and 1047.6
        // truncated).
        mLeftMovePosition = (int) (displayWidth * 0.06f);
        mLeftFastMovePosition = (int) (displayWidth * 0.03f);
        mRightMovePosition = (int) (displayWidth * 0.94f);
        mRightFastMovePosition = (int) (displayWidth * 0.97f);

        mTrackView = new StickerTrackView(getContext());

        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mTrackView, layoutParams);
    }

    /**
     * Needs a LinearLayoutManager and a VideoThumbAdapter on the strip. Adds up the widths of all
     * items before the first visible one, adds half the display width, subtracts the first visible
     * view's left edge, and scales by PIXEL_MILLISECONDS. Example: two earlier items of 200 px, a
     * half width of 540 and left = -50 give 400 + 540 + 50 = 990 px.
     */
    private int getCurrentPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mVideoThumbnailView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisiblePosition);

        int offset = 0;
        for (int i = 0; i < firstVisiblePosition; i++) {
            VideoThumbAdapter adapter = (VideoThumbAdapter) mVideoThumbnailView.getAdapter();
            offset += adapter.getItem(i).width;
        }

        offset += EditorActivity.HALF_DISPLAY_WIDTH;

        // pixel offset to milliseconds
        int msec = (int) ((offset - view.getLeft()) * EditorActivity.PIXEL_MILLISECONDS);
        LOG.i(TAG, "getCurrentPosition msec:" + msec);
        return msec;
    }

    /**
     * Milliseconds the strip has scrolled since the drag began; if no drag position has been
     * captured yet, mBeforeMsec is -1 and the result is the current position plus one.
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

    public void setVisibleBottomView(boolean visibleBottomView) {
        mTrackView.updateMarginBottom(visibleBottomView);
    }

    public SparseArray<ArrayList<StickerItem>> getTrackItems() {
        return mTrackView.getTrackItems();
    }

    public int canAddItem(int offset) {
        return mTrackView.canAddItem(offset);
    }

    /**
     * Stores copies, so later edits to the live items leave the snapshot unchanged; the list is
     * cleared first, so repeated calls do not pile up items.
     */
    public void saveBeforeItems() {
        mBeforeItems.clear();

        ArrayList<StickerItem> items = getItems();
        for (StickerItem item : items) {
            mBeforeItems.add(item.copy());
            LOG.i(TAG, "saveBeforeItems matrix:" + Arrays.toString(item.getMatrixValue()));
        }
    }

    public ArrayList<StickerItem> getBeforeItems() {
        return mBeforeItems;
    }

    public StickerItem getItem(int trackIndex, int index) {
        return mTrackView.getItem(trackIndex, index);
    }

    public ArrayList<StickerItem> getItems() {
        return mTrackView.getItems();
    }

    public void setItem(int trackIndex, StickerItem item) {
        mTrackView.setItem(trackIndex, item);
    }

    public void updateItem(int trackIndex, StickerItem item) {
        mTrackView.updateItem(trackIndex, item);
    }

    public void setEditMode(StickerItem item) {
        mTrackView.setEditMode(item);
    }

    public void notifyDataSetChanged(int index) {

    }

    public void removeItem(StickerItem item) {
        mTrackView.removeItem(item);
    }

    public void removeItems() {
        mTrackView.removeItems();
    }

    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener listener) {
        mTrackView.setOnTrackClickListener(listener);
    }

    /**
     * Scrolls by a fixed step (3 px slow, 8 px fast, negative to the left) and schedules the same
     * code again after 10 ms. The loop also ends if the strip is null.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case HANDLER_LEFT_SCROLL : {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_SCROLL, 10);
                }
            } break;

            case HANDLER_RIGHT_SCROLL : {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_SCROLL, 10);
                }
            } break;

            case HANDLER_LEFT_FAST_SCROLL : {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_FAST_SCROLL, 10);
                }
            } break;

            case HANDLER_RIGHT_FAST_SCROLL : {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_FAST_SCROLL, 10);
                }
            } break;
        }

        return false;
    }

    /**
     * Both branches end in super.dispatchTouchEvent, so the track view still receives every event
     * after this routing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isDragging()) {
            // A press pauses playback before the timeline is scrolled by hand.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((EditorActivity) getContext()).pause();
            }

            mVideoThumbnailView.onTouchEvent(event);

            // Any edge scroll left over from a finished drag is stopped.
            clearHandler();

            mBeforeMsec = -1;
        } else {
            // Captured once, on the first event after dragging starts.
            if (mBeforeMsec < 0) {
                mBeforeMsec = getCurrentPosition();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :
                case MotionEvent.ACTION_OUTSIDE : {
                    LOG.e(TAG, MotionEvent.actionToString(event.getAction()));
                    clearHandler();
                } break;
                case MotionEvent.ACTION_MOVE : {
                    float touchX = event.getX();
                    // The fast bands are checked before the slow ones because each fast band lies
                    // inside a slow band; in the other order the fast branch could never run.
                    if (touchX < mLeftFastMovePosition) {
                        LOG.i(TAG, "-------ACTION_MOVE LEFT FAST:" + mLeftFastMovePosition);
                        if (!isScrollFastBy) {
                            isScrollFastBy = true;
                            // Clearing before posting makes sure only one loop runs, for example
                            // when the finger moves from the slow band into the fast band.
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_LEFT_FAST_SCROLL);
                        }
                        // Clearing the other flag lets the slow loop start again if the finger
                        // moves back into the slow band.
                        isScrollBy = false;
                    } else if (touchX < mLeftMovePosition) {
                        LOG.i(TAG, "-------ACTION_MOVE LEFT:" + mLeftMovePosition);
                        if (!isScrollBy) {
                            isScrollBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_LEFT_SCROLL);
                        }
                        isScrollFastBy = false;
                    } else if (touchX > mRightFastMovePosition) {
                        LOG.i(TAG, "ACTION_MOVE RIGHT FAST------------:" + mRightFastMovePosition);
                        if (!isScrollFastBy) {
                            isScrollFastBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_RIGHT_FAST_SCROLL);
                        }
                        isScrollBy = false;
                    } else if (touchX > mRightMovePosition) {
                        LOG.i(TAG, "ACTION_MOVE RIGHT------------:" + mVideoThumbnailView.getScrollX());
                        if (!isScrollBy) {
                            isScrollBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_RIGHT_SCROLL);
                        }
                        isScrollFastBy = false;
                    } else {
                        // In the middle of the screen every edge scroll stops.
                        clearHandler();
                    }
                } break;
                default:
                    LOG.e(TAG, "ACTION_DEFAULT");
                    break;
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Removes every pending scroll message, which ends any loop, because a loop continues only by
     * posting itself again.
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

    public void setVideoThumbnailView(RecyclerView videoThumbnailView) {
        mVideoThumbnailView = videoThumbnailView;
    }

    /**
     * onClick only records the time of clicks that are at least MIN_CLICK_INTERVAL ms apart; a
     * click 150 ms after the last recorded one returns early and leaves the time unchanged.
     */
    public long mLastClickTime;
    public static final long MIN_CLICK_INTERVAL = 200;

    @Override
    public void onClick(View v) {
            long currentTimeMillis = SystemClock.elapsedRealtime();
            long elapsedTime = currentTimeMillis - mLastClickTime;

            if (elapsedTime < MIN_CLICK_INTERVAL) {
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
}
