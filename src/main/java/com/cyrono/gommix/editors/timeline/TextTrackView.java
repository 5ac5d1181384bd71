/*
 * Shows text clips on two horizontal timeline tracks, converting each clip's play offset and
 * duration in milliseconds into chip widths and left margins via
 * EditorActivity.PIXEL_MILLISECONDS. For each track, mTextItems holds a list sorted by play
 * offset, and the track line's child chips sit at the same indexes, so every insert, remove or
 * reorder must change both together. The track lines report trim and drag gestures through
 * OnDraggingListener; the results are written back into the TextItem objects, then updateViews
 * recomputes the layout. While a chip is dragged, dispatchDraw paints a translucent snapshot that
 * snaps to the track under the finger and turns gray when it overlaps another chip.
 */
package com.cyrono.gommix.editors.timeline;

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
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.editors.timeline.text.TextChipView;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TextTrackView extends LinearLayout implements OnDraggingListener {
    private static final int MAX_TRACK = 2;
    private static final String TAG = "TextTrackView";

    /**
     * In milliseconds: the smallest gap before a following clip that allows a new clip to be
     * added, and the floor for a duration trimmed with the right handle.
     */
    public static final int MINIMUM_ADD_DURATION = 500;

    /**
     * Pixel shift added only to the left margin of each track's first chip, so the chips move
     * together with the playhead.
     */
    private int mPlayOffset;

    private TextTrackLine[] mTrackLines = new TextTrackLine[MAX_TRACK];
    /**
     * Keyed by track index 0 and 1, each list sorted by play offset and index-aligned with that
     * track line's child chips.
     */
    private SparseArray<ArrayList<TextItem>> mTextItems = new SparseArray<ArrayList<TextItem>>();
    private TrackLayouts.OnTrackClickListener mOnTrackClickListener;

    private int margin3 = 0;
    private int margin4 = 0;
    private int margin10 = 0;
    private int height30;
    private int height10;
    private boolean isDragging;
    /**
     * Horizontal pixels accumulated since startDrag, converted back to milliseconds in endDrag.
     */
    private int mDraggingDeltaX;
    private BitmapDrawable mDraggingDrawable;
    /**
     * mDraggingRect follows the finger on both axes; mDrawableRect follows only horizontally and
     * snaps its top to a track row, and is where the ghost is drawn.
     */
    private Rect mDraggingRect;
    private Rect mDrawableRect;
    private boolean isColorFilterEnabled = false;
    private ColorMatrixColorFilter mGrayScaleFilter;

    /**
     * Maps each track index to the y coordinate of its row inside this view, used to snap the drag
     * ghost vertically and to find which track it is over.
     */
    private final SparseIntArray mTopPositions = new SparseIntArray();

    private boolean isExpand = true;
    private boolean visibleBottomView = false;

    {
        // Every colour channel is set to the same weighted sum of red, green and blue, using the
        // usual luminance weights, and alpha is kept, so the ghost is drawn in grayscale.
        mGrayScaleFilter = new ColorMatrixColorFilter(new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0
        });
    }

    public TextTrackView(Context context) {
        this(context, null);
    }

    public TextTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextTrackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        height30 = Utils.getDimensionToPixel(getContext(), 30.f);
        height10 = Utils.getDimensionToPixel(getContext(), 10.f);
        margin3 = Utils.getDimensionToPixel(getContext(), 3.f);
        margin4 = Utils.getDimensionToPixel(getContext(), 4.f);
        margin10 = Utils.getDimensionToPixel(getContext(), 10.f);

        // Row pitch: one chip height plus the gap between rows.
        final int lineHeight = height30 + margin3;

        for (int i = 0; i < mTrackLines.length; ++i) {
            mTrackLines[i] = new TextTrackLine(getContext());
            mTrackLines[i].setOrientation(HORIZONTAL);
            mTrackLines[i].setVisibility(GONE);

            // Half-screen padding on both sides lets time zero and the clip end scroll to the
            // screen centre; setClipToPadding(false) keeps chips drawn inside the padding.
            mTrackLines[i].setPadding(EditorActivity.HALF_DISPLAY_WIDTH, 0,
                    EditorActivity.HALF_DISPLAY_WIDTH, 0);
            mTrackLines[i].setClipToPadding(false);
            mTrackLines[i].setClickable(true);
            mTrackLines[i].setOnDraggingListener(this);
            mTrackLines[i].setTrackIndex(i);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    height30);
            // Track 0 gets no margin here, because updateMarginBottom sets its bottom margin.
            if (i > 0) {
                params.bottomMargin = margin3;
            }
            // Each line is inserted at index 0, so track 1 ends up above track 0 and track 0 is
            // the bottom row.
            addView(mTrackLines[i], 0, params);

            mTextItems.put(i, new ArrayList<TextItem>());

            // Matches the reversed order: with MAX_TRACK 2, track 1 gets top 0 and track 0 gets
            // top equal to one lineHeight.
            final int top = ((MAX_TRACK - (i + 1)) * lineHeight);
            mTopPositions.append(i, top);
        }
    }

    public boolean isDragging() {
        // Also true while either track line has a chip in edit mode, so callers treat handle
        // trimming like a drag; it reads indexes 0 and 1 directly, which fits MAX_TRACK being 2.
        return isDragging || mTrackLines[0].isEditing() || mTrackLines[1].isEditing();
    }

    public void updateMarginBottom(boolean isVisibleBottomView) {
        visibleBottomView = isVisibleBottomView;

        LayoutParams params = (LayoutParams) mTrackLines[0].getLayoutParams();
        // The bottom row gets the smaller margin when a view sits below it or the tracks are
        // collapsed; otherwise it gets margin10.
        if (isVisibleBottomView || !isExpand) {
            params.bottomMargin = margin4;
        } else {
            params.bottomMargin = margin10;
        }
        mTrackLines[0].setLayoutParams(params);
    }

    /**
     * Tries the tracks in index order and returns the first that can take a clip starting at
     * offset, so track 0 is preferred; returns -1 when neither can.
     */
    public int canAddTextItem(int offset) {
        for (int i = 0; i < mTextItems.size(); ++i) {
            if (canAddTextItemInternal(i, offset)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Walks the sorted list and stops at the first item that contains offset or starts after it.
     * Example with one item at 1000 ms lasting 2000 ms: offset 3000 lies inside, since both ends
     * are inclusive, so false; offset 600 leaves 400 ms before the item, which is under 500, so
     * false; offset 3500 is past the last item, so true. An empty track always returns true.
     */
    private boolean canAddTextItemInternal(int trackIndex, int offset) {
        ArrayList<TextItem> textItems = mTextItems.get(trackIndex);
        for (int j = 0; j < textItems.size(); ++j) {
            TextItem textItem = textItems.get(j);
            int itemOffset = textItem.getPlayOffset();
            int itemDuration = textItem.getPlayDuration();
            if (offset >= itemOffset && offset <= (itemOffset + itemDuration)) {
                return false;
            } else if (offset < itemOffset) {
                int remain = itemOffset - offset;
                return remain >= MINIMUM_ADD_DURATION;
            } else {
                if ((textItems.size() - 1) == j) {
                    return true;
                }
            }
        }

        return true;
    }

    public TextItem getTextItem(int track, int position) {
        return mTextItems.get(track).get(position);
    }

    public ArrayList<TextItem> getTextItems() {
        ArrayList<TextItem> textItems = new ArrayList<TextItem>();
        for (int i = 0; i < mTextItems.size(); ++i) {
            textItems.addAll(mTextItems.get(i));
        }
        return textItems;
    }

    /**
     * Returns the pixel x where the previous item ends (its start in pixels plus its width), or 0
     * for the first item; updateViews subtracts this so that margins become gaps between chips.
     */
    private int getBeforeOffset(int track, int position) {
        int beforeOffset = 0;

        if (position > 0) {
            ArrayList<TextItem> textItems = mTextItems.get(track);
            TextItem textItem = textItems.get(position - 1);
            int leftMargin = Math.round(textItem.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
            beforeOffset = leftMargin + textItem.getWidth();
        }

        return beforeOffset;
    }

    public void updateTextItem(int track, TextItem textItem) {
        ArrayList<TextItem> textItems = mTextItems.get(track);
        // Relies on the chip at the same index as the item in the list, as setTextItem and endDrag
        // keep them.
        int position = textItems.indexOf(textItem);
        TextChipView textChipView = (TextChipView) mTrackLines[track].getChildAt(position);
        textChipView.setExpand(isExpand);
        textChipView.setText(textItem.getTitle());
        textChipView.invalidate();
    }

    /**
     * A null item clears edit mode on both tracks; otherwise only the first track whose list holds
     * the item enters edit mode, at that item's position.
     */
    public void setTextEditMode(TextItem textItem) {
        if (textItem != null) {
            for (int i = 0; i < MAX_TRACK; ++i) {
                ArrayList<TextItem> textItems = mTextItems.get(i);
                int position = textItems.indexOf(textItem);
                if (position >= 0) {
                    mTrackLines[i].setEditMode(true, position);
                    break;
                }
            }
        } else {
            for (int i = 0; i < MAX_TRACK; ++i) {
                mTrackLines[i].setEditMode(false);
            }
        }
    }

    /**
     * Inserts the item before the first one that starts later, which keeps the list sorted, and
     * adds its chip at the same index. Example: a new item at 1000 ms lasting 3000 ms, with the
     * next item at 2500 ms, is shortened to 1500 ms so that it ends where the next one begins.
     */
    public void setTextItem(int track, TextItem textItem) {
        if (textItem != null) {
            ArrayList<TextItem> textItems = mTextItems.get(track);
            int size = textItems.size();
            int i = 0;
            boolean hasPosition = false;
            for (; i < size; ++i) {
                TextItem titem = textItems.get(i);
                int offset = titem.getPlayOffset();
                if (offset > textItem.getPlayOffset()) {
                    hasPosition = true;

                    int nextTextDuration = titem.getPlayOffset() - textItem.getPlayOffset();
                    if (nextTextDuration < textItem.getPlayDuration()) {
                        textItem.setPlayDuration(nextTextDuration);
                    }

                    textItems.add(i, textItem);
                    break;
                }
            }
            // No later item was found, so the item goes at the end; i is reset so the chip is
            // appended at the matching index.
            if (!hasPosition) {
                i = textItems.size();
                textItems.add(textItem);
            }
            final TextChipView textChipView = new TextChipView(getContext());
            textChipView.setExpand(isExpand);
            textChipView.setText(textItem.getTitle());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.width = textItem.getWidth();
            textChipView.setLayoutParams(params);
            mTrackLines[track].addView(textChipView, i);

            updateViews();
        }

        // Runs even for a null item, so calling with null still reveals both track lines.
        for (TextTrackLine trackLine : mTrackLines) {
            trackLine.setVisibility(VISIBLE);
        }
    }

    /**
     * Children of a horizontal LinearLayout stack one after another, so each left margin is the
     * gap from the previous chip's end. Example: if chip A starts at 200 px and is 150 px wide,
     * and chip B starts at 400 px, B gets 400 - 350 = 50. The first chip also gets mPlayOffset.
     */
    private void updateViews() {
        for (int i = 0; i < MAX_TRACK; ++i) {
            final int childCount = mTrackLines[i].getChildCount();

            for (int j = 0; j < childCount; ++j) {
                View view = mTrackLines[i].getChildAt(j);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                TextItem textItem = getTextItem(i, j);
                params.width = textItem.getWidth();
                int leftMargin = Math.round(textItem.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
                leftMargin -= getBeforeOffset(i, mTextItems.get(i).indexOf(textItem));
                if (j == 0) {
                    leftMargin += mPlayOffset;
                }
                params.leftMargin = leftMargin;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Only first chips need shifting, because every later chip is placed relative to its
     * predecessor; for a first chip getBeforeOffset is 0, so this matches updateViews.
     */
    public void setPlayOffset(int offset) {
        mPlayOffset = offset;
        for (int i = 0; i < MAX_TRACK; ++i) {
            int childCount = mTrackLines[i].getChildCount();
            if (childCount > 0) {
                View view = mTrackLines[i].getChildAt(0);
                int beforeOffset = Math.round(mTextItems.get(i).get(0).getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
                LayoutParams params = (LayoutParams) view.getLayoutParams();
                params.leftMargin = beforeOffset + offset;
                view.setLayoutParams(params);
            }
        }
    }

    public void removeTextItem(TextItem removeTextItem) {
        // Uses the track index stored in the item, not a search, so it must agree with the list
        // that holds the item; endDrag keeps it updated when an item changes track.
        int track = removeTextItem.getTrackIndex();
        int index = mTextItems.get(track).indexOf(removeTextItem);
        if (index >= 0) {
            if (mTrackLines[track].getChildCount() > index) {
                mTrackLines[track].removeViewAt(index);
                mTextItems.get(track).remove(index);

                // Both track lines are hidden once no clip remains on either track.
                if (getTextItems().size() == 0) {
                    for (TextTrackLine trackLine : mTrackLines) {
                        trackLine.setVisibility(GONE);
                    }
                }

                updateViews();
            }
        }
    }

    public void removeTextItems() {
        for (int i = 0; i < MAX_TRACK; ++i) {
            mTextItems.get(i).clear();
            mTrackLines[i].removeAllViews();
            mTrackLines[i].setVisibility(GONE);
        }

        updateViews();
    }

    public void setOnTrackClickListener(TrackLayouts.OnTrackClickListener onTrackClickListener) {
        mOnTrackClickListener = onTrackClickListener;
    }

    /**
     * Spans overlap when each starts before the other ends, so clips that only touch are allowed:
     * with another item at 1000–3000 and a moved span of 3000–4000, 3000 < 3000 is false and the
     * drop passes. A drop that leaves the item's own span unchanged returns false, so endDrag
     * neither rebuilds the chips nor notifies the listener.
     */
    private boolean canDropCurrentPosition(int track, TextItem movedItem, int startPos, int endPos) {
        ArrayList<TextItem> textItems = mTextItems.get(track);
        for (TextItem textItem : textItems) {
            int offset = textItem.getPlayOffset();
            int duration = textItem.getPlayDuration();
            if (movedItem != textItem) {
                if (offset < endPos && startPos < offset + duration) {
                    return false;
                }
            } else if (offset == startPos && offset + duration == endPos) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The ghost is drawn after the children so it stays above the chips; the grayscale filter
        // is picked on every frame from the flag set in dragging.
        super.dispatchDraw(canvas);

        if (isDragging && mDraggingDrawable != null) {
            mDraggingDrawable.setColorFilter(isColorFilterEnabled ? mGrayScaleFilter : null);
            mDraggingDrawable.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void startEditMode(int track, View view, boolean startLeft) {
        int position = mTrackLines[track].indexOfChild(view);

        int offset = mTextItems.get(track).get(position).getPlayOffset();
        int minimumTime = 0;
        if (position != 0) {
            TextItem prev = mTextItems.get(track).get(position - 1);
            minimumTime = prev.getPlayOffset() + prev.getPlayDuration();
        }
        int maximumTime = Integer.MAX_VALUE;
        if (mTextItems.get(track).size() > position + 1) {
            TextItem next = mTextItems.get(track).get(position + 1);
            maximumTime = next.getPlayOffset();
        }

        int minimumDragged = Math.round((offset - minimumTime) / EditorActivity.PIXEL_MILLISECONDS);
        int maximumDragged = Math.round((maximumTime - offset) / EditorActivity.PIXEL_MILLISECONDS);
        TextChipView textChipView = (TextChipView) view;
        textChipView.setMinimumLeft(minimumDragged);
        textChipView.setMaximumRight(maximumDragged);

        LOG.i(TAG, "startEditMode offset:" + offset
                + " minimumTime:" + minimumTime + "(" + minimumDragged + ") ~ "
                + " maximumTime:" + maximumTime + "(" + maximumDragged + ")");

        for (int i = 0; i < MAX_TRACK; ++i) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }

        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_TEXT, track, mTextItems.get(track).get(position), startLeft);
        }

        // Stops ancestors from taking the touch stream while a handle is moved; endEditMode
        // releases this.
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void endEditMode(int track, View view) {
        LOG.i(TAG, "endEditMode-1 trackIndex:" + track);

        TextChipView textChipView = (TextChipView) view;
        if (textChipView.isTouched()) {
            int position = mTrackLines[track].indexOfChild(view);
            TextItem textItem = mTextItems.get(track).get(position);
            int beforeOffset = textItem.getPlayOffset();
            int beforeDuration = textItem.getPlayDuration();

            int width = textChipView.getCurrentWidth();
            boolean isLeft = textChipView.isTouchedLeft();
            boolean isRight = textChipView.isTouchedRight();
            if (isRight) {
                int afterDuration = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);
                LOG.i(TAG, "endEditMode [RIGHT] offset:" + beforeOffset
                        + " beforeDuration:" + beforeDuration
                        + " AfterDuration:" + afterDuration
                        + " currentWidth:" + width);
                // A right-handle trim keeps the start and clamps the duration to at least
                // MINIMUM_ADD_DURATION.
                textItem.setPlayDuration(afterDuration < MINIMUM_ADD_DURATION ? MINIMUM_ADD_DURATION : afterDuration);
            } else if (isLeft) {
                int afterDuration = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);
                // A left-handle trim keeps the end fixed: with an offset of 2000 ms and 3000 ms
                // duration (end at 5000), a new 4000 ms duration moves the start to 1000. If the
                // start would go below 0, it is clamped to 0 and the end moves later.
                int afterOffset = beforeOffset + beforeDuration - afterDuration;
                if (afterOffset < 0) {
                    afterOffset = 0;
                }
                textItem.setPlayOffset(afterOffset);
                textItem.setPlayDuration(afterDuration);
                LOG.v(TAG, "endEditMode [LEFT] offset:" + beforeOffset
                        + " AfterOffset:" + afterOffset
                        + " duration:" + beforeDuration
                        + " newDuration:" + afterDuration);
            }

            updateViews();

            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackHandleDragged(TrackLayouts.TRACK_TYPE_TEXT);
            }
        }
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void endEditMode(int track) {
        LOG.i(TAG, "endEditMode-2 trackIndex:" + track);

        for (int i = 0; i < MAX_TRACK; ++i) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }

        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_TEXT, track, null, false);
        }

        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void startDrag(int track, View view) {
        isDragging = true;
        mDraggingDeltaX = 0;

        int top = mTopPositions.get(track);
        int left = view.getLeft();

        int right = left + view.getWidth();
        int bottom = top + view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        mDraggingDrawable = new BitmapDrawable(getResources(), bitmap);
        mDraggingDrawable.setAlpha(125);

        mDraggingRect = new Rect(left, top, right, bottom);
        mDrawableRect = new Rect(mDraggingRect);
        mDraggingDrawable.setBounds(mDrawableRect);

        LOG.i(TAG, "startDrag:" + mDraggingRect.toShortString());

        for (int i = 0; i < MAX_TRACK; ++i) {
            if (i != track) {
                mTrackLines[i].setEditMode(false);
            }
        }

        view.setVisibility(INVISIBLE);
        invalidate();

        requestDisallowInterceptTouchEvent(true);

        if (mOnTrackClickListener != null) {
            mOnTrackClickListener.onTrackDragStart(TrackLayouts.TRACK_TYPE_TEXT);
        }
    }

    @Override
    public void dragging(int track, View view, int dx, int dy) {
        mDraggingDeltaX += dx;
        mDraggingRect.offset(dx, dy);
        mDrawableRect.offset(dx, 0);
        Rect rect = new Rect();

        for (int i = MAX_TRACK - 1; i >= 0; --i) {
            TextTrackLine trackLine = mTrackLines[i];
            // getHitRect overwrites rect on every pass, and intersect then clips it, so the rect
            // is rebuilt before each test.
            trackLine.getHitRect(rect);
            if (rect.intersect(mDraggingRect)) {
                mDrawableRect.top = mTopPositions.get(i);
                mDrawableRect.bottom = mDrawableRect.top + view.getHeight();
                break;
            }
        }
        // Keys are 0 and 1, in order, so the index of the matching top value is also the track
        // index.
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);

        isColorFilterEnabled = false;
        int count = mTrackLines[movedTrackIndex].getChildCount();
        for (int i = 0; i < count; ++i) {
            View childAt = mTrackLines[movedTrackIndex].getChildAt(i);
            // The hidden dragged chip is skipped, so a clip never grays out against itself.
            if (childAt.getVisibility() == View.VISIBLE) {
                childAt.getHitRect(rect);
                int top = mTopPositions.get(movedTrackIndex);
                // Child hit rects are relative to the track line, so each is moved to the row's
                // top to share the coordinate space of mDrawableRect.
                rect.offsetTo(rect.left, top);
                if (rect.intersect(mDrawableRect)) {
                    isColorFilterEnabled = true;
                    break;
                }
            }
        }

        mDraggingDrawable.setBounds(mDrawableRect);
        invalidate();
    }

    @Override
    public void endDrag(int track, View view) {
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
        int position = mTrackLines[track].indexOfChild(view);
        TextItem textItem = mTextItems.get(track).get(position);
        LOG.i(TAG, "textItem offset:" + textItem.getPlayOffset());

        final int diff = ((TextTrackLayout) getParent()).getDiffPosition();
        int newOffset = textItem.getPlayOffset() + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diff;
        if (newOffset < 0) {
            newOffset = 0;
        }

        int newEnd = newOffset + textItem.getPlayDuration();
        int origin = textItem.getPlayOffset();
        int originAfter = origin + textItem.getPlayDuration();
        boolean canDropped = canDropCurrentPosition(movedTrackIndex, textItem, newOffset, newEnd);

        LOG.i(TAG, "endDrag movedTrackIndex:" + movedTrackIndex
                + " newOffset:" + newOffset + "(" + origin + ") ~ "
                + newEnd + "(" + originAfter + ")"
                + " canDropped:" + canDropped);

        // The chip is restored and dragging ends whether or not the drop is accepted; a rejected
        // drop leaves the item unchanged.
        if (canDropped) {
            textItem.setPlayOffset(newOffset);

            if (track != movedTrackIndex) {
                mTextItems.get(track).remove(textItem);
                mTextItems.get(movedTrackIndex).add(textItem);
                textItem.setTrackIndex(movedTrackIndex);
            }

            // Changing an offset or moving an item between tracks can break the list order, so
            // both lists are sorted, and every chip is rebuilt in list order to restore the index
            // alignment that updateViews and getTextItem depend on.
            for (int i = 0; i < MAX_TRACK; ++i) {
                Collections.sort(mTextItems.get(i), new Comparator<TextItem>() {
                    @Override
                    public int compare(TextItem lhs, TextItem rhs) {
                        // Ascending by play offset; Collections.sort is stable, so items with
                        // equal offsets keep their existing order.
                        if (lhs.getPlayOffset() > rhs.getPlayOffset()) {
                            return 1;
                        } else if (lhs.getPlayOffset() < rhs.getPlayOffset()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });

                mTrackLines[i].removeAllViews();
                for (TextItem newTextItem : mTextItems.get(i)) {
                    TextChipView textChipView = new TextChipView(getContext());
                    textChipView.setExpand(isExpand);
                    textChipView.setText(newTextItem.getTitle());
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.width = newTextItem.getWidth();
                    textChipView.setLayoutParams(params);
                    mTrackLines[i].addView(textChipView);
                }
            }

            updateViews();

            if (mOnTrackClickListener != null) {
                mOnTrackClickListener.onTrackMoved(TrackLayouts.TRACK_TYPE_TEXT);
            }
        }

        view.setVisibility(VISIBLE);
        invalidate();

        isDragging = false;

        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Switches rows between the 30 and 10 unit heights and recomputes the row tops with the new
     * pitch, so the drag ghost still snaps onto the rows; append on an existing key replaces its
     * value.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;

        int unitHeight;
        if (isExpand) {
            unitHeight = height30 + margin3;
        } else {
            unitHeight = height10 + margin3;
        }

        for (int i = 0; i < MAX_TRACK; ++i) {
            LayoutParams param = (LayoutParams) mTrackLines[i].getLayoutParams();
            if (isExpand) {
                param.height = height30;
            } else {
                param.height = height10;
            }
            if (i > 0) {
                param.bottomMargin = margin3;
            }
            mTrackLines[i].setExpand(isExpand);
            mTrackLines[i].setLayoutParams(param);

            final int top = ((MAX_TRACK - (i + 1)) * unitHeight);
            mTopPositions.append(i, top);

            int childCount = mTrackLines[i].getChildCount();
            for (int j = 0; j < childCount; ++j) {
                TextChipView textChipView = (TextChipView) mTrackLines[i].getChildAt(j);
                textChipView.setExpand(isExpand);
            }
        }

        invalidate();

        // The bottom row's margin also depends on isExpand, so it is recomputed with the last
        // known bottom-view state.
        updateMarginBottom(visibleBottomView);
    }
}
