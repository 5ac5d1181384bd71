/*
 * Shows sticker and text decoration items as chips on stacked horizontal track lines, with one
 * DecoTrackLine per track and one DecoChipView per item. mItems keeps a list of DecoItem per
 * track, and it must stay index-aligned with mTrackLines and with each line's child chips, because
 * most methods read both with the same (track, position) pair. Times in milliseconds become pixels
 * through EditorActivity.PIXEL_MILLISECONDS, and updateViews turns offsets into chip widths and
 * left margins. Track lines are inserted in reverse child order, so track 0 sits at the bottom,
 * and mTopPositions records each track's y. A drag runs through startDrag (bitmap snapshot),
 * dragging (move and magnet snap), dispatchDraw (paint) and endDrag (convert pixels back to time,
 * validate, rebuild chips).
 */
package com.cyrono.gommix.editors.timeline.deco;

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
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 스티커를 보여주는 View로 트랙 갯수만큼 View를 추가
 */
public class DecoTrackView extends LinearLayout implements OnDraggingListener {
	private static final String TAG = "DecoTrackView";
	/**
	 * Upper bound on the tracks that canAddItem searches.
	 */
	public static final int MAX_TRACK = 10; //최대 트랙 갯수
	/**
	 * Shortest duration in ms an item may get. It is used as the minimum free gap when adding and
	 * as the floor after a right-edge resize.
	 */
	public static final int MINIMUM_ADD_DURATION = 500; //생성될 수 있는 최소 duration
	/**
	 * Half-width of a snap zone, so each magnet zone is 10 px wide around an edge.
	 */
	private static final int MAGNET_STRENGTH = 5; //px
	/**
	 * Tag value meaning the dragged chip's right edge snapped to a neighbour's left edge; endDrag
	 * reads it from the view tag.
	 */
	private static final int MAGNET_LEFT = 1;
	/**
	 * Tag value meaning the dragged chip's left edge snapped to a neighbour's right edge.
	 */
	private static final int MAGNET_RIGHT = 2;
	/**
	 * Vibration length passed to Utils.vibrator when a snap first engages.
	 */
	private static final int MAGNET_VIBRATOR_DELAY = 20; //ms

	/**
	 * Track heights in pixels for the expanded (30dp) and collapsed (10dp) states, chosen by
	 * isExpand.
	 */
	private int height30;
	private int height10;

