/*
 * Hosts a single PIPTrackView and forwards item, edit-mode and layout calls to it. While that view
 * reports a drag, it auto-scrolls the linked thumbnail RecyclerView when the finger nears a screen
 * edge. When no drag is active, every touch goes straight to the thumbnail view, and a down event
 * pauses the EditorActivity. setVideoThumbnailView must be called before any touch arrives,
 * because the touch and position code use both views without null checks. The position captured
 * when a drag starts (mBeforeMsec) lets getDiffPosition report how many milliseconds the timeline
 * has scrolled since then.
 */
package com.cyrono.gommix.editors.timeline.pip;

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
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;

public class PIPTrackLayout extends LinearLayout implements View.OnClickListener, Handler.Callback {
    private static final String TAG = "PIPTrackLayout";
    /**
     * Message codes for the self-reposting scroll loop. The left codes scroll by negative x and
     * the right codes by positive x; the fast variants move 8 px per tick instead of 3.
     */
    private static final int HANDLER_LEFT_SCROLL = 0;
    private static final int HANDLER_LEFT_FAST_SCROLL = 1;
    private static final int HANDLER_RIGHT_SCROLL = 100;
    private static final int HANDLER_RIGHT_FAST_SCROLL = 101;
    private static final int HANDLER_STOP_SCROLL = 200;

    /**
     * These flags record which speed of loop is currently posted, so repeated ACTION_MOVE events
     * in the same zone do not restart it.
     */
    private boolean isScrollBy = false;
    private boolean isScrollFastBy = false;
    /**
     * Edge zone limits in screen pixels, set once in init from the display width.
     */
    private int mLeftMovePosition;
    private int mLeftFastMovePosition;
    private int mRightMovePosition;
    private int mRightFastMovePosition;
    private RecyclerView mVideoThumbnailView;
    private MaxHeightScrollView mMaxHeightScrollView;
    private PIPTrackView mTrackView;
    /**
     * Reset to -1 by every touch while not dragging, then captured on the first touch of the next
     * drag.
     */
    private int mBeforeMsec;

    public static final long MIN_CLICK_INTERVAL = 200;
    public long mLastClickTime;

    /**
     * Posts the scroll-loop messages whose codes handleMessage switches on.
     */
    private WeakHandler<PIPTrackLayout> mHandler = new WeakHandler<>(this);

    /**
     * Snapshot filled by saveBeforeItems and handed out by getBeforeItems.
     */
    private final ArrayList<TrackItem> mBeforeItems = new ArrayList<>();

    public PIPTrackLayout(Context context) {
        this(context, null);
    }

