/*
 * Lays out two horizontal sticker tracks stacked vertically on a timeline. Each track keeps a list
 * of StickerItem in mItems that runs parallel to the StickerChipView children of its
 * StickerTrackLine, so list index i and child index i always describe the same sticker. setItem
 * inserts items in play-offset order, and updateViews turns each item's millisecond offset into a
 * left margin through PIXEL_MILLISECONDS. As the OnDraggingListener of both lines, the view
 * resizes a chip when its handles are trimmed (startEditMode/endEditMode). It also moves a chip
 * within or between tracks: startDrag, dragging and endDrag draw a translucent snapshot in
 * dispatchDraw, check the drop for overlap, rebuild the chips and report to the track click
 * listener.
 */
package com.cyrono.gommix.editors.timeline.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StickerTrackView extends LinearLayout implements OnDraggingListener {
    private static final String TAG = "StickerTrackView";
    /**
     * isDragging reads indexes 0 and 1 directly, so changing this count also means changing that
     * method.
     */
    private static final int MAX_TRACK = 2;
    /**
     * Milliseconds used two ways: as the smallest gap allowed before the next item when adding,
     * and as the floor for a right-hand trim.
     */
    public static final int MINIMUM_ADD_DURATION = 500;
    private StickerTrackLine[] mTrackLines = new StickerTrackLine[MAX_TRACK];
    /**
     * Per-track lists that are kept sorted by play offset and always hold as many entries as the
     * matching track line has children.
     */
    private SparseArray<ArrayList<StickerItem>> mItems = new SparseArray<>();
    private TrackLayouts.OnTrackClickListener mOnTrackClickListener;
    private boolean isDragging;
    private BitmapDrawable mDraggingDrawable;
    /**
     * Horizontal pixels dragged since startDrag; endDrag converts the total into milliseconds.
     */
    private int mDraggingDeltaX;
    /**
     * Follows the finger on both axes and is used only to find the track under the finger.
     */
    private Rect mDraggingRect;
    /**
     * Where the snapshot is drawn: it moves horizontally with the finger but snaps vertically to
     * the top of the track being hovered.
     */
    private Rect mDrawableRect;
    private int margin3 = 0;
    private int margin4 = 0;
    private int margin10 = 0;
    /**
     * Set while the snapshot overlaps a visible chip on the hovered track, so dispatchDraw draws
     * the preview in gray as a warning.
     */
    private boolean isColorFilterEnabled = false;
    /**
     * Pixel shift added only to the leftmost chip of each track, because every later chip is
     * placed relative to the chip before it.
     */
    private int mPlayOffset;
    private int height30;
    private int height10;
    /**
     * Every colour row takes the same weighted sum of red, green and blue, so the snapshot turns
     * gray while alpha stays unchanged.
     */
    private ColorMatrixColorFilter mGrayScaleFilter = new ColorMatrixColorFilter(
            new float[]{
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0.299f, 0.587f, 0.114f, 0, 0,
                    0, 0, 0, 1, 0
            });
    /**
     * Y position of each track inside this view, keyed by track index. dragging and endDrag use
     * indexOfValue to map a snapped top back to a track index.
     */
    private final SparseIntArray mTopPositions = new SparseIntArray();
    /**
     * Chooses a track height of 30 dp (expanded) or 10 dp (collapsed) and is passed on to every
     * chip.
     */
    private boolean isExpand = true;
    private boolean visibleBottomView = false;

    public StickerTrackView(Context context) {
        this(context, null);
    }

    public StickerTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StickerTrackView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        height30 = Utils.getDimensionToPixel(getContext(), 30);
        height10 = Utils.getDimensionToPixel(getContext(), 10);
        margin3 = Utils.getDimensionToPixel(getContext(), 3);
        margin4 = Utils.getDimensionToPixel(getContext(), 4);
        margin10 = Utils.getDimensionToPixel(getContext(), 10);
        // Distance between the tops of neighbouring tracks: one track height plus the gap between
        // tracks.
        int margin = margin3 + height30;
        for (int track = 0; track < MAX_TRACK; track++) {

            mTrackLines[track] = new StickerTrackLine(getContext());
            mTrackLines[track].setOrientation(LinearLayout.HORIZONTAL);
            mTrackLines[track].setVisibility(GONE);

            mTrackLines[track].setPadding(EditorActivity.HALF_DISPLAY_WIDTH, 0, EditorActivity.HALF_DISPLAY_WIDTH, 0);
            mTrackLines[track].setClipToPadding(false);
            mTrackLines[track].setClickable(true);
            mTrackLines[track].setOnDraggingListener(this);
            mTrackLines[track].setTrackIndex(track);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height30);
            // Only upper tracks get the fixed gap here; the bottom margin of track 0 depends on
            // state and is set in updateMarginBottom.
            if (track > 0) {
                params.bottomMargin = margin3;
            }
            // Each line is inserted at position 0, so track 1 ends up above track 0. This matches
            // the tops computed below, which give track 1 the smallest y.
            addView(mTrackLines[track], 0, params);

            mItems.put(track, new ArrayList<StickerItem>());
            // For example, if 30 dp were 90 px and 3 dp were 9 px, then track 0 gets top 99 and
            // track 1 gets top 0.
            int top = (MAX_TRACK - (track + 1)) * margin;
            mTopPositions.append(track, top);
        }
    }

    public boolean isDragging() {
        // A trim in progress on either line also counts as dragging, not only a move started by
        // startDrag.
        return isDragging || mTrackLines[0].isEditing() || mTrackLines[1].isEditing();
    }

    public void updateMarginBottom(boolean visibleBottomView) {
        this.visibleBottomView = visibleBottomView;
        LayoutParams layoutParams = (LayoutParams) mTrackLines[0].getLayoutParams();
        // The bottom track uses the small 4 dp margin when the bottom view is shown or the tracks
        // are collapsed, and the 10 dp margin otherwise.
        layoutParams.bottomMargin = visibleBottomView || !isExpand ? margin4 : margin10;
        mTrackLines[0].setLayoutParams(layoutParams);
    }

    public SparseArray<ArrayList<StickerItem>> getTrackItems() {
        SparseArray<ArrayList<StickerItem>> source = new SparseArray<>();
        for (int track = 0; track < MAX_TRACK; track++) {
            // ArrayList.clone copies only the list, so callers can reorder or resize the result
            // without touching mItems, but the StickerItem objects are shared.
            source.put(track, (ArrayList<StickerItem>) mItems.get(track).clone());
        }
        return source;
    }

    /**
     * Returns the first track, lowest index first, where a new item could start at this offset, or
     * -1 when no track has room.
     */
    public int canAddItem(int offset) {
        for (int track = 0; track < mItems.size(); track++) {
            if (canAddItemInternal(track, offset)) {
                return track;
            }
        }
        return -1;
    }

    /**
     * 해당 지점에 Item을 추가할 수 있는지 검사
     * 편집중인 아이템이 겹치는 부분이 있으면 해당트랙에 삽입할 수 없다.
     *
     * @return true 해당 앞에 삽입 , false 삽입불가
     */
    private boolean canAddItemInternal(int track, int offset) {
        ArrayList<StickerItem> items = mItems.get(track);
        // The list is sorted, so the first item starting after offset decides the answer. For
        // items at 1000 ms lasting 2000 ms: offset 1500 falls inside and fails; 700 leaves only
        // 300 ms before the item and fails; 400 leaves 600 ms and succeeds; 3000 is past every
        // item and succeeds. An empty track always succeeds.
        for (int i = 0; i < items.size(); i++) {
            StickerItem stickerItem = items.get(i);
            int vOffset = stickerItem.getPlayOffset();
            int vDuration = stickerItem.getPlayDuration();
            if (offset >= vOffset && offset < (vDuration + vOffset)) {
                return false;
            } else if (offset < vOffset) {
                if ((vOffset - offset) < MINIMUM_ADD_DURATION) {
                    return false;
                } else {
                    return true;
                }
            } else {
                if (items.size() - 1 == i) {
                    return true;
                }
            }
        }
        return true;
    }

    public StickerItem getItem(int track, int index) {
        // Index is a position in the sorted list of that track, which is also the chip's child
        // index.
        return mItems.get(track).get(index);
    }

    public ArrayList<StickerItem> getItems() {
        // Flattens the tracks in track order (track 0 first); within each track the items stay
        // sorted by offset.
        ArrayList<StickerItem> list = new ArrayList<>();
        for (int track = 0; track < mItems
                .size(); track++) {
            list.addAll(mItems.get(track));
        }
        return list;
    }

    /**
     * Returns the pixel x at which the previous chip ends (its offset in pixels plus its width),
     * or 0 for the first chip. updateViews subtracts this because a horizontal LinearLayout places
     * each child right after the one before it.
     */
    private int getBeforeOffset(int track, int position) {
        int offset = 0;
        if (position > 0) {
            StickerItem beforeItem = mItems.get(track).get(position - 1);
            int width = beforeItem.getTimelineWidth();
            offset = width + Math.round(beforeItem.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
        }
        return offset;
    }

    public void updateItem(int trackIndex, StickerItem item) {
        ArrayList<StickerItem> items = mItems.get(trackIndex);
        // The chip to refresh sits at the same index as the item, following the parallel-list
        // rule.
        int index = items.indexOf(item);

        StickerChipView image = (StickerChipView) mTrackLines[trackIndex].getChildAt(index);
        image.setExpand(isExpand);
        image.setAssets(item.getData().getPreviewPath());
        image.invalidate();
    }

    public void setEditMode(StickerItem stickerItem) {
        // A non-null item puts only the first track that contains it into edit mode at its index.
        // Null switches edit mode off on every track.
        if (stickerItem != null) {
            for (int track = 0; track < MAX_TRACK; track++) {
                ArrayList<StickerItem> items = mItems.get(track);
                int index = items.indexOf(stickerItem);
                if (index >= 0) {
                    mTrackLines[track].setEditMode(true, index);
                    break;
                }
            }
        } else {
            for (int track = 0; track < MAX_TRACK; track++) {
                mTrackLines[track].setEditMode(false);
            }
        }
    }

    public void setItem(int track, StickerItem item) {
        if (item != null) {
            ArrayList<StickerItem> items = mItems.get(track);
            boolean insert = false;
            int index = 0;
            // The new item goes in front of the first item that starts strictly later, so an item
            // with an equal offset lands after the existing one. Example: an existing item at 5000
            // ms and a new one at 3000 ms lasting 4000 ms leaves 2000 ms of space, so the new
            // duration is cut to 2000.
            for (index = 0; index < items.size(); index++) {
                StickerItem stickerItem = items.get(index);
                if (stickerItem.getPlayOffset() > item.getPlayOffset()) {
                    int space = stickerItem.getPlayOffset() - item.getPlayOffset();
                    if (space < item.getPlayDuration()) {
                        item.setPlayDuration(space);
                    }
                    items.add(index, item);
                    insert = true;
                    break;
                }
            }
            if (!insert) {
                // No later item was found, so the item is appended; index must match so the chip
                // is added at the same position.
                index = items.size();
                items.add(item);
            }
            StickerChipView image = new StickerChipView(getContext());
            image.setExpand(isExpand);
            image.setAssets(item.getData().getPreviewPath());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int width = item.getTimelineWidth();
            params.width = width;
            image.setLayoutParams(params);
            mTrackLines[track].addView(image, index);

            updateViews();
        }
        // Both lines are shown even when item is null, because setting one item on either track
        // reveals the whole sticker area.
        for (StickerTrackLine trackLine : mTrackLines) {
            trackLine.setVisibility(VISIBLE);
        }

    }

    public void updateViews() {
        for (int track = 0; track < MAX_TRACK; track++) {
            int childCount = mTrackLines[track].getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mTrackLines[track].getChildAt(i);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Relies on child i and item i being the same sticker. getItem throws if the two
                // lists have drifted apart.
                StickerItem item = getItem(track, i);
                int width = item.getTimelineWidth();
                layoutParams.width = width;

                int offset = Math.round(item.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
                ArrayList<StickerItem> items = mItems.get(track);
                int index = items.indexOf(item);
                int beforeOffset = getBeforeOffset(track, index);
                // The margin is the gap since the previous chip ended. For example, if
                // PIXEL_MILLISECONDS were 10, item A at 1000 ms (100 px) with width 50 and item B
                // at 2000 ms (200 px) would give B a margin of 200 - 150 = 50. The first chip also
                // gets mPlayOffset added.
                layoutParams.leftMargin = (i == 0 ? mPlayOffset : 0) + offset - beforeOffset;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    public void setPlayOffset(int offset) {
        // Only the first chip of each track needs a new margin, since later chips are placed
        // relative to the chip before them.
        mPlayOffset = offset;
        for (int track = 0; track < MAX_TRACK; track++) {
            int childCount = mTrackLines[track].getChildCount();
            if (childCount > 0) {
                View child = mTrackLines[track].getChildAt(0);
                int firstOffset = Math.round(mItems.get(track).get(0).getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                layoutParams.leftMargin = firstOffset + offset;
                child.setLayoutParams(layoutParams);
            }
        }
    }

    public void removeItem(StickerItem item) {

        // Finds the track from the item's own trackIndex, so that index must be kept current
        // (endDrag updates it). An item that is not found leaves everything untouched.
        int track = item.getTrackIndex();
        int index = mItems.get(track).indexOf(item);
        if (index >= 0
                && mTrackLines[track].getChildCount() > index) {
            mTrackLines[track].removeViewAt(index);
            mItems.get(track).remove(index);

            // Hides both lines once no track holds any item, which reverses what setItem does.
            if (getItems().size() == 0) {
                for (StickerTrackLine trackLine : mTrackLines) {
                    trackLine.setVisibility(GONE);
                }
            }

            updateViews();
        }
    }

    public void removeItems() {
        // Clears both lists and both sets of chips together so they stay parallel.
        for (int track = 0; track < MAX_TRACK; track++) {
            mItems.get(track).clear();
            mTrackLines[track].removeAllViews();
            mTrackLines[track].setVisibility(GONE);
        }
        updateViews();
    }

    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener onTrackClickListener) {
        this.mOnTrackClickListener = onTrackClickListener;
    }

    /**
     * Returns false when the span overlaps another item on the target track, or when the moved
     * item is still in its own track at exactly its old span, so dropping in place counts as no
     * move. Spans are half-open: against an item at 1000–3000, 2500–4000 collides but 3000–4000 is
     * allowed.
     */
    private boolean canDropCurrentPosition(int track, StickerItem checkItem, int start, int end) {
        for (StickerItem item : mItems.get(track)) {
            int offset = item.getPlayOffset();
            int duration = item.getPlayDuration();
            int tempOffsetEnd = offset + duration;
            if (checkItem != item) {
                //현재 체크중인 아이템의 위치를 변경할 경우 다른 아이템들의 위치검사
                if (offset < end && start < tempOffsetEnd) {
                    //겹치는부분 찾음
                    return false;
                }
                continue;
            } else {
                //현재 체크중인 아이템의 위치를 변경 안한경우 포지션 변경 취소. 즉, 위치는 변경될수 있으나 재위치 다른 서브아이템의 포지션이 겹치지 않아야만 변경 성공.
                if (offset == start && tempOffsetEnd == end) {
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The snapshot is drawn after the children so it appears above the chips.
        super.dispatchDraw(canvas);

        if (isDragging && (mDraggingDrawable != null)) {
            mDraggingDrawable.setColorFilter(isColorFilterEnabled ? mGrayScaleFilter : null);
            mDraggingDrawable.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * implements OnDraggingListener
     */
    @Override
    public void startEditMode(int track, View child, boolean fast) {
        final int index = mTrackLines[track].indexOfChild(child);

        int offset = mItems.get(track).get(index).getPlayOffset();
        int minimumTime = 0;
        int maximumTime = Integer.MAX_VALUE;
        if (index != 0) {
            StickerItem beforeItem = mItems.get(track).get(index - 1);
            minimumTime = beforeItem.getPlayOffset() + beforeItem.getPlayDuration();
        }
        if (mItems.get(track).size() > (index + 1)) {
            StickerItem maxItem = mItems.get(track).get(index + 1);
            maximumTime = maxItem.getPlayOffset();
        }

        int minimumWidth = Math.round((offset - minimumTime) / EditorActivity.PIXEL_MILLISECONDS);
        int maximumWidth = Math.round((maximumTime - offset) / EditorActivity.PIXEL_MILLISECONDS);
        StickerChipView view = (StickerChipView) child;
        view.setMinimumLeft(minimumWidth);
        view.setMaximumRight(maximumWidth);
        LOG.i(TAG, "startEditMode offset:" + offset + " minimumTime:" + minimumTime + "(" + minimumWidth + ") ~  maximumTime:" + maximumTime + "(" + maximumWidth + ")");

        // Only one track may be in edit mode at a time, so the other tracks leave it.
        for (int i = 0; i < MAX_TRACK; i++) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }
        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_STICKER,
                    track, mItems.get(track).get(index), fast);
        }
        // Stops parents from taking over the touch stream, such as a scrolling timeline, while the
        // handle is held.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void endEditMode(int track, View child) {
        // Only a chip whose handle was actually touched changes the item; in every case the parent
        // may intercept touches again afterwards.
        StickerChipView chipView = (StickerChipView) child;
        if (chipView.isTouched()) {
            int index = mTrackLines[track].indexOfChild(child);
            StickerItem item = mItems.get(track).get(index);
            int offset = item.getPlayOffset();
            int duration = item.getPlayDuration();
            int changedWidth = chipView.getCurrentWidth();
            boolean touchedLeft = chipView.isTouchedLeft();
            boolean touchedRight = chipView.isTouchedRight();
            if (touchedRight) {
                // A right trim keeps the offset and turns the chip's new width into a duration,
                // never shorter than MINIMUM_ADD_DURATION.
                int newTimeLength = Math.round(changedWidth * EditorActivity.PIXEL_MILLISECONDS);
                LOG.i(TAG, "endEditMode [RIGHT] offset:" + offset + " beforeDuration:" + duration + " AfterDuration:" + newTimeLength + " currentWidth:" + changedWidth);
                newTimeLength = newTimeLength < MINIMUM_ADD_DURATION ? MINIMUM_ADD_DURATION : newTimeLength;
                item.setPlayDuration(newTimeLength);
            } else if (touchedLeft) {
                int newTimeLength = Math.round(changedWidth * EditorActivity.PIXEL_MILLISECONDS);
                // A left trim keeps the end fixed. With offset 2000 ms, duration 3000 ms and a new
                // length of 4000 ms, the offset becomes 1000. Any result at or below 1 ms,
                // negative included, is clamped to 0, while the duration is kept as computed.
                int afterOffset = (offset + duration) - newTimeLength;
                if (afterOffset <= 1) {
                    afterOffset = 0;
                }
                item.setPlayOffset(afterOffset);
                item.setPlayDuration(newTimeLength);
                LOG.v(TAG, "endEditMode [LEFT] offset:" + offset + " AfterOffset:" + afterOffset + " duration:" + duration + " newDuration:" + newTimeLength);
            }
            updateViews();
            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackHandleDragged(TrackLayouts.TRACK_TYPE_STICKER);
            }
        }
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void endEditMode(int track) {
        for (int i = 0; i < MAX_TRACK; i++) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }
        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_STICKER, track, null, false);
        }
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * implements OnDraggingListener
     */
    @Override
    public void startDrag(int track, View child) {
        // Snapshots the chip into an ARGB bitmap drawn at about half opacity (125 of 255) at the
        // top of its track. The real chip is hidden so that only the moving snapshot is visible.
        isDragging = true;
        mDraggingDeltaX = 0;

        int top = mTopPositions.get(track);
        int left = child.getLeft();
        int width = child.getWidth();
        int height = child.getHeight();
        Bitmap draggingBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(draggingBitmap);
        child.draw(canvas);

        mDraggingDrawable = new BitmapDrawable(getResources(), draggingBitmap);
        mDraggingDrawable.setAlpha(125);
        mDraggingRect = new Rect(left, top, width + left, height + top);
        mDrawableRect = new Rect(mDraggingRect);
        mDraggingDrawable.setBounds(mDrawableRect);

        LOG.i(TAG, "startDrag:" + mDraggingRect.toShortString());
        for (int i = 0; i < MAX_TRACK; i++) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }
        child.setVisibility(INVISIBLE);
        invalidate();
        requestDisallowInterceptTouchEvent(true);
        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackDragStart(TrackLayouts.TRACK_TYPE_STICKER);
        }
    }

    /**
     * implements OnDraggingListener
     */
    @Override
    public void dragging(int track, View child, int dx, int dy) {
        // The delta is added to both rects, but only mDraggingRect follows vertical movement.
        mDraggingDeltaX += dx;
        mDraggingRect.offset(dx, dy);
        mDrawableRect.offset(dx, 0);
        Rect hitRect = new Rect();
        // Scans from the top track down and stops at the first hit, so track 1 wins when the
        // finger rect touches both. If neither is hit, the snapped top keeps its previous value.
        for (int i = MAX_TRACK - 1; i >= 0; i--) {
            mTrackLines[i].getHitRect(hitRect);
            if (hitRect.intersect(mDraggingRect)) {
                mDrawableRect.top = mTopPositions.get(i);
                mDrawableRect.bottom =  mDrawableRect.top + child.getHeight();
                break;
            }
        }
        // The keys 0 and 1 were appended in order, so the value index returned here is also the
        // track number.
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
        LOG.i(TAG, "dragging dx:" + dx + " dy:" + dy + " movedTrackIndex:" + movedTrackIndex + " mTopPositions.get(movedTrackIndex):" + mTopPositions.get(movedTrackIndex));
        isColorFilterEnabled = false;
        int childCount = mTrackLines[movedTrackIndex].getChildCount();
        for (int i = 0; i < childCount; i++) {
            StickerTrackLine trackLine = mTrackLines[movedTrackIndex];
            final View view = trackLine.getChildAt(i);
            if (view.getVisibility() == VISIBLE) {
                view.getHitRect(hitRect);
                // The chip's hit rect is moved to the hovered track's top so it can be compared
                // with the snapshot in this view's coordinates.
                hitRect.offsetTo(hitRect.left, mTopPositions.get(movedTrackIndex));
                if (hitRect.intersect(mDrawableRect)) {
                    isColorFilterEnabled = true;
                    break;
                }
            }
        }
        mDraggingDrawable.setBounds(mDrawableRect);
        invalidate();
    }

    /**
     * implements OnDraggingListener
     */
    @Override
    public void endDrag(int prevTrack, View child) {
        // The target track is the one whose top the snapshot last snapped to.
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
        int index = mTrackLines[prevTrack].indexOfChild(child);
        StickerItem movedItem = mItems.get(prevTrack).get(index);
        LOG.i(TAG, "Item offset:" + movedItem.getPlayOffset());
        int diff = ((StickerTrackLayout) getParent()).getDiffPosition();
        // New offset = old offset + dragged pixels in milliseconds + the parent's diff correction,
        // clamped at 0. For example, if PIXEL_MILLISECONDS were 10, an item at 4000 ms dragged 30
        // px left with diff 0 would land at 3700.
        int offset = movedItem.getPlayOffset() + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diff;
        if (offset < 0) {
            offset = 0;
        }
        int end = offset + movedItem.getPlayDuration();
        int beforeOffset = movedItem.getPlayOffset();
        int beforeEnd = beforeOffset + movedItem.getPlayDuration();
        boolean success = canDropCurrentPosition(movedTrackIndex, movedItem, offset, end);
        LOG.i(TAG, "endDrag movedTrackIndex:" + movedTrackIndex + " newOffset:" + offset + "(" + beforeOffset + ") ~ " + end + "(" + beforeEnd + ")" + " canDropped:" + success);
        if (success) {
            movedItem.setPlayOffset(offset);
            // Moving between tracks transfers the item to the other list and updates its
            // trackIndex, which removeItem depends on.
            if (prevTrack != movedTrackIndex) {
                mItems.get(prevTrack).remove(movedItem);
                mItems.get(movedTrackIndex).add(movedItem);
                movedItem.setTrackIndex(movedTrackIndex);
            }

            for (int track = 0; track < MAX_TRACK; track++) {
                // Both lists are re-sorted in ascending offset order and every chip is rebuilt, so
                // the parallel-index rule holds again after the move.
                Collections.sort(mItems.get(track), new Comparator<StickerItem>() {
                    @Override
                    public int compare(StickerItem o1, StickerItem o2) {
                        if (o1.getPlayOffset() > o2.getPlayOffset()) return 1;
                        if (o1.getPlayOffset() < o2.getPlayOffset()) return -1;
                        return 0;
                    }
                });
                mTrackLines[track].removeAllViews();
                for (StickerItem item : mItems.get(track)) {
                    StickerChipView image = new StickerChipView(getContext());
                    image.setExpand(isExpand);
                    image.setAssets(item.getData().getPreviewPath());
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    int width = item.getTimelineWidth();
                    params.width = width;

                    image.setLayoutParams(params);
                    mTrackLines[track].addView(image);
                }
            }
            updateViews();
            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackMoved(TrackLayouts.TRACK_TYPE_STICKER);
            }
        }
        // The dragged child is shown again and dragging state ends, whether or not the drop
        // succeeded.
        child.setVisibility(VISIBLE);
        invalidate();
        isDragging = false;
        requestDisallowInterceptTouchEvent(false);
    }

    public void setExpand(boolean expand) {
        this.isExpand = expand;
        // Collapsing changes both the track height and the spacing, so the stored tops are
        // recomputed. If 10 dp were 30 px and 3 dp were 9 px, track 0 would move to top 39.
        int trackHeight = isExpand ? height30 : height10;
        int margin = margin3 + trackHeight;
        for (int track = 0; track < MAX_TRACK; track++) {

            LayoutParams layoutParams = (LayoutParams) mTrackLines[track].getLayoutParams();
            layoutParams.height = trackHeight;
            if (track > 0) {
                layoutParams.bottomMargin = margin3;
            }

            mTrackLines[track].setExpand(isExpand);
            mTrackLines[track].setLayoutParams(layoutParams);

            int top = (MAX_TRACK - (track + 1)) * margin;
            // SparseIntArray.append replaces the value when the key already exists, so each track
            // keeps a single top entry.
            mTopPositions.append(track, top);
            int count = mTrackLines[track].getChildCount();
            for (int i = 0; i < count; i++) {
                StickerChipView child = (StickerChipView) mTrackLines[track].getChildAt(i);
                child.setExpand(isExpand);
            }
        }
        invalidate();
        // Applied again because the bottom margin of track 0 depends on isExpand.
        updateMarginBottom(visibleBottomView);
    }
}