	/**
	 * Bounds of the floating drag image. Its x follows the drag plus snap corrections, and its y
	 * is snapped to the top of the track under the finger.
	 */
	private Rect mDrawableRect;
	private ArrayList<DecoTrackLine> mTrackLines = new ArrayList<>();
	/**
	 * Horizontal drag distance in px since startDrag, including snap corrections; endDrag converts
	 * it to ms.
	 */
	private int mDraggingDeltaX;
	private BitmapDrawable mDraggingDrawable;
	/**
	 * Follows the raw finger movement on both axes and is used only to hit-test which track line
	 * lies under the drag.
	 */
	private Rect mDraggingRect;
	private boolean isDragging;
	/**
	 * Per-track item lists, kept in ascending play offset order, with the outer index equal to the
	 * track index.
	 */
	private ArrayList<ArrayList<DecoItem>> mItems = new ArrayList<>();
	private int margin3 = 0;
	private int margin4 = 0;
	private int margin10 = 0;
	/**
	 * Extra left margin in px that is applied only to the first chip of each track.
	 */
	private int mPlayOffset;
	/**
	 * Set during dragging when the drag image overlaps another chip or passes x 0; dispatchDraw
	 * then tints the image gray.
	 */
	private boolean isColorFilterEnabled = false;
    /**
     * Each RGB row uses the same luminance weights, so every colour channel gets the same gray
     * value while alpha passes through unchanged.
     */
    private ColorMatrixColorFilter mGrayScaleFilter = new ColorMatrixColorFilter(new float[]{
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
	/**
	 * Maps track index to its top y inside this view. Example with 3 tracks and 33 px per track:
	 * track 0 gets 66, track 1 gets 33, track 2 gets 0. indexOfValue does the reverse lookup, so
	 * the values must stay distinct.
	 */
	private final SparseIntArray mTopPositions = new SparseIntArray();
	private boolean isExpand = true;
	private TrackLayouts.OnTrackClickListener mOnTrackClickListener;
	/**
	 * Counters of consecutive snapped dragging frames. Each equals 1 only on the first frame of a
	 * snap, which limits vibration to once per snap.
	 */
	private int mMagnetLeft = 0;
	private int mMagnetRight = 0;
	private int mMagnetPlayLineLeft = 0;
	private int mMagnetPlayLineRight = 0;
	/**
	 * Remembered so that setExpand can reapply the bottom margin of track 0.
	 */
	private boolean visibleBottomView = false;

	public DecoTrackView(final Context context) {
		this(context, null);
	}

	public DecoTrackView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DecoTrackView(final Context context, final AttributeSet attrs, final int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public DecoTrackView(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

	/**
	 * Converts dp sizes to pixels once; createTrackLine, updateViews and setExpand read the cached
	 * values.
	 */
	private void initViews() {
		setOrientation(VERTICAL);

		height30 = Utils.getDimensionToPixel(getContext(), 30.0f);
		height10 = Utils.getDimensionToPixel(getContext(), 10.0f);
		margin3 = Utils.getDimensionToPixel(getContext(), 3.0f);
		margin4 = Utils.getDimensionToPixel(getContext(), 4.0f);
		margin10 = Utils.getDimensionToPixel(getContext(), 10.0f);
	}

	/**
	 * True while a whole-chip drag is active or while any track line reports editing, which covers
	 * handle drags.
	 */
	public boolean isDragging() {
		boolean isDraggingHandle = false;
		for(DecoTrackLine trackLine : mTrackLines) {
			if(trackLine != null) {
				isDraggingHandle = trackLine.isEditing();
				// Stops at the first editing line so that a later non-editing line cannot reset
				// the flag.
				if (isDraggingHandle) break;
			}
		}

		return isDragging || isDraggingHandle;
	}

	public boolean isDraggingHandle() {
		boolean isDraggingHandle = false;
		for(DecoTrackLine trackLine : mTrackLines) {
			if(trackLine != null){
				isDraggingHandle = trackLine.isEditing();
				if (isDraggingHandle) break;
			}
		}

		return isDraggingHandle;
	}

	/**
	 * Only the bottom line (track 0) gets this margin. It is 4dp when the bottom view is shown or
	 * the tracks are collapsed, and 10dp otherwise.
	 */
	public void updateMarginBottom(boolean visibleBottomView) {
		this.visibleBottomView = visibleBottomView;
		if(mTrackLines.size() > 0) {
			DecoTrackLine trackView = mTrackLines.get(0);
			if(trackView != null) {
				final LayoutParams params = (LayoutParams) trackView.getLayoutParams();
				params.bottomMargin = visibleBottomView || !isExpand ? margin4 : margin10;
				trackView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Clones each track list shallowly, so callers can reorder lists without touching mItems,
	 * while the DecoItem objects themselves stay shared.
	 */
	public ArrayList<ArrayList<DecoItem>> getTrackItems() {
		ArrayList<ArrayList<DecoItem>> items = new ArrayList<>();

		int trackSize = mItems.size();
		for(int i = 0; i < trackSize; i++) {
			if(mItems.get(i) != null)
				items.add((ArrayList<DecoItem>) mItems.get(i).clone());
		}

		return items;
	}

	/**
	 * 현재 위치에 추가할 수 있는지 체크 후 추가할 수 있는 track index 반환
	 *
	 * @param offset 클립 추가할 start offset 값
	 * @return 클립 추가할 수 있는 트랙 index
	 */
	public int canAddItem(int offset) {
		// Tries tracks from 0 upward and returns the first one that accepts the offset. An index
		// past the existing tracks counts as empty, so the result may equal mItems.size(), which
		// means a new track. It returns -1 only when all MAX_TRACK tracks refuse.
		for(int trackIndex = 0; trackIndex < MAX_TRACK; trackIndex++) {
			if(canAddItemInternal(trackIndex, offset)) return trackIndex;
		}
		return -1;
	}

	/**
	 * 임시 스티커를 붙여넣기 할 때
	 *
	 * @param nextDecoItem 현재 스티커 앞쪽에 있는 스티커
	 * @return true:화면에 추가 가능, false: 화면에 추가 할 수 없음
	 */
	public boolean canNextAddItem(DecoItem nextDecoItem) {
		return canNextAddItemInternal(nextDecoItem);
	}

	/**
	 * Walks the target track in order, looking for an item that ends exactly where the pasted item
	 * starts. After such an item, the first later item that the paste would overlap either trims
	 * the paste duration or pushes the paste to that item's end. Example: paste at 1000 for 2000
	 * ms, with items at 0–1000 and 1800–2500. The first item sets continueFinding, then 1800 <
	 * 3000 and time 800 ≥ 500, so the duration becomes 800. The track index must exist in mItems.
	 */
	private boolean canNextAddItemInternal(DecoItem addDecoItem) {
		int trackIndex = addDecoItem.getTrackIndex();
		int trackItemsCount = mItems.get(trackIndex).size();

		boolean continueFinding = false;

		for(int j = 0; j < trackItemsCount; j++) {
			// Re-read on every iteration, so an offset moved at the else branch is used against
			// the items that follow.
			int addStartOffset = addDecoItem.getPlayOffset();
			int addEndOffset = addDecoItem.getPlayOffset() + addDecoItem.getPlayDuration();

			DecoItem target = mItems.get(trackIndex).get(j);
			int targetStartOffset = target.getPlayOffset();
			int targetEndOffset = target.getPlayOffset() + target.getPlayDuration();

			// 붙이다가 스티커가 혼재되어 있는 것으로 간주
			if(targetEndOffset == addStartOffset) {
				continueFinding = true;
			} else if(continueFinding) {
				//현재 붙여넣은 스티커를 둠
				if(addEndOffset > targetStartOffset) {
					int time = targetStartOffset - addStartOffset;
					//화면에 그려질 수 있는 최소 시간(MINIMUM_ADD_DURATION) 이상인 화면에만 붙일 수 있음
					if(time >= MINIMUM_ADD_DURATION) {
						addDecoItem.setPlayDuration(time); //offset 해당 구간에 추가될 수 있는 duration 최대 범위를 정해줌
						LOG.i(TAG, "해당 위치에 추가 가능(playDuration 값 수정):" + time);
						LOG.i(TAG, "추가하려는 아이템 값-1:" + addDecoItem.getPlayOffset() + " duration:" + addDecoItem.getPlayDuration());
						return true;
					} else {
						LOG.i(TAG, "재생시간이 부족할 경우 현재 아이템의 endOffset 값으로 offset 값을 설정:" + targetEndOffset);
						// The paste jumps past this item and keeps its duration; later iterations
						// test it again from the new start.
						addDecoItem.setPlayOffset(targetEndOffset);
					}
				}
			}
		}

		LOG.i(TAG, "추가하려는 아이템 값-2:" + addDecoItem.getPlayOffset() + " duration:" + addDecoItem.getPlayDuration());
		return true;
	}

	/**
	 * Inserts the item before the first item that starts later, trimming its duration so it ends
	 * where that item begins. Example: a new item at 2000 for 3000 ms, with the next item at 4000,
	 * gets 2000 ms. The chip goes in at the same position, which keeps mItems and the child views
	 * aligned. The track must already exist.
	 */
	public void addItem(int trackIndex, DecoItem decoItem) {
		LOG.i(TAG, "addItem trackIndex:" + trackIndex);
		boolean isAdded = false;

		int addedPosition = 0;
		ArrayList<DecoItem> list = mItems.get(trackIndex);
		for(int i = 0; i < list.size(); i++) {
			DecoItem item = list.get(i);
			if(item.getPlayOffset() > decoItem.getPlayOffset()) {
				isAdded = true;
				int time = item.getPlayOffset() - decoItem.getPlayOffset();
				//다음 아이템과 겹치면 재생시간을 줄여줌
				if(time < decoItem.getPlayDuration()) {
					decoItem.setPlayDuration(time);
				}
				list.add(i, decoItem);
				addedPosition = i;
				break;
			}
		}
		if(!isAdded) {
			addedPosition = list.size();
			list.add(decoItem);
		}
		// The chip width comes from getTimelineWidth after any trimming, so it matches the
		// shortened duration.
		DecoChipView decoChipView = new DecoChipView(getContext());
		decoChipView.setExpand(isExpand);

		if(decoItem instanceof TextItem) {
			decoChipView.setText(((TextItem) decoItem).getTitle());
		} else {
			decoChipView.setAssets(((StickerItem) decoItem).getData().getPath());
		}
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.width = decoItem.getTimelineWidth();
		decoChipView.setLayoutParams(layoutParams);
		LOG.i(TAG, "addItem createTrackLine addView addedPosition:" + addedPosition);
		// The same index as the list insert keeps chip order equal to item order.
		mTrackLines.get(trackIndex).addView(decoChipView, addedPosition);
		mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);

		updateViews();
	}

	/**
	 * 가져온 위치값을 이용해서 스티커를 추가할 수 있는지 체크하는 함수
	 *
	 * @param trackIndex 추가할 트랙 index 값
	 * @param offset 클립이 추가될 시작 시간
	 * @return 추가 가능 여부
	 */
	private boolean canAddItemInternal(int trackIndex, int offset) {
		// A track index past the existing tracks means an empty track, which accepts any offset.
		// Otherwise the scan assumes offset order: an offset inside an item rejects, and an offset
		// before an item accepts only with a gap of at least 500 ms. Example: an item at 1000–2000
		// with offset 600 gives a fence of 400, so it is refused; offset 400 gives 600, so it is
		// accepted.
		if(mItems.size() <= trackIndex) {
			return true;
		} else {
			ArrayList<DecoItem> list = mItems.get(trackIndex);
			for(int i = 0; i < list.size(); i++) {
				DecoItem item = list.get(i);
				int start_offset = item.getPlayOffset();
				int end_offset = start_offset + item.getPlayDuration();

				//해당 트랙의 클립과 중복되는 값이 있을 경우 반환
				if(offset >= start_offset && offset < end_offset) {
					return false;
				}
				//최소 트랙 duration 값보다 작을 경우 반환
				else if(offset < start_offset) {
					int fence = start_offset - offset;
					return fence >= MINIMUM_ADD_DURATION;
				}
				//리스트의 마지막 아이템일 경우 반환
				else if(list.size() - 1 == i) {
					// The offset lies past the end of the last item, so the rest of the track is
					// free.
					return true;
				}
			}
		}

		// Reached when the track list is empty.
		return true;
	}

	public DecoItem getItem(int trackIndex, int position) {
		return mItems.get(trackIndex).get(position);
	}

	/**
	 * Flattens all tracks into one list, track 0 first, each in its stored order.
	 */
	public ArrayList<DecoItem> getItems() {
		ArrayList<DecoItem> items = new ArrayList<>();
		for(int i = 0; i < mItems.size(); i++) {
			items.addAll(mItems.get(i));
		}
		return items;
	}

	/**
	 * Returns the right edge in px of the previous item on the track (its offset converted to px
	 * plus its width), or 0 for the first item. LinearLayout places each chip after the one before
	 * it, so updateViews subtracts this value to leave only the gap as the margin.
	 */
	private int getBeforeOffset(int trackIndex, int position) {
		if(position > 0) {
			DecoItem deco = mItems.get(trackIndex).get(position - 1);
			int deltaX = deco.getTimelineWidth();
			int offset = Math.round(deco.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
			return deltaX + offset;
		}
		return 0;
	}

	/**
	 * With an item, puts the line holding it into edit mode at its position and stops at the first
	 * match by equals. With null, clears edit mode on every track.
	 */
	public void setEditMode(final DecoItem item) {
		final int trackSize = mItems.size();
		if(item != null) {
			for(int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
				int position = mItems.get(trackIndex).indexOf(item);
				if(position < 0) continue;
				if(mTrackLines.get(trackIndex) == null) continue;

				mTrackLines.get(trackIndex).setEditMode(true, position);
				return;
			}
		} else {
			for(int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
				if(mTrackLines.get(trackIndex) == null) continue;

				mTrackLines.get(trackIndex).setEditMode(false);
			}
		}
	}

	private void createTrackLine(final int track) {
		// Higher tracks go toward the top. When building from empty, track n is inserted at child
		// 0. When inserting track t among N lines, index N - t places it just below the old track
		// t, which becomes t + 1.
		int viewIndex = getChildCount() - track;
		LOG.i(TAG, "createTrackLine : " + track + " viewIndex:" + viewIndex);
		final int trackHeight = isExpand ? height30 : height10;
		final int halfDisplayWidth = EditorActivity.HALF_DISPLAY_WIDTH;
		int totalHeight = trackHeight + margin3;

		DecoTrackLine trackView = new DecoTrackLine(getContext());
		trackView.setOrientation(HORIZONTAL);
		// Hidden until a chip is added to it; addItem, setItem and updateItems make it visible.
		trackView.setVisibility(View.GONE);
		// Half-screen padding on both sides lets time 0 line up with the centre of the display,
		// and clipping is turned off so chips can draw into the padding.
		trackView.setPadding(halfDisplayWidth, 0, halfDisplayWidth, 0);
		trackView.setClipToPadding(false);
		trackView.setClickable(true);
		trackView.setOnDraggingListener(this);
		trackView.setTrackIndex(track);

		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, trackHeight);
		// Track 0 gets no margin here; its bottom margin is set by updateMarginBottom.
		if(track > 0) {
			layoutParams.bottomMargin = margin3;
		}
		addView(trackView, viewIndex, layoutParams);
		// Inserting at the index shifts later lines up by one. Their stored track numbers are
		// corrected by setItem's renumbering or by updateViews.
		mTrackLines.add(track, trackView);

		// track 의 position 을 저장해 놓는다
		int trackSize = mTrackLines.size();
		for(int i = 0; i < trackSize; i++) {
			// Recomputes every top from the new count, because adding a track moves all
			// lower-numbered tracks down. SparseIntArray.append falls back to put for keys that
			// already exist, so old values are replaced.
			mTopPositions.append(i, (trackSize - (i + 1)) * totalHeight);
		}

		LOG.i(TAG, "createTrackLine mTopPositions:" + mTopPositions);

		LOG.i(TAG, "createTrackLine trackSize:" + mTrackLines.size() + " getChildCount:" + getChildCount() + "/" + this.hashCode());
		// Logs each child's track index, casting every child of this layout to DecoTrackLine.
		for(int j = 0; j < getChildCount(); j++) {
			LOG.i(TAG, "["+j+"] trackIndex:" + ((DecoTrackLine) getChildAt(j)).getTrackIndex());
		}
	}

	/**
	 * Counts distinct track indices. updateItems creates exactly that many tracks and then indexes
	 * by each item's own track index, so the indices must run densely from 0.
	 */
	private int getTrackSize(ArrayList<DecoItem> newItems) {
		int itemsCount = newItems.size();
		ArrayList<Integer> tracks = new ArrayList<>();
		for(int i = 0; i < itemsCount; i++) {
			int trackIndex = newItems.get(i).getTrackIndex();
			if(!tracks.contains(trackIndex)) tracks.add(trackIndex);
		}
		return tracks.size();
	}

	/**
	 * Refreshes the label or sticker asset of an existing chip found by its position in mItems;
	 * the chip's width and margin stay as they are.
	 */
	public void updateItem(int trackIndex, DecoItem decoItem) {
		int position = mItems.get(trackIndex).indexOf(decoItem);
		DecoChipView decoChipView = (DecoChipView) mTrackLines.get(trackIndex).getChildAt(position);
		decoChipView.setExpand(isExpand);

		if(decoItem instanceof TextItem) {
			decoChipView.setText(((TextItem) decoItem).getTitle());
		} else {
			decoChipView.setAssets(((StickerItem) decoItem).getData().getPath());
		}

		decoChipView.invalidate();
	}

	/**
	 * @param newItems 추가할 아이템 목록
	 * @return 레이아웃이 변경이 되었는지 반환
	 */
	public boolean updateItems(ArrayList<DecoItem> newItems) {
		int newTrackSize = getTrackSize(newItems);
		// Compared before removeItems clears mTrackLines, so it reflects the old track count.
		boolean isChanged = newTrackSize != mTrackLines.size(); //LayoutChanged - 트랙 갯수가 변할 경우
		LOG.i(TAG, "addNow newTrackSize:" + newTrackSize + " mTrackLinesSize:" + mTrackLines.size());

		// Rebuilds from scratch; every previous line, chip and list is dropped first.
		removeItems();

		for(int i = 0; i < newTrackSize; i++) {
			createTrackLine(i);
			mItems.add(i, new ArrayList<>());
		}

		for(int index = 0; index < newItems.size(); index++) {
			// Works on copies, so later edits in this view do not change the caller's items.
			DecoItem item = newItems.get(index).copy();

			int trackIndex = item.getTrackIndex();
			// Items and chips are appended in input order, so both lists take newItems' per-track
			// order, and updateViews assumes that order is ascending by offset.
			mItems.get(trackIndex).add(item);
			DecoChipView decoChipView = new DecoChipView(getContext());
			decoChipView.setExpand(isExpand);

			if(item instanceof TextItem) {
				decoChipView.setText(((TextItem) item).getTitle());
			} else {

				decoChipView.setAssets(((StickerItem) item).getData().getPath());
			}
			final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.width = item.getTimelineWidth();

			decoChipView.setLayoutParams(layoutParams);
			mTrackLines.get(trackIndex).addView(decoChipView);
			mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
		}

		updateViews();
		invalidate();

		return isChanged;
	}

	/**
	 * Paste path. If the track exists, the item's duration is trimmed to the next item's start. If
	 * it still overlaps any item, that track and all tracks above it move up by one and a fresh
	 * empty track is inserted at trackIndex. If the track is beyond the current count, every
	 * missing track up to it is created. The item is then inserted in offset order, as in addItem.
	 */
	public void setItem(int trackIndex, DecoItem decoItem) {
		if(decoItem == null) return;
		LOG.i(TAG, "setItem trackIndex:" + trackIndex + " CreatedTime:" + decoItem.getCreatedTime());
		boolean isAdded = false;

		int trackSize = mTrackLines.size();
		if(trackIndex < trackSize) {
			//기존 트랙보다 작은 경우

			//새로운 아이템의 트랙이 기존 트랙과 겹쳤는지 체크
			ArrayList<DecoItem> list = mItems.get(trackIndex);
			// Only the first later-starting item trims the duration; the loop stops right after
			// it.
			for(int i = 0; i < list.size(); i++) {
				DecoItem item = list.get(i);
				//아이템을 리스트에 넣고 다음 아이템이랑 겹치는지 체크
				if(item.getPlayOffset() > decoItem.getPlayOffset()) {
					int time = item.getPlayOffset() - decoItem.getPlayOffset();
					if(time < decoItem.getPlayDuration()) {
						//아이템의 재생시간을 줄여줄 수 있다면 줄이고 아니라면 겹치는 걸로 판단해서 트랙을 추가
						decoItem.setPlayDuration(time);
					}
					break;
				} else {
					//paste 되려는 지점이 기존 아이템보다 더 뒤에 있을 경우 현재 루프는 스킵
				}
			}

			LOG.e(TAG, "createTrackLine case 2 - trackSize: " + trackSize + " trackIndex:" + trackIndex);
			int childCount = mItems.get(trackIndex).size();
			int newItemStartOffset = decoItem.getPlayOffset();
			int newItemEndOffset = decoItem.getPlayOffset() + decoItem.getPlayDuration();
			boolean newLayoutAdded = false;
			for(int c = 0; c < childCount; c++) {
				LOG.e(TAG, "createTrackLine case 2 - childCount: " + childCount + " c:" + c);
				DecoItem item = mItems.get(trackIndex).get(c);
				int start_offset = item.getPlayOffset();
				int end_offset = start_offset + item.getPlayDuration();
				// Half-open overlap test, so an item that touches a neighbour's start or end does
				// not count as overlapping.
				if(newItemStartOffset < end_offset && newItemEndOffset > start_offset) {
					//겹칠 경우 해당 인덱스 이후 모든 트랙의 인덱스를 갱신함
					LOG.e(TAG, "createTrackLine case 2 - 기존 아이템과 위치가 겹침 - 새로운 트랙 생성 필요");

					// Runs once for each overlapping item, but each run writes the same values (i
					// + 1), so repeated matches give the same numbering.
					for(int i = trackIndex; i < mTrackLines.size(); i++) {
						mTrackLines.get(i).setTrackIndex(i + 1);

						int trackItemSize = mItems.get(i).size();
						for(int j = 0; j < trackItemSize; j++) {
							mItems.get(i).get(j).setTrackIndex(i + 1);
							LOG.e(TAG, "createTrackLine case 2 기존 트랙라인[" + i + "] 트랙아이템[" + j + "] 트랙인덱스:" + mItems.get(i).get(j).getTrackIndex());
						}
					}

					newLayoutAdded = true;
				}
			}

			if(newLayoutAdded) {
				// The new line and the new empty list go in at the same index, which keeps
				// mTrackLines and mItems aligned; the empty list receives decoItem below.
				createTrackLine(trackIndex);
				mItems.add(trackIndex, new ArrayList<>());
			}

		} else {
			LOG.d(TAG, "createTrackLine case 1 - trackSize: " + trackSize + " trackIndex:" + trackIndex);
			// Creates each missing track up to trackIndex, so lower tracks created this way stay
			// empty and hidden.
			for(int i = 0; i <= trackIndex; i++) {
				if(i >= trackSize) {
					createTrackLine(i);
					mItems.add(i, new ArrayList<>());
				}
			}
		}

		// After any renumbering, trackIndex now names an empty new track or an existing track with
		// room, and the item is inserted in offset order.
		int addedPosition = 0;
		ArrayList<DecoItem> list = mItems.get(trackIndex);
		for(int i = 0; i < list.size(); i++) {
			DecoItem item = list.get(i);
			if(item.getPlayOffset() > decoItem.getPlayOffset()) {
				isAdded = true;
				int time = item.getPlayOffset() - decoItem.getPlayOffset();
				if(time < decoItem.getPlayDuration()) {
					//아이템의 재생시간을 줄여줄 수 있다면 줄이고 아니라면 겹치는 걸로 판단해서 트랙을 추가
					decoItem.setPlayDuration(time);
				}
				list.add(i, decoItem);
				addedPosition = i;
				break;
			} else {
				//paste 되려는 지점이 기존 아이템보다 더 뒤에 있을 경우 현재 루프는 스킵
			}
		}
		if(!isAdded) {
			addedPosition = list.size();
			list.add(decoItem);
		}
		DecoChipView decoChipView = new DecoChipView(getContext());
		decoChipView.setExpand(isExpand);

		if(decoItem instanceof TextItem) {
			decoChipView.setText(((TextItem) decoItem).getTitle());
		} else {

			decoChipView.setAssets(((StickerItem) decoItem).getData().getPath());
		}
		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.width = decoItem.getTimelineWidth();
		decoChipView.setLayoutParams(layoutParams);
		LOG.i(TAG, "setItem createTrackLine addView addedPosition:" + addedPosition);
		mTrackLines.get(trackIndex).addView(decoChipView, addedPosition);
		mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);

		updateViews();
	}

	/**
	 * Logs per-track item counts and stored track indices next to each line's child count, to
	 * compare the two structures.
	 */
	private void debug_2() {
		for(int i = 0; i < mItems.size(); i++) {
			ArrayList<DecoItem> items = mItems.get(i);
			int childSize = items.size();
			LOG.i(TAG, "debug DecoItem ArrayList.get(" + i + ") - childCount:" + childSize);
			for(int j = 0; j < childSize; j++) {
				DecoItem item = items.get(j);
				LOG.i(TAG, "debug ---------- DecoItem[" + j + "] - trackIndex:" + item.getTrackIndex());
			}
		}

		int itemsSize = mTrackLines.size();
		for(int i = 0; i < itemsSize; i++) {
			DecoTrackLine trackLine = mTrackLines.get(i);
			LOG.i(TAG, "debug DecoTrackLine ArrayList.get(" + mTrackLines.indexOf(trackLine) + ") - childCount:" + trackLine.getChildCount() + " trackIndex:" + trackLine.getTrackIndex());
		}
	}

	/**
	 * Recomputes every chip's width and left margin from its item and renumbers lines and items to
	 * their list positions. The margin is mPlayOffset (first chip only) plus the offset in px
	 * minus the previous chip's right edge. Example at 10 ms/px: the previous item at 1000 ms is
	 * 50 px wide, so its edge is 150; a chip at 2000 ms is at 200, so its margin is 50. An
	 * exception inside a track skips the rest of that track only.
	 */
	public void updateViews() {
		LOG.i(TAG, "updateViews");
		final int trackHeight = isExpand ? height30 : height10;
		// The per-track step used for the stored top positions: track height plus the 3dp gap.
		int totalHeight = trackHeight + margin3;

		// track 의 position 을 저장해 놓는다
		final int itemsSize = mItems.size();
		for(int i = 0; i < itemsSize; i++) {
			try {
				if(mTrackLines.get(i) == null) continue;
				mTopPositions.append(i, (itemsSize - (i + 1)) * totalHeight);
				int childCount = mTrackLines.get(i).getChildCount();
				for(int j = 0; j < childCount; j++) {
					View view = mTrackLines.get(i).getChildAt(j);
					LayoutParams vp = (LayoutParams) view.getLayoutParams();
					DecoItem item = getItem(i, j);
					vp.width = item.getTimelineWidth();

					//offset 값 적용 부분
					int offset = Math.round(item.getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
					int position = mItems.get(i).indexOf(item);
					int beforeOffset = getBeforeOffset(i, position);
					int playOffset = j == 0 ? mPlayOffset : 0;
					vp.leftMargin = playOffset + offset - beforeOffset;

					view.setLayoutParams(vp);
					// Rewrites the stored indices so they match list positions after tracks were
					// inserted or removed.
					mTrackLines.get(i).setTrackIndex(i);
					item.setTrackIndex(i);
				}

				// Every track except track 0 keeps a 3dp bottom margin.
				if(i > 0) {
					LayoutParams params = (LayoutParams) mTrackLines.get(i).getLayoutParams();
					params.bottomMargin = margin3;
					mTrackLines.get(i).setLayoutParams(params);
				}
			} catch(Exception e) {

			}
		}
	}

	/**
	 * Moves only the first chip of each track. Later chips are laid out relative to the chip
	 * before them, so the whole track shifts with it. The first item's margin here matches the one
	 * updateViews computes, since its previous edge is 0.
	 */
	public void setPlayOffset(int offset) {
		mPlayOffset = offset;

		final int trackSize = mItems.size();
		for(int i = 0; i < trackSize; i++) {
			if(mTrackLines.get(i) == null) continue;
			if(mTrackLines.get(i).getChildCount() <= 0) continue;

			View view = mTrackLines.get(i).getChildAt(0);
			final int _offset = Math.round(mItems.get(i).get(0).getPlayOffset() / EditorActivity.PIXEL_MILLISECONDS);
			LayoutParams vp = (LayoutParams) view.getLayoutParams();
			vp.leftMargin = offset + _offset;
			view.setLayoutParams(vp);
		}
	}

	/**
	 * Finds the item by equals and removes its chip and list entry at the same position. If the
	 * track becomes empty, the line and its list are removed together. updateViews then renumbers
	 * the tracks above.
	 */
	public void removeItem(DecoItem item) {
		if(item == null) return;

		int trackSize = mItems.size();
		findLoop:
		for(int i = 0; i < trackSize; i++) {
			int childCount = mItems.get(i).size();
			for(int j = 0; j < childCount; j++) {
				if(mItems.get(i).get(j).equals(item)) {
					mTrackLines.get(i).removeViewAt(j);
					mItems.get(i).remove(j);

					if(mTrackLines.get(i).getChildCount() == 0) {
						mItems.remove(i);
						DecoTrackLine decoTrackLine = mTrackLines.remove(i);
						removeView(decoTrackLine);
					}
					break findLoop;
				}
			}
		}

		updateViews();
	}

	/**
	 * Clears all lists, lines and child views; after this mItems and mTrackLines are empty, so
	 * updateViews has nothing to lay out.
	 */
	public void removeItems() {
		final int trackSize = mItems.size();
		for(int i = 0; i < trackSize; i++) {
			if(mTrackLines.get(i) != null) {
				mItems.get(i).clear();
				mTrackLines.get(i).removeAllViews();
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

	/**
	 * Refuses the drop if the new span overlaps any other item on the target track. Example: a
	 * neighbour at 1000–2000 and a drop at 2000–2500 gives 1000 < 2500 but not 2000 < 2000, so the
	 * drop is allowed. For the moving item itself, an unchanged start and end also refuses, which
	 * turns a drop in place into a no-op.
	 */
	private boolean canDropCurrentPosition(int trackIndex, DecoItem movingDecoItem, int offset, int endOffset) {
		LOG.i(TAG, "canDropCurrentPosition:" + trackIndex + " newOffset:" + offset + " newDuration:" + endOffset);
		ArrayList<DecoItem> items = mItems.get(trackIndex);
		if(items != null) {
			for(DecoItem deco : items) {
				int itemOffset = deco.getPlayOffset();
				int itemEnd = itemOffset + deco.getPlayDuration();

				if(movingDecoItem != deco) {
					LOG.i(TAG, "canDropCurrentPosition:" + trackIndex + " offset:" + itemOffset + " duration:" + itemEnd);
				} else {
					LOG.e(TAG, "canDropCurrentPosition:" + trackIndex + " offset:" + itemOffset + " duration:" + itemEnd);
				}

				if(movingDecoItem != deco) {
					// Ranges are half-open, so touching the end of a neighbour is allowed.
					if(itemOffset < endOffset && offset < itemEnd) {
						return false;
					}
				} else {
					if(itemOffset == offset && itemEnd == endOffset) return false;
				}
			}
		}
		return true;
	}

	/**
	 * Draws the drag image after the children so that it floats above all chips.
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		if(isDragging && mDraggingDrawable != null) {
			mDraggingDrawable.setColorFilter(isColorFilterEnabled ? mGrayScaleFilter : null);
			mDraggingDrawable.draw(canvas);
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void startEditMode(final int trackIndex, final View item, final boolean seek) {
		int position = mTrackLines.get(trackIndex).indexOfChild(item);
		DecoItem currentItem = mItems.get(trackIndex).get(position);

		int offset = currentItem.getPlayOffset();

		int previousTime = 0;
		if(position != 0) {
			DecoItem _item = mItems.get(trackIndex).get(position - 1);
			previousTime = _item.getPlayOffset() + _item.getPlayDuration();
		}

		int nextTime = Integer.MAX_VALUE;
		if(mItems.get(trackIndex).size() > (position + 1)) {
			nextTime = mItems.get(trackIndex).get(position + 1).getPlayOffset();
		}

		int minimum = Math.round((offset - previousTime) / EditorActivity.PIXEL_MILLISECONDS);
		int maximum = Math.round((nextTime - offset) / EditorActivity.PIXEL_MILLISECONDS);
		DecoChipView itemView = (DecoChipView) item;
		itemView.setMinimumLeft(minimum);
		itemView.setMaximumRight(maximum);

		LOG.i(TAG, "startEditMode offset:" + offset + " minimumTime:" + previousTime + "(" + minimum + ") ~  maximumTime:" + nextTime + "(" + maximum + ") seeking:" + seek);

		int trackSize = mItems.size();

		// Only the touched track stays in edit mode.
		for(int i = 0; i < trackSize; i++) {
			if(i == trackIndex) continue;
			mTrackLines.get(i).setEditMode(false);
		}

		if(mOnTrackClickListener != null) {
			mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_DECO, trackIndex, mItems.get(trackIndex).get(position), seek);
		}

		// Keeps parent views from taking over the touch stream while a handle is being dragged.
		requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void endEditMode(final int trackIndex, final View item) {
		DecoChipView view = (DecoChipView) item;
		if(view.isTouched()) {
			int position = mTrackLines.get(trackIndex).indexOfChild(item);
			DecoItem curItem = mItems.get(trackIndex).get(position);

			int offset = curItem.getPlayOffset();
			int duration = curItem.getPlayDuration();

			int width = view.getCurrentWidth();

			boolean isLeft = view.isTouchedLeft();
			boolean isRight = view.isTouchedRight();

			if(isRight) {
				int newDuration = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);
				LOG.i(TAG, "endEditMode [RIGHT] offset:" + offset + " beforeDuration:" + duration + " AfterDuration:" + newDuration + " currentWidth:" + width);

				if(newDuration < MINIMUM_ADD_DURATION) {
					//최소길이 500ms보다 작은 경우
					newDuration = MINIMUM_ADD_DURATION;
				}
				curItem.setPlayDuration(newDuration);
			} else if(isLeft) {
				int newDuration = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);
				int newOffset = (curItem.getPlayOffset() + curItem.getPlayDuration()) - newDuration;
				// Results of 1 ms or less, including negatives, become 0.
				if(newOffset <= 1) newOffset = 0;

				curItem.setPlayOffset(newOffset);
				curItem.setPlayDuration(newDuration);

				LOG.v(TAG, "endEditMode [LEFT] offset:" + offset + " AfterOffset:" + newOffset + " duration:" + duration + " newDuration:" + newDuration);
			}

			updateViews();

			if(mOnTrackClickListener != null) {
				mOnTrackClickListener.onTrackHandleDragged(TrackLayouts.TRACK_TYPE_DECO);
			}
		}
		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void endEditMode(int trackIndex) {
		final int trackSize = mItems.size();
		for(int i = 0; i < trackSize; i++) {
			if(i == trackIndex || mTrackLines.get(i) == null) continue;
			mTrackLines.get(i).setEditMode(false);
		}

		if(mOnTrackClickListener != null) {
			LOG.d(TAG, "endEditMode trackIndex:" + trackIndex);
			mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_DECO, trackIndex, null, false);
		}

		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void startDrag(int trackIndex, View item) {
		isDragging = true;
		mDraggingDeltaX = 0;
		// The top comes from mTopPositions, which is in this view's coordinates, the same space
		// dispatchDraw paints in.
		int top = mTopPositions.get(trackIndex);
		int left = item.getLeft();
		int width = item.getWidth();
		int height = item.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		mDraggingDrawable = new BitmapDrawable(getResources(), bitmap);
		mDraggingDrawable.setAlpha(125);

		mDraggingRect = new Rect(left, top, left + width, top + height);
		mDrawableRect = new Rect(mDraggingRect);
		mDraggingDrawable.setBounds(mDrawableRect);

		LOG.i(TAG, "startDrag:" + mDraggingRect.toShortString());

		int trackCount = mItems.size();
		for(int i = 0; i < trackCount; i++) {
			if(i == trackIndex || mTrackLines.get(i) == null) continue;
			mTrackLines.get(i).setEditMode(false);
		}

		item.setVisibility(View.INVISIBLE);
		invalidate();
		requestDisallowInterceptTouchEvent(true);

		if(mOnTrackClickListener != null) {
			mOnTrackClickListener.onTrackDragStart(TrackLayouts.TRACK_TYPE_DECO);
		}
	}

    @Override
    public void dragging(int movingTrackIndex, View item, int dx, int dy) {
        mDraggingDeltaX += dx;
        mDraggingRect.offset(dx, dy);
        mDrawableRect.offset(dx, 0);
        // Reset on every frame; it is set to MAGNET_LEFT or MAGNET_RIGHT only when a chip edge
        // snaps on this frame, and endDrag reads it.
        item.setTag(0);

        int trackSize = mItems.size();
        Rect rectBottom = new Rect();
        Rect rectTop = new Rect();
        // Scans from the highest track down and takes the first line whose hit rect meets the raw
        // drag rect; intersect also overwrites rectBottom.
        for(int i = trackSize - 1; i >= 0; i--) {
            if(mTrackLines.get(i) == null) continue;
            mTrackLines.get(i).getHitRect(rectBottom);

            if(rectBottom.intersect(mDraggingRect)) {
                mDrawableRect.top = mTopPositions.get(i);
                mDrawableRect.bottom = mDrawableRect.top + item.getHeight();
                break;
            }
        }

        boolean isSnapped = false;
        int playViewPositionX = getWidth() / 2;
        // Reverse lookup from y to track, which relies on each track having a distinct top.
        int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
        isColorFilterEnabled = false;

        int itemChildCount = mTrackLines.get(movedTrackIndex).getChildCount();
        // Example: a neighbour whose left edge is at 200 has a zone from 195 to 205. A drag right
        // edge at 198 jumps to 200, and the +2 is added to mDraggingDeltaX so that endDrag sees
        // the snapped distance.
        for(int j = 0; j < itemChildCount; j++) {
            View child = mTrackLines.get(movedTrackIndex).getChildAt(j);
            if(child.getVisibility() == View.VISIBLE && child != item) {
                child.getHitRect(rectTop);
                rectTop.offsetTo(rectTop.left, mTopPositions.get(movedTrackIndex));

                Rect[] rect = getMagnetRect(rectTop);
                if(rect[0].left < mDrawableRect.right && rect[0].right > mDrawableRect.right) {
                    isSnapped = true;
                    mMagnetRight = 0;
                    mMagnetLeft++;
                    int width = mDrawableRect.width();
                    int deltaX = rectTop.left - mDrawableRect.right;
                    mDraggingDeltaX += deltaX;
                    mDrawableRect.right = rectTop.left;
                    mDrawableRect.left = mDrawableRect.right - width;
                    item.setTag(MAGNET_LEFT);
                    break;
                } else if(rect[1].left < mDrawableRect.left && rect[1].right > mDrawableRect.left) {
                    isSnapped = true;
                    mMagnetLeft = 0;
                    mMagnetRight++;
                    int width = mDrawableRect.width();
                    int deltaX = rectTop.right - mDrawableRect.left;
                    mDraggingDeltaX += deltaX;
                    mDrawableRect.left = rectTop.right;
                    mDrawableRect.right = mDrawableRect.left + width;
                    item.setTag(MAGNET_RIGHT);
                    break;
                }
            }
        }

        // The play line is the view's horizontal centre. Only the x range of its zone is compared,
        // and this snap runs after the chip snap, so it can override it.
        Rect rect = getMagnetPlayLineRect(playViewPositionX);
        if(rect.left < mDrawableRect.right && rect.right > mDrawableRect.right) {
            isSnapped = true;
            mMagnetPlayLineRight = 0;
            mMagnetPlayLineLeft++;
            int width = mDrawableRect.width();
            int deltaX = playViewPositionX - mDrawableRect.right;
            mDraggingDeltaX += deltaX;
            mDrawableRect.right = playViewPositionX;
            mDrawableRect.left = playViewPositionX - width;
        } else if(rect.left < mDrawableRect.left && rect.right > mDrawableRect.left) {
            isSnapped = true;
            mMagnetPlayLineLeft = 0;
            mMagnetPlayLineRight++;
            int width = mDrawableRect.width();
            int deltaX = playViewPositionX - mDrawableRect.left;
            mDraggingDeltaX += deltaX;
            mDrawableRect.left = playViewPositionX;
            mDrawableRect.right = playViewPositionX + width;
        }

        if(isSnapped) {
            // Vibrates only on the first frame of a snap; a frame without any snap resets all
            // counters.
            if(mMagnetLeft == 1 || mMagnetRight == 1 || mMagnetPlayLineLeft == 1 || mMagnetPlayLineRight == 1)
                Utils.vibrator(getContext(), MAGNET_VIBRATOR_DELAY);
        } else {
            mMagnetLeft = 0;
            mMagnetRight = 0;
            mMagnetPlayLineLeft = 0;
            mMagnetPlayLineRight = 0;
        }

        for(int i = 0; i < itemChildCount; i++) {
            View child = mTrackLines.get(movedTrackIndex).getChildAt(i);
            if(child.getVisibility() == View.VISIBLE && child != item) {
                child.getHitRect(rectTop);
                rectTop.offsetTo(rectTop.left, mTopPositions.get(movedTrackIndex));
                // A drag image left of x 0 is also grayed, like an overlap.
                if((rectTop.left < mDrawableRect.right && mDrawableRect.left < rectTop.right) || mDrawableRect.left < 0) {
                    isColorFilterEnabled = true;
                    break;
                }
            }
        }

        mDraggingDrawable.setBounds(mDrawableRect);

        invalidate();
    }

	/**
	 * Returns the snap zones around the left edge [0] and the right edge [1] of a chip, each
	 * reaching MAGNET_STRENGTH px to either side.
	 */
	private Rect[] getMagnetRect(Rect rect) {
		Rect[] r = new Rect[2];
		r[0] = new Rect();
		r[0].set(rect.left - MAGNET_STRENGTH, rect.top, rect.left + MAGNET_STRENGTH, rect.bottom);
		r[1] = new Rect();
		r[1].set(rect.right - MAGNET_STRENGTH, rect.top, rect.right + MAGNET_STRENGTH, rect.bottom);

		return r;
	}

	/**
	 * Builds a zero-height snap zone around the play line; callers use only its left and right.
	 */
	private Rect getMagnetPlayLineRect(int playViewPosition) {
		Rect rect = new Rect();
		rect.set(playViewPosition - MAGNET_STRENGTH, 0, playViewPosition + MAGNET_STRENGTH, 0);
		return rect;
	}

	@Override
	public void endDrag(int trackIndex, View item) {
		mMagnetLeft = 0;
		mMagnetRight = 0;
		isColorFilterEnabled = false;

		final int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
		if(movedTrackIndex == -1) return;

		int position = mTrackLines.get(trackIndex).indexOfChild(item);
		DecoItem movingDecoItem = mItems.get(trackIndex).get(position);

		int offset = movingDecoItem.getPlayOffset();
		// The parent must be a DecoTrackLayout. Its diff position in ms is added to the converted
		// drag distance.
		int diff = ((DecoTrackLayout) getParent()).getDiffPosition();
		int magnet = item.getTag() != null ? (Integer) item.getTag() : 0;
		LOG.i(TAG, "Item offset:" + offset + " duration:" + movingDecoItem.getPlayDuration() + " magnet:" + magnet + " trackIndex:" + trackIndex);

		int oldEndTime = offset + movingDecoItem.getPlayDuration();
		int newOffsetTime = 0;
		// When a chip edge snapped, the start is taken from the neighbour whose edge matches
		// exactly, which avoids pixel rounding. Example: snapped to the left of a neighbour at
		// 3000 with a moving duration of 1000 gives 2000; snapped to the right of one at 1000–2500
		// gives 2500.
		if(magnet == MAGNET_LEFT || magnet == MAGNET_RIGHT) {
			final int childCount = mTrackLines.get(movedTrackIndex).getChildCount();
			newOffsetTime = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diff;

			for(int i = 0; i < childCount; i++) {
				final View childAt = mTrackLines.get(movedTrackIndex).getChildAt(i);
				Rect underChipRect = new Rect();
				if(childAt != item) {
					childAt.getHitRect(underChipRect);
					if(underChipRect.left == mDrawableRect.right || underChipRect.right == mDrawableRect.left) {
						LOG.i(TAG, "underItem underChipRect:" + underChipRect.toShortString() + " mDrawableRect:" + mDrawableRect.toShortString());
						//부착된 이웃 아이템 기준으로 새로운 offset값을 정함
						DecoItem underItem = mItems.get(movedTrackIndex).get(i);
						newOffsetTime = underChipRect.left == mDrawableRect.right ? underItem.getPlayOffset() - movingDecoItem.getPlayDuration() : underItem.getPlayOffset() + underItem.getPlayDuration();//dropped item 위 아래 offset
						break;
					}
				} else {
					//새로운 offset값을 구함
					newOffsetTime = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diff;//dropped item 할당된 값을 재할당하지 않았을 때 offset
				}
			}
		} else {
			newOffsetTime = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + diff;//dropped item 할당된 값을 재할당하지 않았을 때 offset
		}

		// Negative starts are clamped to 0 before the overlap check, so a drop before time 0 lands
		// at 0.
		newOffsetTime = newOffsetTime < 0 ? 0 : newOffsetTime;

		int newEndTime = newOffsetTime + movingDecoItem.getPlayDuration();

		boolean canDropped = canDropCurrentPosition(movedTrackIndex, movingDecoItem, newOffsetTime, newEndTime);
		LOG.i(TAG, "endDrag movedTrackIndex:" + movedTrackIndex + " newOffset:" + newOffsetTime + "(" + offset + ") ~ " + newEndTime + "(" + oldEndTime + ") canDropped:" + canDropped + " mDraggingDeltaX:" + mDraggingDeltaX + " dragChip:" + mDrawableRect.toShortString());

		if(canDropped) {
			movingDecoItem.setPlayOffset(newOffsetTime);

			// Across tracks the item is appended to the target list; the sort below puts it in
			// offset order.
			if(trackIndex != movedTrackIndex) {
				mItems.get(trackIndex).remove(movingDecoItem);
				mItems.get(movedTrackIndex).add(movingDecoItem);
				movingDecoItem.setTrackIndex(movedTrackIndex);
			}

			final int size = mItems.size();
			// Sorts every track and recreates all of its chips in that order, which restores the
			// alignment between children and list items.
			for(int a = 0; a < size; a++) {
				Collections.sort(mItems.get(a), new Comparator<DecoItem>() {
					@Override
					public int compare(final DecoItem lhs, final DecoItem rhs) {
						if(lhs.getPlayOffset() > rhs.getPlayOffset()) return 1;
						else if(lhs.getPlayOffset() < rhs.getPlayOffset()) return -1;
						return 0;
					}
				});

				mTrackLines.get(a).removeAllViews();
				for(DecoItem deco : mItems.get(a)) {
					DecoChipView decoChipView = new DecoChipView(getContext());
					decoChipView.setExpand(isExpand);

					if(deco instanceof TextItem) {
						decoChipView.setText(((TextItem) deco).getTitle());
					} else {
						decoChipView.setAssets(((StickerItem) deco).getData().getPath());
					}
					final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					layoutParams.width = deco.getTimelineWidth();

					decoChipView.setLayoutParams(layoutParams);
					mTrackLines.get(a).addView(decoChipView);
				}
			}

			// Removes tracks left empty by the move. indexOf is read before removal so that the
			// matching mItems entry is removed, and updateViews then renumbers what remains.
			for(Iterator<DecoTrackLine> iterator = this.mTrackLines.iterator(); iterator.hasNext(); ) {
				DecoTrackLine trackLine = iterator.next();
				int trackIndex_ = this.mTrackLines.indexOf(trackLine);

				if(trackLine.getChildCount() == 0) {
					mItems.remove(trackIndex_);
					iterator.remove();
					removeView(trackLine);
				}
			}

			updateViews();
			if(mOnTrackClickListener != null) {
				mOnTrackClickListener.onTrackMoved(TrackLayouts.TRACK_TYPE_DECO);
			}
		}

		// Restores the dragged chip when the drop is refused; after an accepted drop that view has
		// already been replaced.
		item.setVisibility(View.VISIBLE);
		isDragging = false;
		requestDisallowInterceptTouchEvent(false);
		invalidate();
	}

	/**
	 * Switches every line and chip between 30dp and 10dp heights, refreshes the stored tops for
	 * the new step, then reapplies track 0's bottom margin.
	 */
	public void setExpand(boolean expand) {
		isExpand = expand;

		final int trackHeight;
		if(isExpand) {
			trackHeight = height30;
		} else {
			trackHeight = height10;
		}
		int totalHeight = trackHeight + margin3;

		// track 의 position 을 저장해 놓는다
		final int itemsSize = mItems.size();
		for(int i = 0; i < itemsSize; i++) {
			if(mTrackLines.get(i) == null) continue;
			LayoutParams layoutParams = (LayoutParams) mTrackLines.get(i).getLayoutParams();
			layoutParams.height = trackHeight;
			if(i > 0) layoutParams.bottomMargin = margin3;
			mTrackLines.get(i).setExpand(isExpand);
			mTrackLines.get(i).setLayoutParams(layoutParams);

			mTopPositions.append(i, (itemsSize - (i + 1)) * totalHeight);
			int childCount = mTrackLines.get(i).getChildCount();
			for(int j = 0; j < childCount; j++) {
				View view = mTrackLines.get(i).getChildAt(j);
				((DecoChipView) view).setExpand(isExpand);
			}
		}

		invalidate();

		updateMarginBottom(visibleBottomView);
	}

	/**
	 * Returns the top of the visible part of the item's track line, in that line's own
	 * coordinates.
	 */
	public int getTrackLineOffsetY(DecoItem item) {
		if(mItems != null) {
			DecoTrackLine trackLine = mTrackLines.get(item.getTrackIndex());

			final Rect r = new Rect();
			trackLine.getLocalVisibleRect(r);

			return r.top;
		}
		return 0;
	}

	/**
	 * Scrolls so the item's track line becomes fully visible. The visible share is the global
	 * visible area as a percentage of the line's full area. If the line is not visible at all, it
	 * scrolls by its local bottom minus the scroll view height. If it is partly visible, it
	 * scrolls by the hidden top or bottom amount.
	 */
	public void updateScrollPosition(DecoItem deco, MaxHeightScrollView scrollView) {
		if(mItems != null) {
			DecoTrackLine trackLine = mTrackLines.get(deco.getTrackIndex());

			final Rect rect_local = new Rect();
			boolean isVisible_local = trackLine.getLocalVisibleRect(rect_local);

			final Rect rect_global = new Rect();
			boolean isVisible_global = trackLine.getGlobalVisibleRect(rect_global);

			int _height = rect_global.height();
			int _width = rect_global.width();

			int areaInt = _width * _height;
			double areaDouble = (areaInt * 100.0) / (trackLine.getWidth() * trackLine.getHeight());
			int percent = (int) areaDouble;

			/* 스티커를 추가했을 때 화면에 보이지 않는 부분에 대한 처리 */
			LOG.i(TAG, "updateScrollPosition scrollView height:" + scrollView.getHeight());
			LOG.i(TAG, "updateScrollPosition global:" + isVisible_global + " local:" + isVisible_local);
			LOG.i(TAG, "updateScrollPosition -------------------------------");
			if(!isVisible_local) {
				int scrollBy = rect_local.bottom - scrollView.getHeight();
				LOG.i(TAG, "updateScrollPosition 화면에서 안보임 - scrollBy:" + scrollBy);
				scrollView.scrollBy(0, scrollBy);
			} else {
				if(percent < 100) {
					int scrollBy = 0;
					// A positive local top means the top of the line is cut off, so the view
					// scrolls up by that amount; otherwise it scrolls down by the hidden bottom
					// part.
					if(rect_local.top > 0) {
						scrollBy = -rect_local.top;
						LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + scrollBy);
						scrollView.scrollBy(0, scrollBy);
					} else {
						scrollBy = trackLine.getHeight() - rect_local.bottom;
						LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + scrollBy);
						scrollView.scrollBy(0, scrollBy);
					}
				}
			}
		}
	}
}
