/*
 * Shows sound clips as horizontal rows stacked in a vertical layout, and handles adding, trimming
 * and drag-moving clips between rows. mTrackLines and mItems are index-aligned parallel lists: row
 * i is a SoundTrackLine whose SoundChipView children follow the order of mItems.get(i). Track 0 is
 * the bottom-most child, and mTopPositions maps each track index to its computed top y. A drag
 * goes startDrag, then dragging for each move, then endDrag: a bitmap ghost follows the finger and
 * snaps to neighbours or the play line, and on drop the pixel shift becomes a millisecond offset
 * and the rows are rebuilt. Handle trims go startEditMode, which sets limits, then endEditMode,
 * which applies the new width.
 */
package com.cyrono.gommix.editors.timeline.sound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class SoundTrackView extends LinearLayout implements OnDraggingListener {

    private static final String TAG = "SoundTrackView";
    /**
     * Upper bound on rows used only by canAddItem; setItem and updateItems can create more rows
     * than this.
     */
    private static final int MAX_TRACK = 3;

    /**
     * Tag values stored on the dragged chip to record which neighbour edge it last snapped to;
     * endDrag reads them back.
     */
    private static final int MAGNET_LEFT = 1;
    private static final int MAGNET_RIGHT = 2;
    /**
     * Half-width, in pixels, of the snap zone placed around each neighbour edge and around the
     * play line.
     */
    private static final int MAGNET_STRENGTH = 5;
    /**
     * Passed to Utils.vibrator when a snap first engages.
     */
    private static final int MAGNET_VIBRATOR_DELAY = 20;
    /**
     * Shortest clip length, in the same millisecond units as the play offsets, that an insertion
     * gap or a right-handle trim may leave.
     */
    public static final int MINIMUM_ADD_DURATION = 500;
    private TrackLayouts.OnTrackClickListener mOnTrackClickListener;

    /**
     * True only between startDrag and a drop that reaches the end of endDrag; it gates the ghost
     * drawing in dispatchDraw.
     */
    private boolean isDragging;
    private int height30;
    private int height10;

    /**
     * Index i is track i; this list must stay aligned with mItems, so every insertion or removal
     * touches both.
     */
    private ArrayList<SoundTrackLine> mTrackLines = new ArrayList<SoundTrackLine>();
    /**
     * Each inner list holds one track's items and is expected to be in offset order; chip margins
     * are derived from the previous item.
     */
    private ArrayList<ArrayList<SoundItem>> mItems = new ArrayList<ArrayList<SoundItem>>();

    public SoundTrackView(Context context) {
        this(context, null);
    }

    public SoundTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Chains to the four-argument LinearLayout constructor, which needs API 21 or later.
     */
    public SoundTrackView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SoundTrackView(Context context, AttributeSet attrs, int defStyle, int defStyle2) {
        super(context, attrs, defStyle, defStyle2);
        initViews();
    }

    /**
     * Converts the fixed sizes once; row heights (30 expanded, 10 collapsed) and the margins are
     * reused by every layout pass.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        height30 = Utils.getDimensionToPixel(getContext(), 30);
        height10 = Utils.getDimensionToPixel(getContext(), 10);
        margin3 = Utils.getDimensionToPixel(getContext(), 3);
        margin4 = Utils.getDimensionToPixel(getContext(), 4);
        margin10 = Utils.getDimensionToPixel(getContext(), 10);
    }

    /**
     * Reports true during a ghost drag, or while any row reports it is editing, such as during a
     * handle drag.
     */
    public boolean isDragging() {
        boolean isEditing = false;
        for (SoundTrackLine line : mTrackLines) {
            // Reassigned each pass, but the break means the final value is true as soon as one row
            // is editing.
            isEditing = line.isEditing();
            if (isEditing) {
                break;
            }
        }
        return isDragging || isEditing;
    }

    /**
     * Unlike isDragging, ignores the ghost drag and only reports whether some row is in
     * handle-edit mode.
     */
    public boolean isDraggingHandle() {
        boolean isEditing = false;
        for (SoundTrackLine line : mTrackLines) {
            if (line == null) {
                continue;
            }
            isEditing = line.isEditing();
            if (isEditing) {
                break;
            }
        }
        return isEditing;
    }

    /**
     * Pixel margins filled in by initViews; 3 separates rows, and 4 or 10 goes under the bottom
     * row.
     */
    private int margin3 = 0;
    private int margin4 = 0;
    private int margin10 = 0;

    /**
     * Only track 0, the lowest row, gets a special bottom margin: margin4 when the bottom view is
     * shown or rows are collapsed, otherwise margin10. The flag is kept so that updateViews and
     * setExpand can reapply it later.
     */
    public void updateMarginBottom(boolean visibleBottomView) {

        LOG.i(TAG, "updateMarginBottom:" + visibleBottomView + " mTrackLines.size:" + mTrackLines.size() + " isExpand:" + isExpand);
        this.visibleBottomView = visibleBottomView;
        if (mTrackLines.size() > 0) {
            SoundTrackLine line = mTrackLines.get(0);
            if (line != null) {
                LayoutParams layoutParams = (LayoutParams) line.getLayoutParams();
                layoutParams.bottomMargin = visibleBottomView || !isExpand ? margin4 : margin10;
                line.setLayoutParams(layoutParams);
            }
            invalidate();
        }
    }

    /**
     * 사운드 아이템 추가가능 여부 확인 최대 레이어-3줄
     *
     * @return 추가가능한 위치가 없을시 -1
     */
    public int canAddItem(int tempStartOffset) {

        // Takes the first of the first three tracks that can hold a clip starting at
        // tempStartOffset; lower tracks win over higher ones.
        for (int i = 0; i < MAX_TRACK; i++) {
            //해당 레이어에 빈 공간이 있는지 여부 확인
            if (canAddItemInternal(i, tempStartOffset)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 이어 붙이기 가능 여부를 확인
     */
    public boolean canNextAddItem(SoundItem item) {
        // Adjusts the item in place so it can follow an item that ends exactly where it starts;
        // the boolean comes from canNextAddItemInternal.
        return canNextAddItemInternal(item);
    }

    /**
     * Reads the item's offsets afresh on every pass, so a shift made in one pass affects the later
     * comparisons.
     */
    private boolean canNextAddItemInternal(SoundItem item) {
        int trackIndex = item.getTrackIndex();
        int childCount = mItems.get(trackIndex).size();
        boolean canAdd = false;

        for (int c = 0; c < childCount; c++) {
            int tempStartOffset = item.getPlayOffset();
            int tempEndOffset = item.getPlayEndOffset();
            int nextOffset = mItems.get(trackIndex).get(c).getPlayOffset();
            int nextEndOffset = mItems.get(trackIndex).get(c).getPlayEndOffset();
            // An existing item ending exactly at the new start makes it a butt-joint candidate;
            // only after that are later overlaps resolved.
            if (nextEndOffset == tempStartOffset) {
                canAdd = true;
            } else if (canAdd && tempEndOffset > nextOffset) {
                // Gap from the new start to the overlapping item. For example, with start 2000 and
                // next at 2800, the gap is 800, which is at least 500, so the end time is cut to
                // start time + 800 and the method returns.
                int playDuration = nextOffset - tempStartOffset;
                if (playDuration >= MINIMUM_ADD_DURATION) {
                    item.setPlayEndTime(item.getPlayStartTime() + playDuration);
                    LOG.i(TAG, "해당 위치에 추가 가능(playDuration 값 수정):" + playDuration);
                    return true;
                } else {
                    LOG.i(TAG, "재생시간이 부족할 경우 현재 아이템의 endOffset 값으로 offset 값을 설정:" + nextEndOffset);
                    // A gap shorter than 500 cannot hold the clip, so the clip is pushed to begin
                    // where the overlapping item ends, and later items are checked against this
                    // new start.
                    item.setPlayOffset(nextEndOffset);
                }
            }
        }

        LOG.i(TAG, "추가하려는 아이템 값-2:" + item.getPlayOffset() + " duration:" + item.getPlayDuration());
        // Every path returns true; the caller relies on the changes made to item above.
        return true;
    }


    /**
     * Assumes the track already exists in both lists; setItem is the variant that can create
     * tracks first.
     */
    public void addItem(int trackIndex, SoundItem item) {
        LOG.i(TAG, "addItem trackIndex:" + trackIndex);
        //아이템 값 보정
        ArrayList<SoundItem> list = mItems.get(trackIndex);
        boolean findIndex = false;
        int addedPosition = 0;

        // Finds the first item starting after the new one, which is the insertion point that keeps
        // the list sorted by offset.
        for (int i = 0; i < list.size(); i++) {
            SoundItem sItem = list.get(i);
            if (sItem.getPlayOffset() > item.getPlayOffset()) {
                findIndex = true;
                addedPosition = i;
                // Trims the new clip so it cannot run into that item. For example, offset 1000
                // with duration 3000 and a next item at 2500 gives a gap of 1500, so the end time
                // becomes start time + 1500.
                int playDuration = sItem.getPlayOffset() - item.getPlayOffset();
                if (playDuration < item.getPlayDuration()) {
                    item.setPlayEndTime(item.getPlayStartTime() + playDuration);
                }
                break;
            }
        }

        if (findIndex) {
            list.add(addedPosition, item);
            SoundChipView soundView = new SoundChipView(getContext());
            soundView.setExpand(isExpand);
            soundView.setText(item.title);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = item.getWidth();
            soundView.setLayoutParams(params);
            LOG.i(TAG, "addItem createTrackLine addView addedPosition:" + addedPosition);

            // The chip goes in at the same index as the item, keeping each view child aligned with
            // its SoundItem.
            mTrackLines.get(trackIndex).addView(soundView, addedPosition);
            mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);

        } else {
            // No later item exists, so the clip is appended untrimmed at the end of the track.
            addedPosition = list.size();
            list.add(item);

            SoundChipView soundView = new SoundChipView(getContext());
            soundView.setExpand(isExpand);
            soundView.setText(item.title);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = item.getWidth();
            soundView.setLayoutParams(params);

            LOG.i(TAG, "addItem createTrackLine addView addedPosition:" + addedPosition);
            mTrackLines.get(trackIndex).addView(soundView, addedPosition);
            mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
        }

        // Recomputes every chip's width and margin, since inserting a chip changes the relative
        // margin of the one after it.
        updateViews();

    }

    /**
     * Implements the listener's debug hook by logging each track's item ranges.
     */
    @Override
    public void debug() {
        for (int i = 0; i < mItems.size(); i++) {
            ArrayList<SoundItem> listSoundItem = mItems.get(i);
            int childCount = listSoundItem.size();
            LOG.i(TAG, "debug SoundItem ArrayList.get(" + i + ") - childCount:" + childCount);
            for (int c = 0; c < childCount; c++) {
                SoundItem item = listSoundItem.get(c);
                LOG.i(TAG, "debug ---------- SoundItem[" + c + "] - " + item.getPlayOffset() + " ~ " + item.getPlayEndOffset());
            }
        }
    }

    /**
     * 사운드 아이템 추가가능 여부 확인
     */
    private boolean canAddItemInternal(int layerIndex, int tempStartOffset) {

        if (mItems.size() > layerIndex) {
            ArrayList<SoundItem> list = mItems.get(layerIndex);

            for (int i = 0; i < list.size(); i++) {
                SoundItem sItem = list.get(i);
                int sItemOffset = sItem.getPlayOffset();
                int sItemEndOffset = sItem.getPlayEndOffset();
                //해당 레이어에 수용 가능 여부
                if (tempStartOffset >= sItemOffset && tempStartOffset < sItemEndOffset) {
                    return false;
                } else if (tempStartOffset < sItemOffset) {
                    int playDuration = sItemOffset - tempStartOffset;
                    if (playDuration >= MINIMUM_ADD_DURATION) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // Only the last item can confirm a start lying after it; earlier items pass
                    // control to the next pass.
                    if (list.size() - 1 == i) {
                        return true;
                    }
                }
            }

        }
        return true;
    }

    public SoundItem getItem(int trackIndex, int position) {
        return mItems.get(trackIndex).get(position);
    }

    /**
     * Flattens all tracks into one new list, track by track, with the same item objects rather
     * than copies.
     */
    public ArrayList<SoundItem> getItems() {
        ArrayList<SoundItem> items = new ArrayList<SoundItem>();
        for (int i = 0; i < mItems.size(); i++) {
            items.addAll(mItems.get(i));
        }
        return items;
    }

    /**
     * Returns the right edge, in pixels, of the item before index c: its width plus its offset
     * converted by PIXEL_MILLISECONDS. Chips sit in a horizontal LinearLayout, so each leftMargin
     * is measured from this edge, and the first chip gets 0.
     */
    private int getBeforeOffset(int trackIndex, int c) {
        if (c > 0) {
            SoundItem item = mItems.get(trackIndex).get(c - 1);
            int width = item.getWidth();
            int offset = item.getPlayOffset();
            int space = Math.round(offset / EditorActivity.PIXEL_MILLISECONDS);
            return width + space;
        }
        return 0;
    }

    /**
     * The trackIndex argument is ignored; all tracks are laid out again.
     */
    public void updateItem(int trackIndex) {
        updateViews();
    }

    /**
     * The row whose item list holds targetItem, found through indexOf and so through equals,
     * enters edit mode at that chip index; null takes every row out of edit mode.
     */
    public void setEditMode(SoundItem targetItem) {
        int size = mItems.size();
        if (targetItem != null) {
            for (int i = 0; i < size; i++) {
                int chipViewIdx = mItems.get(i).indexOf(targetItem);
                if (chipViewIdx >= 0 && mTrackLines.get(i) != null) {
                    mTrackLines.get(i).setEditMode(true, chipViewIdx);
                    return;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (mTrackLines.get(i) != null) {
                    mTrackLines.get(i).setEditMode(false);
                }
            }
        }
    }


    /**
     * Inserting view children at childCount - trackIndex keeps higher tracks above lower ones. For
     * example, children [t2,t1,t0] with an insert at track 1 give viewIndex 2, so the result is
     * [t2,t1,new,t0], while mTrackLines becomes [t0,new,t1,t2].
     */
    private void createTrackLine(int trackIndex) {
        int viewIndex = getChildCount() - trackIndex;
        LOG.i(TAG, "createTrackLine : " + trackIndex + " viewIndex:" + viewIndex);
        int numberOfvisibleLines = 0;
        int targetTrackHeight = isExpand ? height30 : height10;
        int heightViewYPos = targetTrackHeight + margin3;
        //트랙 라인 추가

        SoundTrackLine trackLine = new SoundTrackLine(getContext());
        trackLine.setOrientation(HORIZONTAL);
        trackLine.setVisibility(GONE);
        // Pads each end by half the display width; with clip-to-padding off, chips can draw into
        // that padding.
        trackLine.setPadding(EditorActivity.HALF_DISPLAY_WIDTH, 0, EditorActivity.HALF_DISPLAY_WIDTH, 0);
        trackLine.setClipToPadding(false);
        trackLine.setClickable(true);
        trackLine.setOnDraggingListener(this);
        // The listener calls back to this view with this index, so it must match the row's
        // position in mTrackLines; updateViews renumbers rows later.
        trackLine.setTrackIndex(trackIndex);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, targetTrackHeight);
        // Track 0 gets no row margin here because updateMarginBottom sets its bottom margin
        // separately.
        if (trackIndex > 0) {
            layoutParams.bottomMargin = margin3;
        }
        addView(trackLine, viewIndex, layoutParams);

        mTrackLines.add(trackIndex, trackLine);

        int trackCount = mTrackLines.size();
        // Recomputes every row's top, because adding a row pushes all lower tracks down. Row i's
        // top is (count - i - 1) × (row height + margin3), so with 3 rows track 2 sits at 0 and
        // track 0 at twice the row step.
        while (numberOfvisibleLines < trackCount) {

            mTopPositions.append(
                    numberOfvisibleLines,
                    (trackCount - (numberOfvisibleLines + 1)) * heightViewYPos
            );
            numberOfvisibleLines++;
        }
        LOG.i(TAG, "createTrackLine mTopPositions:" + mTopPositions);
        LOG.i(TAG, "createTrackLine trackSize:" + mTrackLines.size() + " getChildCount:" + getChildCount() + "/" + this.hashCode());

        // The cast assumes every child of this layout is a SoundTrackLine.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            SoundTrackLine lineView = (SoundTrackLine) getChildAt(i);
            LOG.i(TAG, "[" + i + "] trackIndex:" + lineView.getTrackIndex());
        }

    }

    /**
     * Counts distinct track indices; updateItems then assumes these run 0..n-1 without gaps.
     */
    private int getTrackSize(ArrayList<SoundItem> items) {
        int itemSize = items.size();
        ArrayList<Integer> trackIndex = new ArrayList<>();
        for (int i = 0; i < itemSize; i++) {
            SoundItem item = items.get(i);
            int track = item.getTrackIndex();
            if (!trackIndex.contains(track)) {
                trackIndex.add(track);
            }
        }
        return trackIndex.size();
    }

    /**
     * Replaces all content with copies of the given items, so later edits here do not change the
     * caller's objects. The result tells whether the row count changed; it is worked out before
     * removeItems clears the rows.
     */
    public boolean updateItems(ArrayList<SoundItem> items) {
        int newTrackSize = getTrackSize(items);
        boolean isTrackNumChanged = newTrackSize != mTrackLines.size();
        LOG.i(TAG, "addNow newTrackSize:" + newTrackSize + " mTrackLinesSize:" + mTrackLines.size());
        removeItems();

        for (int i = 0; i < newTrackSize; i++) {
            createTrackLine(i);
            mItems.add(i, new ArrayList<SoundItem>());
        }

        // Items are appended in input order, so each track's items must already be sorted by
        // offset for the margin maths in updateViews to be right.
        for (int i = 0; i < items.size(); i++) {
            SoundItem item = items.get(i).copy();
            int trackIndex = item.getTrackIndex();
            mItems.get(trackIndex).add(item);
            SoundChipView soundView = new SoundChipView(getContext());
            soundView.setExpand(isExpand);
            soundView.setText(item.title);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = item.getWidth();
            soundView.setLayoutParams(params);
            mTrackLines.get(trackIndex).addView(soundView);
            mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
        }

        updateViews();
        invalidate();
        return isTrackNumChanged;
    }

    /**
     * Puts an item on a track in three steps: trim its end against the next later item, make room
     * by inserting a fresh track if it still overlaps something, or create missing tracks up to
     * trackIndex, then insert it in offset order.
     */
    public void setItem(int trackIndex, SoundItem item) {
        LOG.i(TAG, "setItem trackIndex:" + trackIndex);

        int trackSize = mTrackLines.size();
        // An existing track is checked for overlaps; an index at or past the track count takes the
        // else branch, which creates tracks.
        if (trackIndex < trackSize) {
            final ArrayList<SoundItem> soundItems = mItems.get(trackIndex);
            for (int i = 0; i < soundItems.size(); i++) {
                SoundItem sItem = soundItems.get(i);
                if (sItem.getPlayOffset() > item.getPlayOffset()) {
                    int playDuration = sItem.getPlayOffset() - item.getPlayOffset();
                    if (playDuration < item.getPlayDuration()) {
                        item.setPlayEndTime(item.getPlayStartTime() + playDuration);
                    }
                    break;
                }
            }

            LOG.e(TAG, "createTrackLine case 2 - trackSize: " + trackSize + " trackIndex:" + trackIndex);
            //현재 아이템-추가할 아이템 위치값 확인
            int childCount = mItems.get(trackIndex).size();
            int startOffset = item.getPlayOffset();
            // Uses the end after the trim above, so a clip already shortened to fit before the
            // next item is no longer treated as overlapping it.
            int endOffset = item.getPlayDuration() + startOffset;
            boolean checkCurrentItemPlace = false;
            for (int c = 0; c < childCount; c++) {
                LOG.e(TAG, "createTrackLine case 2 - childCount: " + childCount + " c:" + c);
                SoundItem currentItem = mItems.get(trackIndex).get(c);
                int currentOffset = currentItem.getPlayOffset();
                int currentEndOffset = currentItem.getPlayDuration() + currentOffset;

                // Half-open test: an item that only touches an existing item, ending at its start
                // or starting at its end, is not treated as overlapping.
                if (startOffset < currentEndOffset && endOffset > currentOffset) {
                    LOG.e(TAG, "createTrackLine case 2 - 기존 아이템과 위치가 겹침 - 새로운 트랙 생성 필요");

                    int trackLayoutSize = mTrackLines.size();
                    // Moves this track and every one above it up by one index. The value is set,
                    // not incremented, so repeating this for several overlapping items gives the
                    // same result.
                    for (int i = trackIndex; i < trackLayoutSize; i++) {
                        SoundTrackLine soundTrackLine = mTrackLines.get(i);
                        soundTrackLine.setTrackIndex(i + 1);

                        int soundItemSize = mItems.get(i).size();
                        for (int p = 0; p < soundItemSize; p++) {
                            mItems.get(i).get(p).setTrackIndex(i + 1);
                            LOG.e(TAG, "createTrackLine case 2 기존 트랙라인[" + i + "] 트랙아이템[" + p + "] 트랙인덱스:" + mItems.get(i).get(p).getTrackIndex());
                        }
                    }

                    checkCurrentItemPlace = true;
                }
            }
            if (checkCurrentItemPlace) {
                // The new row and its empty list take index trackIndex, so the item goes on a
                // fresh track and the old occupants now sit at trackIndex + 1.
                createTrackLine(trackIndex);
                mItems.add(trackIndex, new ArrayList<SoundItem>());
            }

        } else {
            LOG.d(TAG, "createTrackLine case 1 - trackSize: " + trackSize + " trackIndex:" + trackIndex);
            // Creates every missing track from the current count through trackIndex, so a request
            // for track 4 with 2 tracks creates tracks 2, 3 and 4.
            for (int i = 0; i <= trackIndex; i++) {
                if (i >= trackSize) {
                    createTrackLine(i);
                    mItems.add(i, new ArrayList<SoundItem>());
                }
            }
        }

        //아이템값 보정
        ArrayList<SoundItem> list = mItems.get(trackIndex);
        boolean findIndex = false;
        int addedPosition = 0;

        for (int i = 0; i < list.size(); i++) {
            SoundItem sItem = list.get(i);
            if (sItem.getPlayOffset() > item.getPlayOffset()) {
                findIndex = true;
                addedPosition = i;
                int playDuration = sItem.getPlayOffset() - item.getPlayOffset();
                if (playDuration < item.getPlayDuration()) {
                    item.setPlayEndTime(item.getPlayStartTime() + playDuration);
                }
                break;
            }
        }

        if (findIndex) {
            list.add(addedPosition, item);
            SoundChipView soundView = new SoundChipView(getContext());
            soundView.setExpand(isExpand);
            soundView.setText(item.title);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = item.getWidth();
            soundView.setLayoutParams(params);
            LOG.i(TAG, "setItem createTrackLine addView addedPosition:" + addedPosition);

            mTrackLines.get(trackIndex).addView(soundView, addedPosition);
            mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);

        } else {
            addedPosition = list.size();
            list.add(item);

            SoundChipView soundView = new SoundChipView(getContext());
            soundView.setExpand(isExpand);
            soundView.setText(item.title);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = item.getWidth();
            soundView.setLayoutParams(params);

            LOG.i(TAG, "setItem createTrackLine addView addedPosition:" + addedPosition);
            mTrackLines.get(trackIndex).addView(soundView, addedPosition);
            mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
        }

        updateViews();
        debug();
    }

    /**
     * Lays out every chip from item data. Width comes from item.getWidth(), and leftMargin is the
     * item's pixel offset minus the previous chip's right edge, plus mPlayOffset for the first
     * chip only. For example, with a previous right edge of 200 px and this offset at 300 px, the
     * margin is 100. It also renumbers rows and items to their list positions and refreshes
     * mTopPositions.
     */
    public void updateViews() {
        int numberOfvisibleLines = 0;
        int heightViewYPos = (isExpand ? height30 : height10) + margin3;
        int trackSize = mItems.size();

        while (numberOfvisibleLines < trackSize) {
            // An exception in one row is printed and skipped, so the other rows are still laid
            // out.
            try {
                SoundTrackLine trackLine = mTrackLines.get(numberOfvisibleLines);
                if (trackLine != null) {

                    mTopPositions.append(
                            numberOfvisibleLines,
                            (trackSize - (numberOfvisibleLines + 1)) * heightViewYPos
                    );

                    int childCount = trackLine.getChildCount();
                    for (int c = 0; c < childCount; c++) {
                        SoundChipView chipView = (SoundChipView) mTrackLines.get(numberOfvisibleLines).getChildAt(c);
                        LayoutParams layoutParams = (LayoutParams) chipView.getLayoutParams();
                        SoundItem tItem = getItem(numberOfvisibleLines, c);
                        int width = tItem.getWidth();
                        layoutParams.width = width;

                        int offset = tItem.getPlayOffset();
                        int space = Math.round(offset / EditorActivity.PIXEL_MILLISECONDS);
                        // Finds the item's list index again; getBeforeOffset needs it to find the
                        // neighbour to the left.
                        int pos = mItems.get(numberOfvisibleLines).indexOf(tItem);
                        int beforeOffset = getBeforeOffset(numberOfvisibleLines, pos);
                        layoutParams.leftMargin = ((c == 0 ? mPlayOffset : 0) + space) - beforeOffset;

                        chipView.setLayoutParams(layoutParams);

                        // Renumbering happens inside the chip loop, so only rows with at least one
                        // chip are renumbered.
                        trackLine.setTrackIndex(numberOfvisibleLines);
                        tItem.setTrackIndex(numberOfvisibleLines);
                    }
                    if (numberOfvisibleLines > 0) {
                        LayoutParams layoutParams = (LayoutParams) trackLine.getLayoutParams();
                        layoutParams.bottomMargin = margin3;

                        trackLine.setLayoutParams(layoutParams);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            numberOfvisibleLines++;
        }
        updateMarginBottom(visibleBottomView);
    }

    /**
     * Horizontal shift in pixels added to each track's first chip; the later chips follow because
     * their margins are relative.
     */
    private int mPlayOffset;

    /**
     * Updates only the first chip of each row and leaves the relative margins of the rest alone.
     * It assumes child 0 matches item 0, which holds because chips are added at the same index as
     * items.
     */
    public void setPlayOffset(int offset) {
        mPlayOffset = offset;

        int trackSize = mItems.size();

        for (int c = 0; c < trackSize; c++) {
            if (mTrackLines.get(c) != null && mTrackLines.get(c).getChildCount() > 0) {
                View firstChild = mTrackLines.get(c).getChildAt(0);
                SoundItem item = mItems.get(c).get(0);
                int space = Math.round(item.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
                LayoutParams layoutParams = (LayoutParams) firstChild.getLayoutParams();
                layoutParams.leftMargin = space + offset;
                firstChild.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Removes the first item equal to the argument. If its track is left empty, the row is removed
     * entirely and every higher track drops one index, and updateViews then renumbers them.
     */
    public void removeItem(SoundItem item) {
        LOG.i(TAG, "removeItem");
        if (item != null) {
            int trackSize = mItems.size();
            search:
            for (int t = 0; t < trackSize; t++) {
                int childCount = mItems.get(t).size();
                for (int c = 0; c < childCount; c++) {
                    if (mItems.get(t).get(c).equals(item)) {
                        // View and list removals use the same index, which keeps chips and items
                        // aligned.
                        mTrackLines.get(t).removeViewAt(c);
                        mItems.get(t).remove(c);

                        if (mTrackLines.get(t).getChildCount() == 0) {
                            mItems.remove(t);
                            SoundTrackLine soundTrackLine = mTrackLines.remove(t);
                            removeView(soundTrackLine);
                        }
                        // The labelled break leaves both loops after the first match, before the
                        // shortened lists are read again.
                        break search;
                    }
                }
            }

            updateViews();
        }
    }

    /**
     * Empties both lists and removes all rows; with no tracks left, updateViews only reapplies the
     * bottom-margin setting.
     */
    public void removeItems() {
        int trackSize = mItems.size();
        for (int c = 0; c < trackSize; c++) {
            if (mTrackLines.get(c) != null) {
                mItems.get(c).clear();
                mTrackLines.get(c).removeAllViews();
            }
        }
        mItems.clear();
        mTrackLines.clear();
        removeAllViews();
        updateViews();
    }


    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener listener) {
        mOnTrackClickListener = listener;
    }

    //드롭가능한 위치인지 여부 확인
    private boolean canDropCurrentPosition(int layerIndex, SoundItem draggingItem, int tempStartOffset, int tempEndOffset) {

        LOG.i(TAG, "canDropCurrentPosition:" + layerIndex + " newOffset:" + tempStartOffset + " newDuration:" + tempEndOffset);

        boolean canDrop = true;
        ArrayList<SoundItem> list = mItems.get(layerIndex);
        if (list != null) {
            for (SoundItem item : list) {
                int sItemOffset = item.getPlayOffset();
                int sItemEndOffset = sItemOffset + item.getPlayDuration();

                if (draggingItem != item) {
                    LOG.i(TAG, "canDropCurrentPosition:" + layerIndex + " offset:" + sItemOffset + " duration:" + sItemEndOffset);

                } else {
                    LOG.e(TAG, "canDropCurrentPosition:" + layerIndex + " offset:" + sItemOffset + " duration:" + sItemEndOffset);
                }

                if (draggingItem != item) {

                    if (sItemOffset < tempEndOffset && tempStartOffset < sItemEndOffset) {
                        canDrop = false;
                        break;

                    }

                } else {
                    if (sItemOffset == tempStartOffset && sItemEndOffset == tempEndOffset) {
                        canDrop = false;
                        break;
                    }
                }

            }
        }

        return canDrop;
    }


    private Rect mDraggingRect;
    private Rect mDrawableRect;
    private BitmapDrawable mDraggingDrawable;
    /**
     * Count how many frames in a row a snap has held; a value of 1 marks the first frame and
     * triggers the vibration.
     */
    private int mMagnetLeft = 0;
    private int mMagnetRight = 0;
    private int mMagnetPlayLineLeft = 0;
    private int mMagnetPlayLineRight = 0;
    /**
     * Total pixel displacement of the ghost: finger movement plus the corrections made by
     * snapping. endDrag turns it into milliseconds.
     */
    private int mDraggingDeltaX;
    private boolean isColorFilterEnabled = false;
    /**
     * Turns the ghost grey, using the standard luma weights on each colour channel, when its drop
     * spot would overlap another clip.
     */
    private ColorMatrixColorFilter mGrayScaleFilter = new ColorMatrixColorFilter(new float[]{
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0
    });

    /**
     * Draws the ghost after the children so it appears above every row.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDragging) {
            if (mDraggingDrawable != null) {
                mDraggingDrawable.setColorFilter(isColorFilterEnabled ? mGrayScaleFilter : null);
                mDraggingDrawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Track index mapped to computed row top; the dragging code matches ghost tops against these
     * values to find the target track.
     */
    private final SparseIntArray mTopPositions = new SparseIntArray();

    /**
     * Limits the handle trim for the touched chip. The earliest start is max(0, offset − start
     * time), clamped to the previous item's end, and the latest end is offset − start +
     * maxDuration, clamped to the next item's offset. For example, offset 5000, start 2000 and max
     * 10000 give 3000 to 13000; with the previous item ending at 4000 and the next starting at
     * 9000, the range becomes 4000 to 9000.
     */
    @Override
    public void startEditMode(int trackIndex, View v, boolean inDragging) {

        int c = mTrackLines.get(trackIndex).indexOfChild(v);
        int offset = mItems.get(trackIndex).get(c).getPlayOffset();
        int offsetEnd = mItems.get(trackIndex).get(c).getPlayEndOffset();
        int start = mItems.get(trackIndex).get(c).getPlayStartTime();
        int end = mItems.get(trackIndex).get(c).getPlayEndTime();
        int duration = mItems.get(trackIndex).get(c).getPlayDuration();
        int maxDuration = mItems.get(trackIndex).get(c).getPlayMaxDuration();

        int minimumTime = offset - start < 0 ? 0 : offset - start;
        int maximumTime = offset - start + maxDuration;
        if (c != 0) {
            SoundItem pre = mItems.get(trackIndex).get(c - 1);
            int preEndOffset = pre.getPlayOffset() + pre.getPlayDuration();
            minimumTime = preEndOffset > minimumTime ? preEndOffset : minimumTime;
        }
        if (mItems.get(trackIndex).size() > c + 1) {
            SoundItem next = mItems.get(trackIndex).get(c + 1);
            int nextOffset = next.getPlayOffset();
            maximumTime = maximumTime > nextOffset ? nextOffset : maximumTime;
        }

        // Turns the limits into pixels: how far the left edge may move left, and how far right of
        // the clip start the right edge may reach.
        int minimumLeft = Math.round((offset - minimumTime) / EditorActivity.PIXEL_MILLISECONDS);
        int maximumRight = Math.round((maximumTime - offset) / EditorActivity.PIXEL_MILLISECONDS);

        ((SoundChipView) v).setMinimumLeft(minimumLeft);
        ((SoundChipView) v).setMaximumRight(maximumRight);

        // Only one row may be in edit mode at a time.
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            if (i != trackIndex) {
                mTrackLines.get(i).setEditMode(false);
            }
        }

        LOG.i(TAG, "startEditMode trackIndex:" + trackIndex + " hash:" + mItems.get(trackIndex).get(c).hashCode());
        LOG.i(TAG, "startEditMode offset:" + offset);
        LOG.i(TAG, "startEditMode offsetEnd:" + offsetEnd);
        LOG.i(TAG, "startEditMode start:" + start);
        LOG.i(TAG, "startEditMode end:" + end);
        LOG.i(TAG, "startEditMode duration:" + duration);
        LOG.i(TAG, "startEditMode maxDuration:" + maxDuration);
        LOG.i(TAG, "startEditMode minimumTime:" + minimumTime + "(" + minimumLeft + ")");
        LOG.i(TAG, "startEditMode maximumTime:" + maximumTime + "(" + maximumRight + ")");

        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_SOUND, trackIndex, mItems.get(trackIndex).get(c), inDragging);
        }
        // Stops ancestors such as the scroll view from taking the touch stream while a handle is
        // dragged.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void endEditMode(int trackIndex, View v) {

        SoundChipView soundChipView = ((SoundChipView) v);
        // Changes the item only if the chip reports a handle touch; the touch block is released
        // either way.
        if (soundChipView.isTouched()) {
            int c = mTrackLines.get(trackIndex).indexOfChild(v);
            SoundItem item = mItems.get(trackIndex).get(c);
            int offset = item.getPlayOffset();
            int duration = item.getPlayDuration();
            int start = item.getPlayStartTime();
            int end = item.getPlayEndTime();
            int maxDuration = item.getPlayMaxDuration();
            int width = soundChipView.getCurrentWidth();
            boolean touchedLeft = soundChipView.isTouchedLeft();
            boolean touchedRight = soundChipView.isTouchedRight();


            // Turns the chip's final pixel width back into a duration in milliseconds.
            int newDuration = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);
            if (touchedRight) {
                LOG.i(TAG, "endEditMode [RIGHT] offset:" + offset + " beforeDuration:" + duration + " AfterDuration:" + newDuration + " currentWidth:" + width);
                // Right handle: the start stays fixed and the length is at least
                // MINIMUM_ADD_DURATION, so the end time becomes start + newDuration.
                newDuration = newDuration < MINIMUM_ADD_DURATION ? MINIMUM_ADD_DURATION : newDuration;
                item.setPlayEndTime(start + newDuration);
            } else if (touchedLeft) {
                // Left handle: the clip's end on the timeline stays fixed. The length is capped at
                // maxDuration, and the offset and source start both move by the change. For
                // example, offset 5000, duration 4000, start 2000 and a new length of 5000 give
                // offset 4000 and start 1000.
                int end1 = offset + duration;
                int maxTime = newDuration > maxDuration ? maxDuration : newDuration;
                int newOffset = end1 - maxTime;
                // Offsets of 1 or less, negatives included, are set to 0.
                newOffset = newOffset > 1 ? newOffset : 0;
                item.setPlayOffset(newOffset);
                item.setPlayStartTime(start + (duration - maxTime));
                LOG.v(TAG, "endEditMode [LEFT] offset:" + offset + " newOffset:" + newOffset + " duration:" + duration + " newDuration:" + maxTime);
            }

            updateViews();

            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackHandleDragged(TrackLayouts.TRACK_TYPE_SOUND);
            }
        }
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Ends editing for every row except trackIndex, then reports a click with no item, which marks
     * a deselection.
     */
    @Override
    public void endEditMode(int trackIndex) {
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            if (i != trackIndex && mTrackLines.get(i) != null) {
                mTrackLines.get(i).setEditMode(false);
            }
        }

        if (mOnTrackClickListener != null) {
            LOG.d(TAG, "endEditMode trackIndex:" + trackIndex);
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_SOUND, trackIndex, null, false);
        }
        requestDisallowInterceptTouchEvent(false);

    }

    /**
     * Snapshots the chip into a half-transparent bitmap ghost. Its top comes from mTopPositions,
     * because the chip's own top is relative to its row. The chip is made INVISIBLE rather than
     * GONE so that its neighbours keep their places.
     */
    @Override
    public void startDrag(int trackIndex, View v) {
        isDragging = true;
        mDraggingDeltaX = 0;
        int top = mTopPositions.get(trackIndex);
        int left = v.getLeft();
        int width = v.getWidth();

        int height = v.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        mDraggingDrawable = new BitmapDrawable(getResources(), bitmap);
        mDraggingDrawable.setAlpha(125);
        // mDraggingRect follows the finger on both axes, while mDrawableRect is where the ghost is
        // drawn: it moves horizontally but snaps vertically to a row top.
        mDraggingRect = new Rect(left, top, left + width, top + height);
        mDrawableRect = new Rect(mDraggingRect);
        mDraggingDrawable.setBounds(mDrawableRect);
        LOG.i(TAG, "startDrag:" + mDraggingRect.toShortString());

        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            if (i != trackIndex && mTrackLines.get(i) != null) {
                mTrackLines.get(i).setEditMode(false);
            }
        }
        v.setVisibility(View.INVISIBLE);
        invalidate();
        requestDisallowInterceptTouchEvent(true);

        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackDragStart(TrackLayouts.TRACK_TYPE_SOUND);
        }

    }

    /**
     * Moves the ghost, snaps it to a row, then snaps it horizontally to a neighbour edge or the
     * play line, and greys it out if it would overlap a clip.
     */
    @Override
    public void dragging(int trackIndex, View v, int dx, int dy) {
        mDraggingDeltaX += dx;
        int magnet = 0;
        mDraggingRect.offset(dx, dy);
        mDrawableRect.offset(dx, 0);
        // Clears the snap tag first, so a frame that does not snap leaves the chip marked as free.
        v.setTag(magnet);

        Rect rect = new Rect();

        // Goes from the highest track down and takes the first row whose hit rect meets the finger
        // rect as the target row.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mTrackLines.get(i) != null) {
                mTrackLines.get(i).getHitRect(rect);
                if (rect.intersect(mDraggingRect)) {
                    mDrawableRect.top = mTopPositions.get(i);
                    mDrawableRect.bottom = mDrawableRect.top + v.getHeight();
                    break;
                }
            }
        }

        int offsetLeft = 0;
        int offsetRight = 0;
        int playPixelX = getWidth() / 2;
        // Gets the target track back from the snapped top; the keys in mTopPositions are track
        // indices starting at 0.
        int trackPos = mTopPositions.indexOfValue(mDrawableRect.top);
        boolean isIntersects = false;
        isColorFilterEnabled = false;

        int childCount = mTrackLines.get(trackPos).getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mTrackLines.get(trackPos).getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || child == v) {
                continue;
            }
            child.getHitRect(rect);
            // Child hit rects are relative to their row, so they are moved to the row's top to be
            // compared in this view's coordinates.
            rect.offsetTo(rect.left, mTopPositions.get(trackPos));

            Rect[] magnetRects = getMagnetRect(rect);

            // The ghost's right edge lies within 5 px of a neighbour's left edge. For example, a
            // neighbour at 200 and a ghost right edge at 203 lie in the zone 195-205, so the ghost
            // moves −3 to end at 200 and the delta is corrected by −3.
            if (magnetRects[0].left < mDrawableRect.right && magnetRects[0].right > mDrawableRect.right) {
                mMagnetRight = 0;
                mMagnetLeft++;
                isIntersects = true;

                int drawableRectWidth = mDrawableRect.width();
                offsetLeft = rect.left - mDrawableRect.right;
                mDraggingDeltaX += offsetLeft;

                mDrawableRect.right = rect.left;
                mDrawableRect.left = rect.left - drawableRectWidth;

                magnet = MAGNET_LEFT;
                v.setTag(magnet);

                break;
            } else if (magnetRects[1].left < mDrawableRect.left && magnetRects[1].right > mDrawableRect.left) {
                mMagnetLeft = 0;
                mMagnetRight++;
                isIntersects = true;

                int drawableRectWidth = mDrawableRect.width();
                offsetRight = rect.right - mDrawableRect.left;
                mDraggingDeltaX += offsetRight;

                mDrawableRect.left = rect.right;
                mDrawableRect.right = rect.right + drawableRectWidth;

                magnet = MAGNET_RIGHT;
                v.setTag(magnet);

                break;
            }
        }

        // The play line is the horizontal centre of this view; either ghost edge within 5 px of it
        // is snapped onto it.
        Rect magnetPlayLineRect = getMagnetPlayLineRect(playPixelX);
        if (magnetPlayLineRect.left < mDrawableRect.right && magnetPlayLineRect.right > mDrawableRect.right) {
            mMagnetPlayLineRight = 0;
            mMagnetPlayLineLeft++;
            isIntersects = true;

            int drawableRectWidth = mDrawableRect.width();
            offsetLeft = playPixelX - mDrawableRect.right;
            mDraggingDeltaX += offsetLeft;

            mDrawableRect.right = playPixelX;
            mDrawableRect.left = playPixelX - drawableRectWidth;
        } else if (magnetPlayLineRect.left < mDrawableRect.left && magnetPlayLineRect.right > mDrawableRect.left) {
            mMagnetPlayLineLeft = 0;
            mMagnetPlayLineRight++;
            isIntersects = true;

            int drawableRectWidth = mDrawableRect.width();
            offsetRight = playPixelX - mDrawableRect.left;
            mDraggingDeltaX += offsetRight;

            mDrawableRect.left = playPixelX;
            mDrawableRect.right = playPixelX + drawableRectWidth;
        }

        if (isIntersects) {
            // Vibrates only on the first frame of a snap, not on every frame it is held.
            if (mMagnetLeft == 1 || mMagnetRight == 1 || mMagnetPlayLineLeft == 1 || mMagnetPlayLineRight == 1) {
                Utils.vibrator(getContext(), MAGNET_VIBRATOR_DELAY);
            }
        } else {
            mMagnetLeft = 0;
            mMagnetRight = 0;
            mMagnetPlayLineLeft = 0;
            mMagnetPlayLineRight = 0;
        }


        // Greys the ghost if it still overlaps any other visible chip in the target row, or if it
        // has moved past the left edge.
        for (int i = 0; i < childCount; i++) {
            View child = mTrackLines.get(trackPos).getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || child == v) {
                continue;
            }
            child.getHitRect(rect);
            rect.offsetTo(rect.left, mTopPositions.get(trackPos));
            if ((rect.left < mDrawableRect.right && mDrawableRect.left < rect.right) || mDrawableRect.left < 0) {
                isColorFilterEnabled = true;
                break;
            }

        }

        mDraggingDrawable.setBounds(mDrawableRect);

        invalidate();
    }

    /**
     * Returns two zones 2 × MAGNET_STRENGTH wide, centred on the rect's left edge and on its right
     * edge.
     */
    private Rect[] getMagnetRect(Rect rect) {
        Rect[] rects = new Rect[2];
        rects[0] = new Rect();
        rects[0].set(rect.left - MAGNET_STRENGTH, rect.top, rect.left + MAGNET_STRENGTH, rect.bottom);
        rects[1] = new Rect();
        rects[1].set(rect.right - MAGNET_STRENGTH, rect.top, rect.right + MAGNET_STRENGTH, rect.bottom);
        return rects;
    }

    /**
     * Only the left and right of this rect are read, so its zero height has no effect.
     */
    private Rect getMagnetPlayLineRect(int playPixelX) {
        Rect rect = new Rect();
        rect.set(playPixelX - MAGNET_STRENGTH, 0, playPixelX + MAGNET_STRENGTH, 0);
        return rect;
    }


    /**
     * Turns the ghost's position into a new offset and track. If valid, it moves the item, sorts
     * every track, rebuilds all chips and removes empty rows.
     */
    @Override
    public void endDrag(int trackIndex, View v) {
        mMagnetLeft = 0;
        mMagnetRight = 0;
        isColorFilterEnabled = false;

        // If the snapped top matches no row top, the method returns before any item is changed.
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
        if (movedTrackIndex == -1) {
            return;
        }

        int c = mTrackLines.get(trackIndex).indexOfChild(v);
        SoundItem item = mItems.get(trackIndex).get(c);
        int originOffset = item.getPlayOffset();

        // Assumes the parent is a SoundTrackLayout; its value is added directly to the millisecond
        // offset.
        int diffPosition = ((SoundTrackLayout) getParent()).getDiffPosition();

        int magnet = v.getTag() != null ? (int) v.getTag() : 0;

        LOG.i(TAG, "Item offset:" + originOffset + " duration:" + item.getPlayOffset() + " magnet:" + magnet + " trackIndex:" + trackIndex);

        int newOffset = 0;
        int endOffset = 0;
        int originEndOffset = originOffset + item.getPlayDuration();

        if (magnet == MAGNET_LEFT || magnet == MAGNET_RIGHT) {

            // Pixel shift to milliseconds. For example, at 10 ms per pixel a 30 px shift adds 300
            // ms to the original offset.
            newOffset = originOffset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diffPosition;
            int childCount = mTrackLines.get(movedTrackIndex).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mTrackLines.get(movedTrackIndex).getChildAt(i);
                Rect underChipRect = new Rect();
                if (child != v) {
                    child.getHitRect(underChipRect);
                    // When snapped, the exact touching neighbour sets the offset from its own
                    // millisecond values, so pixel rounding cannot leave a gap or an overlap.
                    if (underChipRect.left == mDrawableRect.right || underChipRect.right == mDrawableRect.left) {
                        LOG.i(TAG, "underItem underChipRect:" + underChipRect.toShortString() + " mDrawableRect:" + mDrawableRect.toShortString());
                        // Chip index i doubles as the item index in the target track, because the
                        // two lists stay aligned.
                        SoundItem underItem = mItems.get(movedTrackIndex).get(i);
                        if (underChipRect.left == mDrawableRect.right) {//left
                            newOffset = underItem.getPlayOffset() - item.getPlayDuration();
                            endOffset = newOffset + item.getPlayDuration();
                        } else {//right
                            newOffset = underItem.getPlayOffset() + underItem.getPlayDuration();
                            endOffset = newOffset + item.getPlayDuration();
                        }
                        break;
                    }
                } else {
                    newOffset = originOffset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diffPosition;
                    endOffset = newOffset + item.getPlayDuration();
                }
            }

        } else {
            newOffset = originOffset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diffPosition;
            endOffset = newOffset + item.getPlayDuration();
        }

        // Clamps to the timeline start, then recomputes the end from the clamped start.
        newOffset = newOffset < 0 ? 0 : newOffset;

        endOffset = newOffset + item.getPlayDuration();
        boolean canDropped = canDropCurrentPosition(movedTrackIndex, item, newOffset, endOffset);

        LOG.i(TAG, "endDrag movedTrackIndex:" + movedTrackIndex + " newOffset:" + newOffset + "(" + originOffset + ") ~ " + endOffset + "(" + originEndOffset +
                ") canDropped:" + canDropped + " mDraggingDeltaX:" + mDraggingDeltaX + " dragChip:" + mDrawableRect.toShortString());

        if (canDropped) {
            item.setPlayOffset(newOffset);

            if (trackIndex != movedTrackIndex) {
                mItems.get(trackIndex).remove(item);
                mItems.get(movedTrackIndex).add(item);
                item.setTrackIndex(movedTrackIndex);
            }

            int size = mItems.size();
            for (int i = 0; i < size; i++) {
                // Sorts by offset so that list order matches time order again, as the margin maths
                // in updateViews requires.
                Collections.sort(mItems.get(i), new Comparator<SoundItem>() {
                    @Override
                    public int compare(SoundItem lhs, SoundItem rhs) {
                        if (lhs.getPlayOffset() > rhs.getPlayOffset()) {
                            return 1;
                        } else if (lhs.getPlayOffset() < rhs.getPlayOffset()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                // Every row's chips are rebuilt from the sorted lists, so the chip v passed in is
                // no longer in any row.
                mTrackLines.get(i).removeAllViews();
                for (SoundItem soundItem : mItems.get(i)) {
                    SoundChipView soundView = new SoundChipView(getContext());
                    soundView.setExpand(isExpand);
                    soundView.setText(soundItem.title);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.width = soundItem.getWidth();
                    soundView.setLayoutParams(params);
                    mTrackLines.get(i).addView(soundView);
                }
            }

            Iterator<SoundTrackLine> iterator = mTrackLines.iterator();
            while (iterator.hasNext()) {

                SoundTrackLine trackLine = iterator.next();
                // The index is read before iterator.remove, so the mItems entry removed is the one
                // for this row.
                int lineIndex = mTrackLines.indexOf(trackLine);

                if (trackLine.getChildCount() == 0) {
                    mItems.remove(lineIndex);
                    iterator.remove();
                    removeView(trackLine);
                }
            }

            updateViews();

            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackMoved(TrackLayouts.TRACK_TYPE_SOUND);
            }
        }
        v.setVisibility(View.VISIBLE);
        isDragging = false;
        requestDisallowInterceptTouchEvent(false);
        invalidate();
    }


    private boolean isExpand = true;
    private boolean visibleBottomView = false;

    /**
     * Switches every row between the 30 and 10 row heights, recomputes the row tops for the new
     * step, and passes the flag to rows and chips.
     */
    public void setExpand(boolean value) {
        isExpand = value;
        int trackHeight = isExpand ? height30 : height10;
        int heightViewYPos = trackHeight + margin3;

        LOG.i(TAG, "setExpand height:" + trackHeight);
        int trackSize = mItems.size();
        for (int i = 0; i < trackSize; i++) {
            if (mTrackLines.get(i) != null) {
                LayoutParams layoutParams = (LayoutParams) mTrackLines.get(i).getLayoutParams();
                layoutParams.height = trackHeight;
                if (i > 0) {
                    layoutParams.bottomMargin = margin3;
                }

                mTrackLines.get(i).setExpand(isExpand);
                mTrackLines.get(i).setLayoutParams(layoutParams);

                mTopPositions.append(
                        i,
                        (trackSize - (i + 1)) * heightViewYPos
                );

                int childCount = mTrackLines.get(i).getChildCount();
                for (int childIndex = 0; childIndex < childCount; childIndex++) {
                    SoundChipView subItem = (SoundChipView) mTrackLines.get(i).getChildAt(childIndex);
                    subItem.setExpand(isExpand);
                }

            }
        }

        updateMarginBottom(visibleBottomView);
    }

    /**
     * Returns the top of the visible part of the item's row; a positive value means that many
     * pixels of the row are hidden above.
     */
    public int getTrackLineOffsetY(SoundItem item) {
        if (mItems != null) {
            SoundTrackLine soundTrackLine = mTrackLines.get(item.getTrackIndex());
            Rect localVisibleRect = new Rect();
            soundTrackLine.getLocalVisibleRect(localVisibleRect);
            return localVisibleRect.top;
        }
        return 0;
    }

    /**
     * Scrolls the given view so the item's row is fully shown: scroll up when the top is clipped,
     * down when the bottom is, or by a computed amount when the row is not visible at all.
     */
    public void updateScrollPosition(SoundItem item, MaxHeightScrollView scrollView) {
        if (mItems != null) {
            SoundTrackLine soundTrackLine = mTrackLines.get(item.getTrackIndex());
            Rect localVisibleRect = new Rect();
            boolean localVisible = soundTrackLine.getLocalVisibleRect(localVisibleRect);
            Rect globalVisibleRect = new Rect();
            boolean globalVisible = soundTrackLine.getGlobalVisibleRect(globalVisibleRect);

            // Visible share of the row as a whole percentage; anything under 100 means it is
            // partly clipped.
            int percent = (int) ((globalVisibleRect.width() * globalVisibleRect.height() * 100.0) / (soundTrackLine.getWidth() * soundTrackLine.getHeight()));
            LOG.i(TAG, "updateScrollPosition scrollView height:" + scrollView.getHeight());
            LOG.i(TAG, "updateScrollPosition global:" + globalVisible + " local:" + localVisible);
            LOG.i(TAG, "updateScrollPosition -------------------------------");

            if (localVisible == false) {
                int scrollByY = localVisibleRect.bottom - scrollView.getHeight();
                LOG.i(TAG, "updateScrollPosition 화면에서 안보임 - scrollBy:" + scrollByY);
                scrollView.scrollBy(0, scrollByY);

            } else {
                if (percent < 100) {
                    if (localVisibleRect.top > 0) {
                        // Scrolling by minus the hidden top reveals the clipped top rows of
                        // pixels; for example, a top of 12 gives scrollBy(0, -12).
                        int scrollByY = -localVisibleRect.top;
                        LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + scrollByY);
                        scrollView.scrollBy(0, scrollByY);

                    } else {
                        // The bottom is clipped, so scroll down by the row height minus the
                        // visible bottom.
                        int scrollByY = soundTrackLine.getHeight() - localVisibleRect.bottom;
                        LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + scrollByY);
                        scrollView.scrollBy(0, scrollByY);
                    }

                }
            }
        }
    }
}
