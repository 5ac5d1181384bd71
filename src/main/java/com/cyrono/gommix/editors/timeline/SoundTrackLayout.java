/*
 * Shows up to two horizontal sound tracks under a video thumbnail strip and links them to it.
 * Sound items fill the first empty track slot, which becomes visible. While a track item is
 * dragged, touches near the screen edges start self-repeating handler messages that scroll the
 * thumbnail strip. The pixel offset of that strip is turned into milliseconds to report how far a
 * drag moved. When nothing is dragged, touches are passed straight to the strip, so the tracks
 * scroll with it. setVideoThumbnailView must be called before any touch arrives, because touch
 * handling uses that view without a null check.
 */
package com.cyrono.gommix.editors.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.util.DisplayUtil;
import com.cyrono.gommix.util.LogUtil;
import com.cyrono.gommix.util.WeakHandler;

import java.util.ArrayList;

public class SoundTrackLayout extends LinearLayout implements Handler.Callback, View.OnClickListener, TimelineTrack.OnTrackClickListener {
    /**
     * Time of the last accepted click, used by onClick to drop clicks that come within 200 ms of
     * it.
     */
    public long lastClickTime;
    private int leftEdge;
    private int leftFastEdge;
    private RecyclerView videoThumbnailView;
    private TimelineTrack.OnTrackClickListener trackListener;
    private int rightEdge;
    private int rightFastEdge;
    /**
     * Timeline position in ms when the current drag began, or -1 when no drag has been recorded
     * yet.
     */
    private int dragStartPosition;
    /**
     * Index i of each of the four arrays below describes the same track, and only indexes 0 and 1
     * exist.
     */
    private RecyclerView[] trackViews = new RecyclerView[2];
    private SoundTrackAdapter[] trackAdapters = new SoundTrackAdapter[2];
    private SoundTrackTouchCallback[] trackHelpers = new SoundTrackTouchCallback[2];
    private SoundItem[] soundItems = new SoundItem[2];
    /**
     * Set from the drag callback's position argument; setPlayOffset skips the track whose index
     * matches it while dragging.
     */
    private int activeTrack = 0;
    private boolean dragging = false;
    /**
     * Set while a slow edge scroll runs (either side), despite its name; scrollingFast marks a
     * fast one, and the two are kept exclusive.
     */
    private boolean scrollingLeft = false;
    private boolean scrollingFast = false;
    private int trackMargin = 0;
    private WeakHandler<SoundTrackLayout> handler = new WeakHandler<>(this);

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
        this.initTracks();
    }

    private void initTracks() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_tracks, this);
        float screenWidth = DisplayUtil.getScreenWidth(this.getContext());
        // Edge zones that trigger auto-scrolling while an item is dragged
        this.leftEdge = (int) (0.06f * screenWidth);
        // With a 1000 px wide screen the zones are 0–29 fast left, 30–59 slow left, 941–970 slow
        // right and 971+ fast right.
        this.leftFastEdge = (int) (0.03f * screenWidth);
        this.rightEdge = (int) (0.94f * screenWidth);
        this.rightFastEdge = (int) (0.97f * screenWidth);
        this.trackMargin = DisplayUtil.dpToPx(this.getContext(), 8.0f);
        for (int trackIndex = 0; trackIndex < 2; ++trackIndex) {
            int currentTrackIndex = trackIndex;
            // Track views are found by the resource names recyclerView1 and recyclerView2 in
            // R.layout.layout_tracks.
            int recyclerViewId = this.getResources().getIdentifier("recyclerView" + (currentTrackIndex + 1), "id", this.getContext().getPackageName());
            this.trackViews[currentTrackIndex] = (RecyclerView) this.findViewById(recyclerViewId);
            this.trackAdapters[currentTrackIndex] = new SoundTrackAdapter(this.getContext(), currentTrackIndex, this);
            this.trackViews[currentTrackIndex].setAdapter(this.trackAdapters[currentTrackIndex]);
            // Orientation 0 is horizontal and false keeps the items in normal order.
            this.trackViews[currentTrackIndex].setLayoutManager(new LinearLayoutManager(this.getContext(), 0, false) {
                @Override
                public boolean f() {
                    return false;
                }
            });
            this.trackHelpers[currentTrackIndex] = new SoundTrackTouchCallback(currentTrackIndex, this.trackAdapters[currentTrackIndex], 48);
            ItemTouchHelper trackItemTouchHelper = new ItemTouchHelper(this.trackHelpers[currentTrackIndex]);
            trackItemTouchHelper.attachToRecyclerView(this.trackViews[currentTrackIndex]);
            // The listener keeps the dragging flag in step with the touch callback, and it tells
            // the outer listener when a drag ends.
            this.trackHelpers[currentTrackIndex].setOnDragStateChangedListener(new SoundTrackTouchCallback.OnDragStateChangedListener() {
                @Override
                public void onDragStateChanged(int position, boolean isActive) {
                    SoundTrackLayout.this.dragging = isActive;
                    SoundTrackLayout.this.activeTrack = position;
                    if (!SoundTrackLayout.this.dragging && SoundTrackLayout.this.trackListener != null) {
                        SoundTrackLayout.this.trackListener.onTrackSelected();
                    }
                }
            });
            // Tracks start hidden and become visible only when setSoundItem fills their slot.
            this.trackViews[currentTrackIndex].setVisibility(View.GONE);
            this.trackAdapters[currentTrackIndex].setListener(this);
        }
    }

    /**
     * Only the second track gets a bottom margin, 8 dp, and only while the first track is visible,
     * so the two visible tracks are kept apart.
     */
    private void updateTrackMargins() {
        for (int trackIndex = 1; trackIndex < 2; ++trackIndex) {
            LayoutParams params = (LayoutParams) this.trackViews[trackIndex].getLayoutParams();
            params.bottomMargin = this.trackViews[trackIndex - 1].getVisibility() == View.VISIBLE ? this.trackMargin : 0;
            this.trackViews[trackIndex].setLayoutParams(params);
        }
    }

    /**
     * Stops every pending auto-scroll message, which ends the self-repeating loop in
     * handleMessage.
     */
    private void resetScrollState() {
        this.scrollingLeft = false;
        this.scrollingFast = false;
        if (this.handler != null) {
            this.handler.removeMessages(0);
            this.handler.removeMessages(1);
            this.handler.removeMessages(100);
            this.handler.removeMessages(101);
            this.handler.removeMessages(200);
        }
    }

    /**
     * Adds up the widths of all thumbnails before the index the layout manager returns, plus
     * EditorActivity.timelineOffset, minus that view's left edge, to get a pixel offset. For
     * example, two 60 px thumbnails, offset 0 and left -30 give 150 px.
     */
    private int getCurrentPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.videoThumbnailView.getLayoutManager();
        int firstVisibleItem = layoutManager.n();
        View firstView = layoutManager.c(firstVisibleItem);
        int optimalPosition = 0;
        for (int i = 0; i < firstVisibleItem; ++i) {
            optimalPosition += ((ThumbnailAdapter) this.videoThumbnailView.getAdapter()).getThumbnail(i).width;
        }
        // Convert the scrolled pixel offset into milliseconds
        optimalPosition = (int) (16.666666f * (optimalPosition + EditorActivity.timelineOffset - firstView.getLeft()));
        LogUtil.debug("SoundTrackLayout", "getCurrentPosition msec:" + optimalPosition);
        return optimalPosition;
    }

    public SoundItem getSoundItem(int trackIndex) {
        return this.soundItems[trackIndex];
    }

    @Override
    public void onTrackEvent(int eventType, int position, Parcelable data, boolean isActive) {
        if (this.trackListener != null) {
            this.trackListener.onTrackEvent(eventType, position, data, isActive);
        }
    }

    public boolean isDragging() {
        return this.dragging;
    }

    /**
     * Hides the track and clears its adapter. The margins are updated even if the slot was already
     * empty.
     */
    public void removeSoundItem(int trackIndex) {
        if (this.soundItems[trackIndex] != null) {
            this.soundItems[trackIndex] = null;
            this.trackViews[trackIndex].setVisibility(View.GONE);
            this.trackAdapters[trackIndex].setSoundItem((SoundItem) null);
        }
        this.updateTrackMargins();
    }

    public void refreshTrack(int trackIndex) {
        // An adapter with no items is not refreshed.
        if (this.trackAdapters[trackIndex] != null && this.trackAdapters[trackIndex].getItemCount() != 0) {
            this.trackAdapters[trackIndex].notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When not dragging, the event goes to the thumbnail strip so the tracks scroll along with
        // it. Any edge scroll stops, and the drag start is cleared so the next drag records a new
        // one.
        if (!this.dragging) {
            // Action 0 is ACTION_DOWN, which tells the activity that a touch on the timeline has
            // started.
            if (event.getAction() == 0) {
                ((EditorActivity) this.getContext()).onTimelineTouchDown();
            }
            this.videoThumbnailView.onTouchEvent(event);
            this.resetScrollState();
            this.dragStartPosition = -1;
        } else {
            // The first event seen during a drag records the start position that getDiffPosition
            // measures against.
            if (this.dragStartPosition < 0) {
                this.dragStartPosition = this.getCurrentPosition();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: // Touch up
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    LogUtil.info("SoundTrackLayout", MotionEvent.actionToString(event.getAction()));
                    this.resetScrollState();
                    return super.dispatchTouchEvent(event);
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = event.getX();
                    // Fast zones are checked before slow ones because each fast zone lies inside
                    // its slow zone.
                    if (x < this.leftFastEdge) {
                        LogUtil.debug("SoundTrackLayout", "-------ACTION_MOVE LEFT FAST:" + this.leftFastEdge);
                        // A message is posted only when the pointer enters a new zone; the message
                        // then posts itself again, so later moves inside the same zone don't stack
                        // more loops.
                        if (!this.scrollingFast) {
                            this.resetScrollState();
                            this.scrollingFast = true;
                            this.handler.sendEmptyMessage(1);
                        }
                        this.scrollingLeft = false;
                    } else if (x < this.leftEdge) {
                        LogUtil.debug("SoundTrackLayout", "-------ACTION_MOVE LEFT:" + this.leftEdge);
                        if (!this.scrollingLeft) {
                            this.resetScrollState();
                            this.scrollingLeft = true;
                            this.handler.sendEmptyMessage(0);
                        }
                        this.scrollingFast = false;
                    } else if (x > this.rightFastEdge) {
                        LogUtil.debug("SoundTrackLayout", "ACTION_MOVE RIGHT FAST------------:" + this.rightFastEdge);
                        if (!this.scrollingFast) {
                            this.resetScrollState();
                            this.scrollingFast = true;
                            this.handler.sendEmptyMessage(101);
                        }
                        this.scrollingLeft = false;
                    } else if (x > this.rightEdge) {
                        LogUtil.debug("SoundTrackLayout", "ACTION_MOVE RIGHT------------:" + this.videoThumbnailView.getScrollX());
                        if (!this.scrollingLeft) {
                            this.resetScrollState();
                            this.scrollingLeft = true;
                            this.handler.sendEmptyMessage(100);
                        }
                        this.scrollingFast = false;
                    } else {
                        // In the middle of the screen no edge scroll runs.
                        this.resetScrollState();
                    }
                    break;
                }
                default:
                    LogUtil.info("SoundTrackLayout", "ACTION_DEFAULT");
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns how many ms the strip has scrolled since the drag started, negative when it scrolled
     * left, or 0 if no start was recorded.
     */
    public int getDiffPosition() {
        if (this.dragStartPosition >= 0) {
            int diffMsec = this.getCurrentPosition() - this.dragStartPosition;
            LogUtil.debug("SoundTrackLayout", "Movded diffMsec:" + diffMsec);
            return diffMsec;
        }
        return 0;
    }

    /**
     * Returns a new list holding the filled slots in track order, which is empty when no track
     * holds a sound.
     */
    public ArrayList<SoundItem> getSoundItems() {
        ArrayList<SoundItem> soundItemList = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < 2; ++trackIndex) {
            if (this.soundItems[trackIndex] != null) {
                soundItemList.add(this.soundItems[trackIndex]);
            }
        }
        return soundItemList;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Codes 0 and 1 scroll left by 3 and 8 px, and 100 and 101 scroll right by 3 and 8 px.
            // Each case posts itself again after 10 ms until resetScrollState removes it.
            case 0: {
                if (this.videoThumbnailView != null) {
                    this.videoThumbnailView.scrollBy(-3, 0);
                    this.handler.sendEmptyMessageDelayed(0, 10L);
                }
                break;
            }
            case 1: {
                if (this.videoThumbnailView != null) {
                    this.videoThumbnailView.scrollBy(-8, 0);
                    this.handler.sendEmptyMessageDelayed(1, 10L);
                }
                break;
            }
            case 100: {
                if (this.videoThumbnailView != null) {
                    this.videoThumbnailView.scrollBy(3, 0);
                    this.handler.sendEmptyMessageDelayed(100, 10L);
                }
                break;
            }
            case 101: {
                if (this.videoThumbnailView != null) {
                    this.videoThumbnailView.scrollBy(8, 0);
                    this.handler.sendEmptyMessageDelayed(101, 10L);
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Clicks within 200 ms of the last accepted one are ignored; an accepted click only
        // updates the timestamp.
        if (SystemClock.elapsedRealtime() - this.lastClickTime < 200L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onTrackSelected() {
        if (this.trackListener != null) {
            this.trackListener.onTrackSelected();
        }
    }

    public void setOnTrackClickListener(TimelineTrack.OnTrackClickListener listener) {
        this.trackListener = listener;
    }

    /**
     * While dragging, the active track keeps its position, so playback does not move the item
     * under the finger. The other track still follows playback.
     */
    public void setPlayOffset(int milliseconds) {
        for (int trackIndex = 0; trackIndex < 2; ++trackIndex) {
            if (this.dragging) {
                if (this.activeTrack != trackIndex) {
                    this.trackAdapters[trackIndex].setPlayOffset(milliseconds);
                }
            } else {
                this.trackAdapters[trackIndex].setPlayOffset(milliseconds);
            }
        }
    }

    /**
     * The item goes into the first empty slot, and that slot's track becomes visible. With both
     * slots full, or with null, nothing changes but the margins.
     */
    public void setSoundItem(SoundItem soundItem) {
        if (soundItem != null) {
            for (int trackIndex = 0; trackIndex < 2; ++trackIndex) {
                if (this.soundItems[trackIndex] == null) {
                    this.soundItems[trackIndex] = soundItem;
                    this.trackViews[trackIndex].setVisibility(View.VISIBLE);
                    this.trackAdapters[trackIndex].setSoundItem(soundItem);
                    break;
                }
            }
        }
        this.updateTrackMargins();
    }

    public void setVideoThumbnailView(RecyclerView thumbnailView) {
        this.videoThumbnailView = thumbnailView;
    }
}