    public PIPTrackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PIPTrackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PIPTrackLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        float displayWidth = Utils.getDisplayWidth(getContext());
        // For a 1080 px display the limits come to 64, 32, 1015 and 1047, so the outermost 3% on
        // each side is the fast zone and the next 3% is the slow zone.
        mLeftMovePosition = (int) (displayWidth * 0.06f);
        mLeftFastMovePosition = (int) (displayWidth * 0.03f);
        mRightMovePosition = (int) (displayWidth * 0.94f);
        mRightFastMovePosition = (int) (displayWidth * 0.97f);
        mTrackView = new PIPTrackView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(mTrackView, layoutParams);
    }

    /**
     * Gives the timeline time, in ms, under the screen centre. It sums the widths of all
     * thumbnails before the first visible one, adds half the display width and subtracts the first
     * view's left edge (negative when partly scrolled off), then scales by PIXEL_MILLISECONDS.
     * Example: two earlier items of 200 px each and left = -50 give 400 + 540 + 50 = 990 px. This
     * needs a LinearLayoutManager, a VideoThumbAdapter and at least one visible item, otherwise
     * firstView is null.
     */
    private int getCurrentPosition(){
        LinearLayoutManager layoutManager = (LinearLayoutManager) mVideoThumbnailView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstPosition);
        int prePositionLeft = 0;
        for(int i=0; i<firstPosition; i++){
            prePositionLeft += ((VideoThumbAdapter)mVideoThumbnailView.getAdapter()).getItem(i).width;
        }

        int msec = (int)((prePositionLeft + EditorActivity.HALF_DISPLAY_WIDTH - firstView.getLeft()) * EditorActivity.PIXEL_MILLISECONDS);
        LOG.i(TAG, "getCurrentPosition msec:"+msec);
        return msec;
    }

    /**
     * Meaningful only after a drag has captured mBeforeMsec; while it is -1 the result is the
     * current position plus one.
     */
    public int getDiffPosition(){
        return getCurrentPosition() - mBeforeMsec;
    }

    public void setPlayOffset(int playOffset){
        mTrackView.setPlayOffset(playOffset);
    }

    public boolean isDragging(){
        return mTrackView.isDragging();
    }

    public boolean isDraggingHandle(){
        return mTrackView.isDraggingHandle();
    }

    public void setVisibleBottomView(boolean b){
        mTrackView.updateMarginBottom(b);
    }

    /**
     * Stores the objects returned by each live item's copy() rather than the items themselves, so
     * the pre-edit state is kept apart from later changes.
     */
    public void saveBeforeItems(){
        mBeforeItems.clear();
        LOG.i(TAG, "saveBeforeItems start ---");
        ArrayList<TrackItem> pipItems = getTrackItems();
        int pipItemSize = pipItems.size();
        for(int i=0;i<pipItemSize;i++){
            LOG.i(TAG, "saveBeforeItems["+i+"] trackIndex" + pipItems.get(i).getPipTrackIndex() +"/"+ pipItems.get(i).path);
            mBeforeItems.add(pipItems.get(i).copy());
        }
        LOG.i(TAG, "saveBeforeItems end ---");

    }

    /**
     * Returns the internal list itself, so callers see later saveBeforeItems refills.
     */
    public ArrayList<TrackItem> getBeforeItems(){
        return mBeforeItems;
    }

    public ArrayList<TrackItem> getTrackItems(){
        return mTrackView.getItems();
    }
    public ArrayList<TrackItem> getTrackItems(int trackIndex){
        return mTrackView.getItems(trackIndex);
    }

    public int canAddItem(int offset){
        return mTrackView.canAddItem(offset);
    }

    public boolean canNextAddItem(TrackItem item){
        return mTrackView.canNextAddItem(item);
    }

    public void addItem(int trackIndex, TrackItem item){
        mTrackView.addItem(trackIndex, item);
    }

    public void setItem(int trackIndex, TrackItem item){
        mTrackView.setItem(trackIndex, item);
    }

    public boolean updateItems(ArrayList<TrackItem> items){
        return mTrackView.updateItems(items);
    }

    public void swapPIPItem(int trackIndex, int startIndex, int endIndex) {
        mTrackView.swapTrackItem(trackIndex, startIndex, endIndex);
    }

    public void resetView(){
        mTrackView.resetView();
    }

    public void setEditMode(TrackItem item){
        mTrackView.setEditMode(item);
    }

    public void notifyDataSetChanged(int trackIndex){
    }

    public void remove(TrackItem item) {
        mTrackView.removeItem(item);
    }

    public void removePIPItems(){
        mTrackView.removeItems();
    }

    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener listener){
        mTrackView.setOnTrackClickListener(listener);
    }

    /**
     * Each case scrolls once and then reposts its own code after 10 ms, giving about 300 px/s
     * (slow) or 800 px/s (fast) until clearHandler removes the pending message. If the thumbnail
     * view is null the loop stops at that tick.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_LEFT_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_SCROLL, 10L);
                }
                break;
            }
            case HANDLER_LEFT_FAST_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(-8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_LEFT_FAST_SCROLL, 10L);
                }
                break;
            }
            case HANDLER_RIGHT_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(3, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_SCROLL, 10L);
                }
                break;
            }
            case HANDLER_RIGHT_FAST_SCROLL: {
                if (mVideoThumbnailView != null) {
                    mVideoThumbnailView.scrollBy(8, 0);
                    mHandler.sendEmptyMessageDelayed(HANDLER_RIGHT_FAST_SCROLL, 10L);
                }
                break;
            }
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a drag, the raw event scrolls the thumbnail timeline directly. Any running edge
        // loop is stopped, and mBeforeMsec is reset so the next drag re-captures its start. The
        // cast requires the context to be an EditorActivity.
        if(!isDragging()){
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                ((EditorActivity)getContext()).pause();
            }
            mVideoThumbnailView.onTouchEvent(event);
            clearHandler();
            mBeforeMsec = -1;

        } else {
            // Captured only once per drag, so getDiffPosition measures against the drag's start.
            if (mBeforeMsec < 0) {
                mBeforeMsec = getCurrentPosition();
            }

            float x = 0;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    x = event.getX();
                    // Stops the vertical container from scrolling while a chip is dragged
                    // sideways.
                    mMaxHeightScrollView.setScrollingEnabled(false);

                    // The fast zones are tested first because they lie inside the slow zones. With
                    // 1080 px: x=20 is left fast, x=50 is left slow, x=1030 is right slow, x=1050
                    // is right fast, and anything between 64 and 1015 stops scrolling.
                    if (x < mLeftFastMovePosition) {
                        LOG.i(TAG, "-------ACTION_MOVE LEFT FAST:" + mLeftFastMovePosition);
                        // The guard posts the loop only when entering the zone. Clearing the other
                        // flag lets a return to the slow zone start its loop again.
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
                        LOG.i(TAG, "ACTION_MOVE RIGHT------------:" + mVideoThumbnailView.getScrollX());
                        if (!isScrollBy) {
                            isScrollBy = true;
                            clearHandler();
                            mHandler.sendEmptyMessage(HANDLER_RIGHT_SCROLL);
                        }
                        isScrollFastBy = false;
                    } else {
                        clearHandler();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    LOG.e(TAG, MotionEvent.actionToString(event.getAction()));
                    // At the end of the gesture the edge loop stops and vertical scrolling is
                    // allowed again.
                    clearHandler();
                    mMaxHeightScrollView.setScrollingEnabled(true);
                    break;
                default:
                    LOG.e(TAG, "ACTION_DEFAULT");
                    break;
            }
        }

        // Children always receive the event as well, so PIPTrackView can carry out the drag
        // itself.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Removes every pending scroll code, including HANDLER_STOP_SCROLL, and clears both flags so
     * the next edge entry reposts.
     */
    private void clearHandler(){
        isScrollBy = false;
        isScrollFastBy = false;
        if(mHandler != null){
            mHandler.removeMessages(HANDLER_LEFT_SCROLL);
            mHandler.removeMessages(HANDLER_LEFT_FAST_SCROLL);
            mHandler.removeMessages(HANDLER_RIGHT_SCROLL);
            mHandler.removeMessages(HANDLER_RIGHT_FAST_SCROLL);
            mHandler.removeMessages(HANDLER_STOP_SCROLL);
        }
    }

    /**
     * Both views are required before the first touch, since dispatchTouchEvent and
     * getCurrentPosition dereference them directly.
     */
    public void setVideoThumbnailView(RecyclerView videoThumbnailView, MaxHeightScrollView maxHeightScrollView){
        mVideoThumbnailView = videoThumbnailView;
        mMaxHeightScrollView = maxHeightScrollView;
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 200 ms after the last accepted one are dropped; an accepted click only
        // records its time.
        if(SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
    }

    public void setExpand(boolean isExpand) {
        if(mTrackView != null){
            mTrackView.setExpand(isExpand);
        }
    }

    public int getTrackLineOffsetY(TrackItem item){
        if(mTrackView != null){
            return mTrackView.getTrackLineOffsetY(item);
        } else {
            return 0;
        }
    }

    public void updateScrollPosition(TrackItem item){
        if(mTrackView != null){
            mTrackView.updateScrollPosition(item, mMaxHeightScrollView);
        }
    }

    public void debug() {
        if (mTrackView != null) {
            mTrackView.debug();
        }
    }
}
