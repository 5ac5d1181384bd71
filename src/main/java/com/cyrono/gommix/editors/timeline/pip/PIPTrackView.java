/*
 * Shows picture-in-picture items as chips on stacked horizontal rows and keeps the timeline model
 * in step with those views. mItems and mTrackLines are parallel: list i holds the TrackItem
 * objects of row i in start order, and child c of that row's PIPTrackLine shows item c, which
 * updateViews, removeItem and the drag code all rely on. Rows are inserted so that row 0 is the
 * bottom child, and mTopPositions records each row's y in pixels for drag hit tests. Items enter
 * through updateItems, addItem or setItem (the last two cut a new item so it ends where the next
 * chip starts), and each row is given this view as its OnDraggingListener, whose callbacks handle
 * handle trims (startEditMode/endEditMode) and moves (startDrag, dragging, endDrag) and report to
 * the TrackLayouts.OnTrackClickListener. Times are in milliseconds and become pixels by dividing
 * by EditorActivity.PIXEL_MILLISECONDS.
 */
package com.cyrono.gommix.editors.timeline.pip;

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
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.text.OnDraggingListener;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class PIPTrackView extends LinearLayout implements OnDraggingListener {
	private static final String TAG = "PIPTrackView";

	/**
	 * Number of rows canAddItem searches, indices 0 to 2; setItem and updateItems create rows
	 * without consulting it.
	 */
	private static final int MAX_TRACK = 3;

	/**
	 * Row views, index-aligned with mItems; createTrackLine inserts row k directly above row k-1,
	 * so index 0 is the bottom row on screen.
	 */
	private ArrayList<PIPTrackLine> mTrackLines = new ArrayList<>();
	private TrackLayouts.OnTrackClickListener mOnTrackClickListener;

	/**
	 * Per-row item lists kept in start-offset order; entry c of list i is the model of child c of
	 * mTrackLines.get(i), and getItems(int) hands out these lists themselves.
	 */
	private ArrayList<ArrayList<TrackItem>> mItems = new ArrayList<ArrayList<TrackItem>>();

	/**
	 * Pixel shift added only to the first chip's left margin in each row; later chips are laid out
	 * after it by LinearLayout and so move with it.
	 */
	private int mPlayOffset;

	/** 트랙 사이 간격 */
	private int margin6 = 0;

	/** 트랙 Top 위치 */
	private final SparseIntArray mTopPositions = new SparseIntArray();

	/**
	 * Half-transparent snapshot of the dragged chip, drawn by dispatchDraw while isDragging is
	 * set.
	 */
	private BitmapDrawable mDraggingDrawable;
	/**
	 * Ghost bounds that follow the finger on both axes; dragging hit-tests the rows against it.
	 */
	private Rect mDraggingRect;
	/**
	 * Bounds the snapshot is actually drawn at: x follows the finger plus any magnet snap, y is
	 * snapped to the top of the row under mDraggingRect.
	 */
	private Rect mDrawableRect;

	/** 드래그 중 가로 방향 이동 거리 */
	private int mDraggingDeltaX;

    /**
     * Row heights in pixels for the expanded (38dp) and collapsed (6dp) states; height6 also
     * serves as the row gap in createTrackLine.
     */
    private int height38;
    private int height6;

	/** 엔터티 사이 최소 간격(500ms) */
	public static final int MINIMUM_ADD_DURATION = 500;

	/** 드래그 시작 여부 */
	private boolean isDragging;

	/** View Expand/Collapse 구분값 */
	private boolean isExpand = true;

	/**
	 * 12dp, used by updateMarginBottom as the bottom margin of row 0.
	 */
	private int mDefaultTopMargin = 0;
	private int mCollapseTopMargin = 0;

	/** 이동, 삭제 등 작업 중인 Chip View의 아래 레이어 Chip View의 비활성화를 표시하기 위한 ColorFilter on/off */
	private boolean isColorFilterEnabled = false;

	/** 드래깅 모드에서 사용할 ColorFilter */
	private ColorMatrixColorFilter mGrayScaleFilter = new ColorMatrixColorFilter(
			new float[] { 0.299F, 0.587F, 0.114F, 0, 0, 0.299F, 0.587F,
					0.114F, 0, 0, 0.299F, 0.587F, 0.114F, 0, 0, 0, 0, 0, 1, 0 });

    // 마그넷
    private static final int MAGNET_LEFT = 1;
    private static final int MAGNET_RIGHT = 2;
    /**
     * Counts of consecutive dragging() frames that snapped to a neighbour chip's edge; a frame
     * without any snap resets them to 0, so the vibration fires only on the frame a snap begins.
     */
    private int mMagnetLeft = 0;
    private int mMagnetRight = 0;
    /**
     * Half-width in pixels of the snap zone around each chip edge and around the play line; an
     * edge closer than 5px snaps.
     */
    private static final int MAGNET_STRENGTH = 5;
    /**
     * The same counters for snaps onto the play line at the view's horizontal centre.
     */
    private int mMagnetPlayLineLeft = 0;
    private int mMagnetPlayLineRight = 0;
    /**
     * Argument passed to Utils.vibrator when a snap begins.
     */
    private static final int MAGNET_VIBRATOR_DELAY = 20;

	/**
	 * Each constructor chains down to the four-argument one, so initViews runs exactly once; that
	 * LinearLayout constructor needs API level 21.
	 */
	public PIPTrackView(Context context) {
		this(context, null);
	}

	public PIPTrackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PIPTrackView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public PIPTrackView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews();
	}

    /**
     * Converts the dp sizes to pixels once; this has to happen before any row exists, since
     * createTrackLine, updateViews and setExpand read them.
     */
    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);

        height38 = Utils.getDimensionToPixel(getContext(), 38);
        height6 = Utils.getDimensionToPixel(getContext(), 6);
        margin6 = Utils.getDimensionToPixel(getContext(), 6);
        mDefaultTopMargin = Utils.getDimensionToPixel(getContext(), 12);
		mCollapseTopMargin = Utils.getDimensionToPixel(getContext(), 5);
    }

	/** TrackLines 에 edit mode 가 존재하거나, drag 중일 경우 */
	public boolean isDragging() {
		// True while a drag snapshot is active or any row reports isEditing; the loop stops at the
		// first editing row so a later non-editing row cannot clear the flag.
		boolean isEditMode = false;
		for (PIPTrackLine line : mTrackLines) {
			isEditMode = line.isEditing();
			if (isEditMode) {
				break;
			}
		}
		return isDragging || isEditMode;
	}

	/** TrackLines 에 edit mode 가 존재하고, 증가/감소 handle 중인 경우 */
	public boolean isDraggingHandle() {
		// This local hides the isDragging field, so only the rows' edit state is reported, not an
		// active drag.
		boolean isDragging = false;
		for (PIPTrackLine line : mTrackLines) {
			if (line == null)
				continue;

			isDragging = line.isEditing();
			if (isDragging) {
				break;
			}
		}
		return isDragging;
	}

	/**
	 * Last value given to updateMarginBottom, kept so setExpand can pass it back in.
	 */
	private boolean visibleBottomView = false;

	public void updateMarginBottom(boolean visibleBottomView) {
		this.visibleBottomView = visibleBottomView;

		// Row 0 is the bottom row, and it gets the 12dp bottom margin; an empty view is left
		// alone.
		if (mTrackLines.size() > 0) {
			PIPTrackLine trackLine = mTrackLines.get(0);
			if (trackLine != null) {
				LayoutParams params = (LayoutParams) trackLine.getLayoutParams();
				params.bottomMargin = mDefaultTopMargin;
				trackLine.setLayoutParams(params);
			}
		}
	}

	/**
     * 새 Chip 추가 가능 여부 체크 및 새 ChipView 추가가 가능한 Track Index 제공<br/>
     * Chip 추가위치가 겹침, Chip 최대 추가 가능 갯수 체크 위한 메소드
     *
     * @param offset Chip 추가 시작시간(ms)
     * @return
     */
    public int canAddItem(int offset) {
        // Returns the lowest row index where canAddItemInternal allows a chip starting at offset,
        // or -1 when rows 0 to MAX_TRACK-1 all refuse. A row that does not exist yet counts as
        // free, so with two blocked rows the answer is 2.
        for (int trackIndex = 0; trackIndex < MAX_TRACK; trackIndex++) {
            if (canAddItemInternal(trackIndex, offset)) {
                return trackIndex;
            }
        }
        return -1;
    }

	// This method is used to check if an item can be added next
	public boolean canNextAddItem(TrackItem newItem) {
		return canNextAddItemInternal(newItem);
	}

	/**
	 * Walks the item's row in list order and adjusts newItem in place instead of refusing: once an
	 * existing chip ends exactly at the new start, a later chip it would run into either shortens
	 * it to the gap (when that is at least 500ms) or pushes its start to that chip's end. Every
	 * path returns true. Example: chips 0–1000 and 1600–2000, new item at 1000 for 800ms is cut to
	 * 600ms ending at 1600; with the second chip at 1300–2000 the gap is 300ms, so the item moves
	 * to start at 2000.
	 */
	private boolean canNextAddItemInternal(TrackItem newItem) {
		boolean lastAddedItem = false;

		// The row index comes from the item itself and must name an existing list, or get throws
		// IndexOutOfBoundsException.
		int trackIndex = newItem.getPipTrackIndex();
		int childCount = mItems.get(trackIndex).size();

		// 배열을 돌면서 현재 들어갈 아이템의 offset ~ duration 값들이 기존 Item들과 중복되는지 확인한다.
		for (int i = 0; i < childCount; ++i) {
			// Read inside the loop so a start moved in an earlier iteration is used against the
			// following chips.
			final int newOffset = newItem.getStartOffset();
			final int newSize = newItem.getCurrentDuration();
			final int newDuration = newOffset + newSize;

			TrackItem chip = mItems.get(trackIndex).get(i);
			final int existingOffset = chip.getStartOffset();
			final int existingSize = chip.getCurrentDuration();
			final int existingDuration = existingOffset + existingSize;

			if (existingDuration == newOffset) {
				// 현재의 위치를 확인하고 추가할 아이템이 endOffset 값으로 붙어서 추가되는 경우는 겹침으로 판단하지 않는다.
				lastAddedItem = true;
			} else if (lastAddedItem) {
				// 최종적으로 이 아이템이 최종적으로 붙어있는 아이템 뒤에 추가 할 경우 확인한다.
				if (newDuration > existingOffset) { // 겹침 발생 : 재생시간 확인 필요
					int playDuration = existingOffset - newOffset;
					if (playDuration >= MINIMUM_ADD_DURATION) { // 최소 추가 조건인 500
						// 이상일 경우만 자동 재생시간 조절 가능.
						newItem.setCurrentDuration(playDuration);
						// End offset and play end move with the duration so the timeline range and
						// the source range stay the same length.
						newItem.setEndOffset(newOffset + playDuration);
						newItem.setPlayEndTime(newItem.getPlayStartTime()
								+ playDuration);
						LOG.i(TAG, "해당 위치에 추가 가능(playDuration 값 수정):" + playDuration);
						LOG.i(TAG, "추가하려는 아이템 값-1:" + newItem.getStartOffset()
								+ " duration:" + newItem.getCurrentDuration());
						return true;
					} else {
						// 재생시간이 부족할 경우 현재 아이템의 endOffset 값으로 offset 값을 setting 하여 새로운
						// 위치에서 다시 비교를 수행한다.
						LOG.i(TAG,
								"재생시간이 부족할 경우 현재 아이템의 endOffset 값으로 offset 값을 설정:"
										+ existingDuration);
						newItem.setStartOffset(existingDuration);
						newItem.setEndOffset(existingDuration + newItem.getCurrentDuration());
					}
				}
			}
		}

		LOG.i(TAG, "추가하려는 아이템 값-2:" + newItem.getStartOffset() + " duration:"
				+ newItem.getCurrentDuration());
		return true;
	}

	/**
     * 추가할 Chip 정보를 입력하여 Chip View 추가
     *
     * @param trackIndex 추가할 Track Index(Track Index 가 동일하고, Chip 시작시간(offset) 은 Chip 사이 시간 간격이 존재해야 함.
     *                   최소 간격 ${MINIMUM_ADD_DURATION} ms 여야 함)
     * @param newItem ChipView 에 설정할 정보 객체 Model
     */
    public void addItem(int trackIndex, TrackItem newItem) {
        LOG.i(TAG, "addItem trackIndex:" + trackIndex);

		int addedPosition = 0;
		boolean isPositionFound = false;

		// The row must already exist; unlike setItem, addItem never creates rows. The first chip
		// starting after the new one sets the insert position, and if the gap is shorter than the
		// new duration the item is cut to end at that chip. Example: a new item at 1000 for 2000ms
		// before a chip at 2500 becomes 1000–2500 with duration 1500.
		ArrayList<TrackItem> items = mItems.get(trackIndex);
		for (int c = 0; c < items.size(); ++c) {
			TrackItem chip = items.get(c);
			if (chip.getStartOffset() > newItem.getStartOffset()) {
				int differentPosition = chip.getStartOffset()
						- newItem.getStartOffset();
				if (differentPosition < newItem.getCurrentDuration()) {
					newItem.setEndOffset(newItem.getStartOffset()
							+ differentPosition);
					newItem.setPlayEndTime(newItem.getPlayStartTime()
							+ differentPosition);
					newItem.setCurrentDuration(differentPosition);
				}
				addedPosition = c;
				isPositionFound = true;
				items.add(addedPosition, newItem);
				break;
			}
        }

		// No later chip: the item goes last, uncut.
		if (!isPositionFound) {
			addedPosition = items.size();
			items.add(newItem);
		}

		// The chip view is inserted at the same index as the model so child c and list entry c
		// stay the same item; updateViews then computes its margin.
		PIPChipView chip = new PIPChipView(getContext());
		chip.setExpand(isExpand);
		chip.setItem(newItem);
		chip.setCurrentDuration(newItem.getCurrentDuration());
		chip.setPlayStartTime(newItem.getPlayStartTime());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
        params.width = newItem.getPipWidth();
        chip.setLayoutParams(params);
        LOG.i(TAG, "addItem createTrackLine addView addedPosition:" + addedPosition);
        mTrackLines.get(trackIndex).addView(chip, addedPosition);
		// Rows start GONE in createTrackLine and are shown once they hold a chip.
		mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
		updateViews();
	}

	/**
	 * Logs each row's items with their start and end offsets; changes nothing.
	 */
	@Override
	public void debug() {
		for (int i = 0; i < mItems.size(); i++) {
			ArrayList<TrackItem> list = mItems.get(i);
			int size = list.size();
			LOG.i(TAG, "debug TrackItem ArrayList.get(" + i + ") - childCount:"
					+ size);
			for (int a = 0; a < size; ++a) {
				TrackItem chip = list.get(a);
				LOG.i(TAG, "debug ---------- TrackItem[" + a + "] - "
						+ chip.getStartOffset() + " ~ " + chip.getEndOffset());
			}
		}
	}

	/**
	 * 새 Chip 추가 가능 여부 체크<br/>
	 * Chip 추가위치가 겹침 여부 및 최소 시간 간격 여부 확인<br/>
	 *
	 * @param trackIndex
	 *            추가할 Track Index
	 * @param offset
	 *            새 Chip 추가 시작시간(ms)
	 * @return
	 */
	private boolean canAddItemInternal(int trackIndex, int offset) {
		// A row that does not exist counts as free. Otherwise chips are taken in start order: an
		// offset inside a chip's [start, end) is refused, one before a chip passes only with at
		// least 500ms to spare, and one after the last chip passes. Example with chips 0–1000 and
		// 2000–3000: 1700 is refused (300ms gap), 1200 passes (800ms), 3000 passes; an empty row
		// passes.
		if (mItems.size() > trackIndex) {
			ArrayList<TrackItem> items = mItems.get(trackIndex);
			for (int c = 0; c < items.size(); ++c) {
				TrackItem chip = items.get(c);
				int startOffset = chip.getStartOffset();
				int endOffset = chip.getEndOffset();
				if (offset >= startOffset && offset < endOffset) {
					return false;
				} else if (offset < startOffset) {
					return startOffset - offset >= MINIMUM_ADD_DURATION;
				} else if (items.size() - 1 == c) {
					return true;
				}
			}
		}

		return true;
	}

    /**
     * Index-aligned with the row's children; throws if either index is out of range.
     */
    public TrackItem getItem(int trackIndex, int chipIndex) {
        return mItems.get(trackIndex).get(chipIndex);
    }

	/**
	 * Flattens all rows into a new list, row 0 first; the TrackItem objects in it are the ones
	 * this view holds.
	 */
	public ArrayList<TrackItem> getItems() {
		ArrayList<TrackItem> items = new ArrayList<>();
		for (int i = 0; i < mItems.size(); i++) {
			items.addAll(mItems.get(i));
		}
		return items;
	}

	/**
	 * Returns the live list, so a caller that changes it changes this view's model without any
	 * chip view being rebuilt.
	 */
	public ArrayList<TrackItem> getItems(int trackIndex) {
		return mItems.get(trackIndex);
	}

	/**
	 * Right edge in pixels of the chip before selectedIndex: its start converted to pixels plus
	 * its width, or 0 for the first chip. updateViews subtracts it because LinearLayout measures
	 * each left margin from the previous child's right edge. Example: a previous chip at pixel 100
	 * that is 50 wide and a current chip at pixel 300 give a margin of 300 - 150 = 150.
	 */
	private int getBeforeOffset(int trackIndex, int selectedIndex) {
		int margin = 0;
		if (selectedIndex > 0) {
			TrackItem beforeItem = mItems.get(trackIndex).get(selectedIndex - 1);
			final int beforeOffset = Math.round(beforeItem.getStartOffset() / EditorActivity.PIXEL_MILLISECONDS);
			margin = beforeOffset + beforeItem.getPipWidth();
		}
		return margin;
	}

	/**
	 * EditMode 적용<br/>
	 * 해당 ChipView 를 Handler 가 표시되는 상태로 변경<br/>
	 * 트랙 재생 시간 변경(시작, 끝 위치) 가능
	 *
	 * @param selectedItem
	 *            선택 ChipView 에 설정 되었던 Model 객체
	 */
	public void setEditMode(TrackItem selectedItem) {
		final int trackSize = mItems.size();

		// With an item, finds the first row whose list contains it (by equals) and switches that
		// row to edit mode at its index; with null, every row leaves edit mode.
		if (selectedItem != null) {
			for (int trackIndex = 0; trackIndex < trackSize; trackIndex++) {
				int selectedIndex = mItems.get(trackIndex).indexOf(selectedItem);
				if (selectedIndex >= 0) {
					if (mTrackLines.get(trackIndex) != null) {
						mTrackLines.get(trackIndex).setEditMode(true, selectedIndex);
						break;
					}
				}
			}
		} else {
			for (int i = 0; i < trackSize; ++i) {
				if (mTrackLines.get(i) != null) {
					mTrackLines.get(i).setEditMode(false);
				}
			}
		}
	}

	/**
	 * ChipView 를 포함하는 Track View 생성<br/>
	 * 트랙사이 간격, 트랙 높이 등의 정보에 따라 지정
	 *
	 * @param trackIndex
	 *            트랙 위치
	 */
	private void createTrackLine(int trackIndex) {
		// Inserting at childCount - trackIndex puts row k directly above row k-1; rows built 0, 1,
		// 2 in turn each land at child 0, giving 2, 1, 0 from top to bottom.
		final int viewIndex = this.getChildCount() - trackIndex;
		LOG.i(TAG, "createTrackLine : " + trackIndex + " viewIndex:" + viewIndex);

		// Height follows the expand state and the gap is 6dp, so a collapsed row takes 12dp of
		// vertical space and an expanded one 44dp.
		int trackHeight = isExpand ? height38 : height6;
		int trackMargin = height6;

		int baseHeight = trackHeight + trackMargin;

		PIPTrackLine trackLine = new PIPTrackLine(getContext());
		trackLine.setOrientation(LinearLayout.HORIZONTAL);
		// Hidden until a chip is added to it.
		trackLine.setVisibility(View.GONE);
		// Half a display width of padding on both sides; with clipToPadding off, chips can still
		// draw inside that padding.
		trackLine.setPadding(EditorActivity.HALF_DISPLAY_WIDTH, 0,
				EditorActivity.HALF_DISPLAY_WIDTH, 0);
		trackLine.setClipToPadding(false);
		trackLine.setClickable(true);
		// The row's edit and drag callbacks come back to this view through OnDraggingListener.
		trackLine.setOnDraggingListener(this);
		trackLine.setTrackIndex(trackIndex);

		LayoutParams lineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, trackHeight);

		// Row 0 gets no gap here; its bottom margin comes from updateMarginBottom.
		if (trackIndex > 0) {
			lineParams.bottomMargin = margin6;
		}

		addView(trackLine, viewIndex, lineParams);

		// 트랙 라인 추가
		mTrackLines.add(trackIndex, trackLine);

		// 트랙 간 높이 데이터를 기록한다.
		final int trackSize = mTrackLines.size();
		// Every row's top is rewritten, since inserting a row shifts all rows above it. Row i's
		// top is (rows - i - 1) × base height, so three expanded rows get 88dp, 44dp and 0 (in
		// pixels) for rows 0, 1 and 2; append overwrites keys already present.
		for (int i = 0; i < trackSize; i++) {
			mTopPositions.append(i, (trackSize - (i + 1)) * baseHeight);
		}

		LOG.i(TAG, "createTrackLine mTopPositions:" + mTopPositions);
        LOG.i(TAG, "createTrackLine trackSize:" + mTrackLines.size() + " getChildCount:" + getChildCount() + "/" + this.hashCode());
        // Logging only; it casts every child to PIPTrackLine, so this view must hold nothing but
        // rows.
        for (int i = 0; i < getChildCount(); ++i) {
            LOG.i(TAG, "[" + i + "] trackIndex:" + ((PIPTrackLine)getChildAt(i)).getTrackIndex());
        }
	}

    /** 트랙 수 구하는 메소드 */
    private int getTrackSize(ArrayList<TrackItem> items) {
        // Counts distinct track indices, not the highest one: indices 0, 0, 2 give 2.
        final int size = items.size();
        ArrayList<Integer> tracks = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            TrackItem chip = items.get(i);
            int pipTrackIndex = chip.getPipTrackIndex();
            if (!tracks.contains(pipTrackIndex)) tracks.add(pipTrackIndex);
        }
        return tracks.size();
    }

	/**
	 * Rebuilds everything from a fresh list; the return value compares the distinct track count
	 * with the row count from before the clear. Each item is replaced by its copy() result, and
	 * that object, not the caller's, is stored and shown. Track indices must lie in 0 to count-1,
	 * since only that many rows are made, and each row's items must arrive in start order because
	 * updateViews places each chip relative to the one before.
	 */
	public boolean updateItems(ArrayList<TrackItem> items) {
		boolean isUpdate = false;
		final int newTrackSize = getTrackSize(items);
		isUpdate = newTrackSize != mTrackLines.size();
		LOG.i(TAG, "addNow newTrackSize:" + newTrackSize + " mTrackLinesSize:" + mTrackLines.size());
		removeItems();
		for (int i = 0; i < newTrackSize; ++i) {
            createTrackLine(i);
            mItems.add(i, new ArrayList<TrackItem>());
        }

		for (int i = 0; i < items.size(); ++i) {
			TrackItem item = items.get(i).copy();
			int trackIndex = item.getPipTrackIndex();
			mItems.get(trackIndex).add(item);

			PIPChipView chipView = new PIPChipView(getContext());
			chipView.setExpand(isExpand);
			chipView.setItem(item);
			chipView.setCurrentDuration(item.getCurrentDuration());
			chipView.setPlayStartTime(item.getPlayStartTime());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.width = item.getPipWidth();
			chipView.setLayoutParams(params);

			mTrackLines.get(trackIndex).addView(chipView);
			mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
		}

		updateViews();
		invalidate();

		return isUpdate;
	}

	/**
	 * List positions stay as they are; only start and end offsets are rewritten, each item keeping
	 * its current duration, and no chip view or margin is recomputed.
	 */
	public void swapTrackItem(int trackIndex, int from, int to) {
		ArrayList<TrackItem> list = mItems.get(trackIndex);
		int big = 0, small = 0;
		if (from > to) {
			big = from;
			small = to;
		} else {
			big = to;
			small = from;
		}
		int smallStartOffset = list.get(small).getStartOffset();
		int smallEndOffset = list.get(small).getEndOffset();
		int smallCurrentDuration = list.get(small).getCurrentDuration();

		int bigStartOffset = list.get(big).getStartOffset();
		int bigEndOffset = list.get(big).getEndOffset();
		int bigCurrentDuration = list.get(big).getCurrentDuration();
		// bigToInterval is only logged.
		int bigToInterval = bigStartOffset - smallEndOffset;

		// The caller (SwapAdapter.onItemMove) has already swapped the two in the list, so small
		// holds the later chip. Worked example with small = 3000–4000 and big = 0–1000: small
		// moves to 0–1000, and big starts at 1000 + |3000 - 1000| = 3000, ending at 4000, which
		// keeps the gap. Chip views are left untouched here.
		list.get(small).setStartOffset(bigStartOffset);
		list.get(small).setEndOffset(
				list.get(small).getStartOffset() + smallCurrentDuration);

		list.get(big).setStartOffset(
				list.get(small).getEndOffset()
						+ Math.abs(smallStartOffset - bigEndOffset));
		list.get(big).setEndOffset(
				list.get(big).getStartOffset() + bigCurrentDuration);

		LOG.i(TAG, "swapTrackItem from:" + from + " to:" + to);
		LOG.i(TAG, "swapTrackItem big:" + big);
		LOG.i(TAG, "swapTrackItem small:" + small);
		LOG.i(TAG, "swapTrackItem smallStartOffset:" + smallStartOffset);
		LOG.i(TAG, "swapTrackItem smallEndOffset:" + smallEndOffset);
		LOG.i(TAG, "swapTrackItem smallCurrentDuration:" + smallCurrentDuration);
		LOG.i(TAG, "swapTrackItem bigStartOffset:" + bigStartOffset);
		LOG.i(TAG, "swapTrackItem bigCurrentDuration:" + bigCurrentDuration);
		LOG.i(TAG, "swapTrackItem bigToInterval:" + bigToInterval);
	}
	
	/**
     * 새 Chip View 추가
     *
     * @param trackIndex
     *            Chip View 추가될 트랙 위치
     * @param newItem
     *            Chip View 에 표시할 정보 객체(ChipView.setItem()에 설정될 객체<br/>
     *            ${newItem.getStartOffset()} 이 이전 Chip 정보 값들에 대해 중복 체크
     */
    public void setItem(int trackIndex, TrackItem newItem) {
        LOG.i(TAG, "setItem trackIndex:" + trackIndex + " created:" + newItem.getCreatedTime());
        int addedPosition = 0;
        boolean isPositionFound = false;
        boolean isCollide = false;

        // When the row exists there are three passes: a trim pass shortens newItem to end at the
        // first chip starting after it, a collision pass decides whether it still overlaps a chip,
        // and the insert pass below places it in start order. When the row does not exist, every
        // missing row up to trackIndex is created empty first.
        int trackSize = mTrackLines.size();
		if (trackIndex < trackSize) {
			ArrayList<TrackItem> items = mItems.get(trackIndex);
			for (int c = 0; c < items.size(); ++c) {
				TrackItem chip = items.get(c);
				// Trim runs before the collision test so that test sees the shortened item.
				// Example: 2500 for 1000ms before a chip at 3000 becomes 2500–3000 and then only
				// touches that chip.
				if (chip.getStartOffset() > newItem.getStartOffset()) {
					int differentPosition = chip.getStartOffset()
							- newItem.getStartOffset();
					if (differentPosition < newItem.getCurrentDuration()) {
						newItem.setEndOffset(newItem.getStartOffset()
								+ differentPosition);
						newItem.setPlayEndTime(newItem.getPlayStartTime()
								+ differentPosition);
						newItem.setCurrentDuration(differentPosition);
					}
					break;
				}
			}

			LOG.e(TAG, "createTrackLine case 2 - trackSize: " + trackSize
					+ " trackIndex:" + trackIndex);
			final int childCount = mItems.get(trackIndex).size();
			final int newOffset = newItem.getStartOffset();
			final int newSize = newItem.getCurrentDuration();
			final int newDuration = newOffset + newSize;

			for (int c = 0; c < childCount; ++c) {
				LOG.e(TAG, "createTrackLine case 2 - childCount: " + childCount
						+ " c:" + c);
				TrackItem chip = mItems.get(trackIndex).get(c);
				final int existingOffset = chip.getStartOffset();
				final int existingSize = chip.getCurrentDuration();
				final int existingDuration = existingOffset + existingSize;

				// An item that only touches a neighbour's edge is not a collision, but one that
				// starts at the same time is.
				if ((newOffset >= existingOffset && newOffset < existingDuration)
						|| (newDuration > existingOffset && newDuration < existingDuration)) {
					LOG.e(TAG,
							"createTrackLine case 2 - 기존 아이템과 위치가 겹침 - 새로운 트랙 생성 필요");
					// On a collision the item gets its own new row at trackIndex: this row and
					// every row above are renumbered one higher, along with their items' track
					// index. Example: a chip 1000–3000 on row 0 and a new item at 2000 for 1000ms
					// leave the old chip on row 1 and put the new item alone on row 0.
					for (int i = trackIndex; i < mTrackLines.size(); ++i) {
						PIPTrackLine track = mTrackLines.get(i);
						track.setTrackIndex(i + 1);

						// 기존 트랙 라인 정보 수정
						int size = mItems.get(i).size();
						for (int j = 0; j < size; ++j) {
							mItems.get(i).get(j).setPipTrackIndex(i + 1);
							LOG.e(TAG, "createTrackLine case 2 기존 트랙라인[" + i
									+ "] 트랙아이템[" + j + "] 트랙인덱스:"
									+ mItems.get(i).get(j).getPipTrackIndex());
						}
					}
					isCollide = true;
				}
			}

			if (isCollide) {
				// Row view and list are both inserted at trackIndex so the parallel lists stay
				// aligned with the renumbered rows.
				createTrackLine(trackIndex);

				mItems.add(trackIndex, new ArrayList<TrackItem>());
			}
		} else {
			LOG.d(TAG, "createTrackLine case 1 - trackSize: " + trackSize + " trackIndex:" + trackIndex);
			// Rows are created in ascending order so each createTrackLine call places row i above
			// the rows already present.
			for (int i = 0; i <= trackIndex; ++i) {
				if (i >= trackSize) {
					createTrackLine(i);

                    mItems.add(i, new ArrayList<TrackItem>());
				}
			}
		}

        // Insert pass with the same rule as addItem, keeping the model index and the chip view
        // index equal; after a collision the row is empty and the item goes in uncut.
        ArrayList<TrackItem> items = mItems.get(trackIndex);
        for (int c = 0; c < items.size(); ++c) {
            TrackItem chip = items.get(c);
            if (chip.getStartOffset() > newItem.getStartOffset()) {
                int differentPosition = chip.getStartOffset() - newItem.getStartOffset();
                if (differentPosition < newItem.getCurrentDuration()) {
                    newItem.setEndOffset(newItem.getStartOffset() + differentPosition);
                    newItem.setPlayEndTime(newItem.getPlayStartTime() + differentPosition);
                    newItem.setCurrentDuration(differentPosition);
                }
                addedPosition = c;
                isPositionFound = true;
                items.add(addedPosition, newItem);
                break;
            }
        }

		if (!isPositionFound) {
            addedPosition = items.size();
            items.add(newItem);
        }

		PIPChipView chip = new PIPChipView(getContext());
		chip.setExpand(isExpand);
		chip.setItem(newItem);
		chip.setCurrentDuration(newItem.getCurrentDuration());
		chip.setPlayStartTime(newItem.getPlayStartTime());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
        params.width = newItem.getPipWidth();
        chip.setLayoutParams(params);
        LOG.i(TAG, "setItem createTrackLine addView addedPosition:" + addedPosition);
        mTrackLines.get(trackIndex).addView(chip, addedPosition);

		mTrackLines.get(trackIndex).setVisibility(View.VISIBLE);
		updateViews();
	}

	/**
	 * 트랙뷰내 각각의 트랙라인들 위치 및 Chip View 의 정보들 재설정<br/>
	 * Play Offset, 트랙 높이, 트랙 위치, 트랙 사이 간격 등 max 값 설정 적용
	 */
	private void updateViews() {
		// Vertical step per row in pixels: row height plus the 6dp gap.
		final int height = (isExpand ? height38 : height6) + margin6;
		final int trackSize = mItems.size();
		PIPTrackLine trackLine;
		int playOffset = 0;
		// Besides margins, this pass renumbers every row and item to its list position, which
		// keeps track indices right after rows are inserted or removed.
		for (int i = 0; i < trackSize; i++) {
			// An exception on one row is printed and the loop carries on with the next row.
			try {
				if (mTrackLines.get(i) != null) {
					mTopPositions.append(i, (trackSize - (i + 1)) * height);

					trackLine = mTrackLines.get(i);
					int childCount = trackLine.getChildCount();
					for (int c = 0; c < childCount; c++) {
						PIPChipView chip = (PIPChipView) mTrackLines.get(i)
								.getChildAt(c);
						LayoutParams params = (LayoutParams) chip
								.getLayoutParams();
						// Relies on child c of the row showing list entry c.
						TrackItem item = getItem(i, c);
                        params.width = item.getPipWidth();
						final int chipMargin = Math.round(item.getStartOffset() / EditorActivity.PIXEL_MILLISECONDS);
						final int beforeOffset = getBeforeOffset(i, mItems.get(i).indexOf(item));
						// 아이템의 경우는 이전 아이템들의 길이 만큼 left margin 값을 빼주어 사이에 공간이 생기지 않도록 처리한다.
						playOffset = c == 0 ? mPlayOffset : 0;
						// Only the first chip carries mPlayOffset; later chips inherit it because
						// their margins are measured from the chip before them.
						params.leftMargin = chipMargin + playOffset
								- beforeOffset;
						chip.setCurrentDuration(item.getCurrentDuration());
						chip.setPlayStartTime(item.getPlayStartTime());
						chip.setLayoutParams(params);
						trackLine.setTrackIndex(i);

						item.setPipTrackIndex(i);
					}

					if (i > 0) {
						LayoutParams trackParams = (LayoutParams) trackLine
								.getLayoutParams();
						trackParams.bottomMargin = margin6;
						trackLine.setLayoutParams(trackParams);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sorts each row by start offset and rebuilds its chip views from the sorted list, so child
	 * order matches the model again after offsets were changed elsewhere.
	 */
	public void resetView() {

		int trackSize = mItems.size();
		for (int i = 0; i < trackSize; ++i) {
			// Ascending start order; equal starts compare as 0, and Collections.sort is stable, so
			// such items keep their order.
			Collections.sort(mItems.get(i), new Comparator<TrackItem>() {
				@Override
				public int compare(TrackItem o1, TrackItem o2) {
					if (o1.getStartOffset() > o2.getStartOffset()) {
						return 1;
					} else if (o1.getStartOffset() < o2.getStartOffset()) {
						return -1;
					}
					return 0;
				}
			});
			mTrackLines.get(i).removeAllViews();
			for (TrackItem chip : mItems.get(i)) {
				PIPChipView chipView = new PIPChipView(getContext());
				chipView.setExpand(isExpand);
				chipView.setItem(chip);
				chipView.setCurrentDuration(chip.getCurrentDuration());
				chipView.setPlayStartTime(chip.getPlayStartTime());
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				params.width = chip.getPipWidth();
				chipView.setLayoutParams(params);
				mTrackLines.get(i).addView(chipView);
			}
		}
		updateViews();
		invalidate();
	}

	/**
     * Track State layout 의 재생 위치 값(자식뷰(Track View)의 첫 번째 Chip View 의 left margin)을
     * 재설정하기 위한 메소드.
     *
	 * @param playOffset
	 *            Play Offset (PlayGuide 위치 = playOffset = trackOffset)<br/>
	 *            Track State 재생 설정 시 첫번째 위치하는 chip 의 left margin 값 설정 목적
	 */
	public void setPlayOffset(int playOffset) {
        // Stores the shift for later updateViews runs and applies it now only to each row's first
        // chip, whose left margin becomes its start in pixels plus playOffset; the rest of the row
        // follows that chip.
        mPlayOffset = playOffset;
		final int size = mItems.size();

		for (int a = 0; a < size; ++a) {
			if (mTrackLines.get(a) != null) {
				if (mTrackLines.get(a).getChildCount() > 0) {
					View childView = mTrackLines.get(a).getChildAt(0);
					// A row with children is expected to have a non-empty item list, since the two
					// are kept in step.
					final TrackItem item = mItems.get(a).get(0);
					final int offset = Math
							.round(item.getStartOffset() / EditorActivity.PIXEL_MILLISECONDS);
					LayoutParams params = (LayoutParams) childView.getLayoutParams();
					params.leftMargin = offset + playOffset;
					childView.setLayoutParams(params);
				}
			}
		}
	}

	/**
	 * ChipView 제거<br/>
	 * iItem 인자로 전달되어온 Model 정보를 가지고 있는 ChipView 를 Track View 에서 제거<br/>
	 * 해당 Chip 이 위치한 트랙 라인에 chip 이 한 개도 없을 경우 해당 트랙 라인도 제거
	 *
	 * @param iItem
	 *            추가 시 Chip 의 정보를 가지고 있는 Model 객체
	 */
	@SuppressWarnings("unchecked")
	public void removeItem(TrackItem iItem) {
		// Finds the first item equal to iItem, removes the chip at the same index and the model,
		// and drops the whole row when it becomes empty; rows above then move down one index, and
		// updateViews renumbers them.
		if (iItem != null) {
			final int trackSize = mItems.size();
			outer:
			for (int i = 0; i < trackSize; i++) {
				final int itemSize = mItems.get(i).size();
				for (int a = 0; a < itemSize; a++) {
					if (mItems.get(i).get(a).equals(iItem)) {
						mTrackLines.get(i).removeViewAt(a);
						mItems.get(i).remove(a);

						if (mTrackLines.get(i).getChildCount() == 0) {
                            mItems.remove(i);
                            PIPTrackLine line = mTrackLines.remove(i);
                            removeView(line);
						}
						// Both loops end at once because, after a row is removed, trackSize and i
						// no longer describe mItems.
						break outer;
					}
				}
			}
			updateViews();
		}
	}

	/**
	 * 트랙라인의 모든 Chip 및 등록되어있는 Item 정보들 삭제<br/>
	 * position 값 및 view remove 작업 수행<br/>
	 */
	public void removeItems() {
		// Empties every row and list and removes the row views themselves; afterwards no row
		// exists, so setItem rebuilds rows from index 0.
		final int trackSize = mItems.size();
		for (int i = 0; i < trackSize; i++) {
			if (mTrackLines.get(i) != null) {
				mItems.get(i).clear();
				mTrackLines.get(i).removeAllViews();
			}
		}
		mItems.clear();
		mTrackLines.clear();
		removeAllViews();

		updateViews();
	}

	public void setOnTrackClickListener(
			TrackLayouts.OnTrackClickListener onTrackClickListener) {
		mOnTrackClickListener = onTrackClickListener;
	}

	/**
     * 변경 가능한 Track Index 여부 체크<br/>
     * 해당 Track View(Track index) 의 Chip 변경 가능 위치인지 여부 체크
     *
     * @param movedTrackIndex 검사할 Track Index
     * @param item 선택 Chip Model 객체
     * @param dragXOffset 이동 가능여부 확인하고자 하는 Track 의 새로운 시작 시간을 나타내는 offset 값
     * @param endOffset 새로운 종료 시간
     * @return 해당 위치로 이동 가능여부
     */
	private boolean canDropCurrentPosition(int movedTrackIndex, TrackItem item,
			int dragXOffset, int endOffset) {
		LOG.i(TAG, "canDropCurrentPosition:" + movedTrackIndex + " newOffset:"
				+ dragXOffset + " newDuration:" + endOffset);
		// Ranges are half-open, so a chip may end exactly where another starts. Any other chip
		// overlapping [dragXOffset, endOffset) refuses the drop, and the dragged item itself
		// refuses it when its range would not change. Example against a chip at 2000–3000:
		// 1000–2000 and 3000–3500 pass, 1500–2500 fails.
		ArrayList<TrackItem> items = mItems.get(movedTrackIndex);

		if (items != null) {
			for (TrackItem chip : items) {
				final int existingOffset = chip.getStartOffset();
				final int existingSize = chip.getCurrentDuration();
				final int existingEnd = existingOffset + existingSize;
				if (item != chip) {
					LOG.i(TAG, "canDropCurrentPosition:" + movedTrackIndex
							+ " offset:" + existingOffset + " duration:"
							+ existingEnd);
				} else {
					LOG.e(TAG, "canDropCurrentPosition:" + movedTrackIndex
							+ " offset:" + existingOffset + " duration:"
							+ existingEnd);
				}
				if (item != chip) {
					if (existingOffset < endOffset && dragXOffset < existingEnd) {
						return false;
					}
				}
				// 선택 아이템이 같은 위치에 그대로 있는 경우 이동하지 않음
				else {
					if (existingOffset == dragXOffset
							&& (existingEnd == endOffset)) {
						return false;
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The snapshot is drawn after the children so it sits above every row; it turns gray while
		// isColorFilterEnabled, which dragging sets when it overlaps another chip.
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


	// Implements OnDraggingListener

	@Override
	public void startEditMode(final int trackIndex, View view, boolean seek) {
		// Handle limits: minimumTime is where the source's time zero falls on the timeline (start
		// minus play start) and maximumTime adds the full source length; they are then narrowed to
		// 0, the previous chip's end and the next chip's start. Example: start 5000, play start
		// 2000, max duration 10000 give 3000–13000, and a previous chip ending at 4000 with a next
		// one at 9000 narrow this to 4000–9000.
		int selectedIndex = mTrackLines.get(trackIndex).indexOfChild(view);

		int offset = mItems.get(trackIndex).get(selectedIndex).getStartOffset();
		int playOffset = mItems.get(trackIndex).get(selectedIndex).getPlayStartTime();
		int duration = mItems.get(trackIndex).get(selectedIndex).getMaxDuration();
		int minimumTime = offset - playOffset;
		int maximumTime = minimumTime + duration;

		minimumTime = (minimumTime < 0) ? 0 : minimumTime;

		if (selectedIndex != 0) {
			TrackItem previousItem = mItems.get(trackIndex).get(selectedIndex - 1);
			final int previousEnd = previousItem.getStartOffset()
					+ previousItem.getCurrentDuration();
			if ((previousEnd) > minimumTime) {
				minimumTime = previousEnd;
			}
		}

		if (mItems.get(trackIndex).size() > selectedIndex + 1) {
			TrackItem nextItem = mItems.get(trackIndex).get(selectedIndex + 1);
			final int nextStart = nextItem.getStartOffset();
			if (maximumTime > nextStart) {
				maximumTime = nextStart;
			}
		}

		// Converted to pixels measured from the chip's start: how far the left edge may move left
		// and how far the right edge may reach; with the numbers above, 1000ms and 4000ms worth of
		// pixels.
		int minimumLeft = Math.round((offset - minimumTime) / EditorActivity.PIXEL_MILLISECONDS);
		int maximumRight = Math.round((maximumTime - offset) / EditorActivity.PIXEL_MILLISECONDS);

		PIPChipView chip = (PIPChipView) view;
		chip.setMinimumLeft(minimumLeft);
		chip.setMaximumRight(maximumRight);

		final int trackSize = mItems.size();

		LOG.i(TAG, "startEditMode offset:" + offset + " minimumTime:"
				+ minimumTime + "(" + minimumLeft + ") ~ " + " maximumTime:"
				+ maximumTime + "(" + maximumRight + ") seeking:" + seek);

		// Only the touched row stays in edit mode.
		for (int i = 0; i < trackSize; ++i) {
			if (i != trackIndex) {
				mTrackLines.get(i).setEditMode(false);
			}
		}

		if (mOnTrackClickListener != null) {
			mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_PIP, trackIndex,
					mItems.get(trackIndex).get(selectedIndex), seek);
		}
		// Stops the parents from taking over the touch while a handle is held.
		requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void endEditMode(int trackIndex, View view) {
		PIPChipView chip = (PIPChipView) view;
		if (chip.isTouched()) {
			int selectedIndex = mTrackLines.get(trackIndex).indexOfChild(view);
			TrackItem selectedItem = mItems.get(trackIndex).get(selectedIndex);
			final int offset = selectedItem.getStartOffset();
			final int duration = selectedItem.getCurrentDuration();
			final int minTime = selectedItem.getPlayStartTime();
			final int maxTime = selectedItem.getPlayEndTime();
			final int startDuration = selectedItem.getMaxDuration();

			int width = chip.getCurrentWidth();
			boolean isLeft = chip.isTouchedLeft();
			boolean isRight = chip.isTouchedRight();
			// PIXEL_MILLISECONDS acts as milliseconds per pixel: multiplied here to get a
			// duration, divided elsewhere to get pixels.
			int durationTime = Math.round(width * EditorActivity.PIXEL_MILLISECONDS);

			// Right handle: the start stays, and the new length, raised to at least 500ms, sets
			// the end and the play end.
			if (isRight) {
				LOG.i(TAG, "endEditMode [RIGHT] offset:" + offset
						+ " beforeDuration:" + duration + " AfterDuration:"
						+ durationTime + " currentWidth:" + width);
				durationTime = durationTime < MINIMUM_ADD_DURATION ? MINIMUM_ADD_DURATION : durationTime; 
				selectedItem.setPlayEndTime(minTime + durationTime);
				selectedItem.setCurrentDuration(durationTime);
				selectedItem.setEndOffset(offset + durationTime);
			} else if (isLeft) {
				// Left handle: the length is capped at the source length and the start is moved
				// back from the old end by it, with starts of 1ms or less snapping to 0; the play
				// start moves by the same amount as the start. Example: start 4000, 2000ms long,
				// play start 1000, stretched to 2500ms gives start 3500 and play start 500.
				int newDuration = durationTime >= startDuration ? startDuration : durationTime;
				int newOffset = (offset + duration) - newDuration;
				newOffset = (newOffset <= 1) ? 0 : newOffset;
				selectedItem.setStartOffset(newOffset);
				selectedItem.setPlayStartTime(minTime + duration - newDuration);
				selectedItem.setCurrentDuration(newDuration);

				LOG.v(TAG, "endEditMode [LEFT] offset:" + offset
						+ " newOffset:" + newOffset + " duration:" + duration
						+ " newDuration:" + newDuration);
			}

			// Margins for the whole row are recomputed from the edited model.
			updateViews();
			if (mOnTrackClickListener != null) {
				mOnTrackClickListener.onTrackHandleDragged(TrackLayouts.TRACK_TYPE_PIP);
			}
		}
		// Released whether or not the chip was touched, undoing the request made in startEditMode.
		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void endEditMode(int trackIndex) {
		// Closes edit mode on the other rows and tells the listener that nothing is selected on
		// trackIndex by passing a null item.
		final int trackSize = mItems.size();
		for (int i = 0; i < trackSize; i++) {
			if (i != trackIndex) {
				if (mTrackLines.get(i) != null) {
					mTrackLines.get(i).setEditMode(false);
				}
			}
		}

		if (mOnTrackClickListener != null) {
			LOG.d(TAG, "endEditMode trackIndex:" + trackIndex);
			mOnTrackClickListener.onTrackClick(TrackLayouts.TRACK_TYPE_PIP, trackIndex,
					null, false);
		}

		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void startDrag(int trackIndex, View view) {
		// A drag starts here: the chip is copied into a half-transparent bitmap placed at its
		// row's recorded top, the real chip is hidden, and edit mode closes on the other rows.
		// dragging then moves the copy, and endDrag commits or drops the move.
		isDragging = true;
		mDraggingDeltaX = 0;
		// mTopPositions must already hold trackIndex; a missing key gives 0.
		int top = mTopPositions.get(trackIndex);
		final int left = view.getLeft();
		final int width = view.getWidth();
		final int height = view.getHeight();

		// The chip must have been laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas =  new Canvas(bitmap);
		view.draw(canvas);

		mDraggingDrawable = new BitmapDrawable(getResources(), bitmap);
		// 125 of 255, so the ghost is about half transparent.
		mDraggingDrawable.setAlpha(125);

		// 초기 top 값은 해당 트랙 라인으로 설정
		mDraggingRect = new Rect(left, top, width + left, height + top);

		mDrawableRect = new Rect(mDraggingRect);
		mDraggingDrawable.setBounds(mDrawableRect);
		LOG.i(TAG, "startDrag:" + mDraggingRect.toShortString());

		final int trackSize = mItems.size();
		for (int i = 0; i < trackSize; i++) {
			if (i != trackIndex) {
				if (mTrackLines.get(i) != null) {
					mTrackLines.get(i).setEditMode(false);
				}
			}
		}

		// INVISIBLE keeps the chip's space in the row, so neighbours do not shift during the drag,
		// and the visibility checks in dragging skip it.
		view.setVisibility(View.INVISIBLE);

		invalidate();
		requestDisallowInterceptTouchEvent(true);
		if (mOnTrackClickListener != null) {
			mOnTrackClickListener.onTrackDragStart(TrackLayouts.TRACK_TYPE_PIP);
		}
	}

	@Override
	public void dragging(int trackIndex, View view, int dx, int dy) {
		// mDraggingDeltaX gathers the finger movement plus every snap correction, and endDrag
		// turns it back into milliseconds.
		mDraggingDeltaX += dx;
		mDraggingRect.offset(dx, dy);
		mDrawableRect.offset(dx, 0);

		final int trackSize = mItems.size();
		// The tag is cleared on every frame, so endDrag sees only a snap made on the last frame.
		view.setTag(0);
		boolean magnet = false;

		// 드래그 위치의 트랙 라인 찾기
		Rect tempRect = new Rect();
		// Rows are tested from the highest index, the topmost on screen, and the first whose
		// bounds meet the finger rect sets the ghost's top; if none meets it, the ghost keeps its
		// last row. Rect.intersect changes tempRect, which getHitRect refills on each turn.
		for (int i = trackSize - 1; i >= 0; i--) {
			if (mTrackLines.get(i) != null) {
				mTrackLines.get(i).getHitRect(tempRect);
				if (tempRect.intersect(mDraggingRect)) {
					mDrawableRect.top = mTopPositions.get(i);
					mDrawableRect.bottom = mDrawableRect.top + view.getHeight();
					break;
				}
			}
		}

		int centerOffset = getWidth() / 2;
		// indexOfValue returns an array position; it equals the track index because the keys run
		// from 0 without gaps.
		int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top); // current track index

		// magnet
		isColorFilterEnabled = false;
		// Neighbour snap: each visible chip on the target row has a 10px zone around each edge,
		// and only the first matching chip snaps. Example: a neighbour whose left is 300 catches a
		// ghost whose right edge is at 297, adding 3 to mDraggingDeltaX and moving the ghost so
		// its right edge is 300.
		final int childCount = mTrackLines.get(movedTrackIndex).getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (mTrackLines.get(movedTrackIndex).getChildAt(i)
					.getVisibility() != View.VISIBLE) {
				continue;
			}

			View underlyingChip = mTrackLines.get(movedTrackIndex).getChildAt(i);
			if (underlyingChip != view) {
				underlyingChip.getHitRect(tempRect);
				// Hit rects are relative to the row, so the top is replaced with the row's top in
				// this view to match the ghost's coordinates.
				tempRect.offsetTo(tempRect.left, mTopPositions.get(movedTrackIndex));
				Rect[] magnetRect = getMagnetRect(tempRect);
				if (magnetRect[0].left < mDrawableRect.right && magnetRect[0].right > mDrawableRect.right) {
					magnet = true;
					mMagnetRight = 0;
					mMagnetLeft++;
					int width = mDrawableRect.width();
					int gap = tempRect.left - mDrawableRect.right;
					mDraggingDeltaX += gap;

					mDrawableRect.right = tempRect.left;
					mDrawableRect.left = tempRect.left - width;
					// The tag records the snap side for endDrag: MAGNET_LEFT means the right edge
					// touches a neighbour, MAGNET_RIGHT means the left edge does, and 0 means no snap.
					view.setTag(MAGNET_LEFT);
					break;
				} else if (magnetRect[1].left < mDrawableRect.left && magnetRect[1].right > mDrawableRect.left) {
					magnet = true;
					mMagnetLeft = 0;
					mMagnetRight++;
					int width = mDrawableRect.width();
					int gap = tempRect.right - mDrawableRect.left;
					mDraggingDeltaX += gap;
					mDrawableRect.left = tempRect.right;
					mDrawableRect.right = tempRect.right + width;
					view.setTag(MAGNET_RIGHT);
					break;
				}
			}
		}

		// check hit play line
		Rect lineRect = getMagnetPlayLineRect(centerOffset);
		// Play-line snap, checked after the neighbour snap so it wins when both apply; it sets no
		// tag, so endDrag treats it as a plain move.
		if (lineRect.left < mDrawableRect.right
				&& lineRect.right > mDrawableRect.right) {
			magnet = true;
			mMagnetPlayLineRight = 0;
			mMagnetPlayLineLeft++;
			int width = mDrawableRect.width();
			int gap = centerOffset - mDrawableRect.right;
			mDraggingDeltaX += gap;

			mDrawableRect.right = centerOffset;
			mDrawableRect.left = centerOffset - width;
		} else if (lineRect.left < mDrawableRect.left
				&& lineRect.right > mDrawableRect.left) {
			magnet = true;
			mMagnetPlayLineLeft = 0;
			mMagnetPlayLineRight++;
			int width = mDrawableRect.width();
			int gap = centerOffset - mDrawableRect.left;
			mDraggingDeltaX += gap;
			mDrawableRect.left = centerOffset;
			mDrawableRect.right = centerOffset + width;
		}

		// Vibrates only when a counter has just become 1, the first frame of a snap; a frame with
		// no snap resets all counters.
		if (magnet) {
			if (mMagnetLeft == 1 || mMagnetRight == 1
					|| mMagnetPlayLineLeft == 1 || mMagnetPlayLineRight == 1) {
				Utils.vibrator(getContext(), MAGNET_VIBRATOR_DELAY);
			}
		} else {
			mMagnetLeft = 0;
			mMagnetRight = 0;
			mMagnetPlayLineLeft = 0;
			mMagnetPlayLineRight = 0;
		}

		// check color filter
		for (int i = 0; i < childCount; i++) {
			// This loop grays the ghost when it overlaps a visible chip on the target row
			// (touching edges do not count) or when its left edge is past the view's left edge.
			if (mTrackLines.get(movedTrackIndex).getChildAt(i).getVisibility() != View.VISIBLE) {
				continue;
			}

			View underlyingChip = mTrackLines.get(movedTrackIndex).getChildAt(i);
			if (underlyingChip != view) {
				underlyingChip.getHitRect(tempRect);
				tempRect.offsetTo(tempRect.left, mTopPositions.get(movedTrackIndex));
				if ((tempRect.left < mDrawableRect.right && mDrawableRect.left < tempRect.right) || mDrawableRect.left < 0) {
					isColorFilterEnabled = true;
					break;
				}
			}
		}

		// Only mDrawableRect is drawn; mDraggingRect stays under the finger for the row test on
		// the next frame.
		mDraggingDrawable.setBounds(mDrawableRect);
		invalidate();
	}

	private Rect[] getMagnetRect(Rect underlyingItemRect) {
		// [0] spans the chip's left edge ±5px and [1] its right edge ±5px, both at the chip's
		// height.
		Rect[] result = new Rect[2];

		result[0] = new Rect();
		result[0].set(underlyingItemRect.left - MAGNET_STRENGTH, underlyingItemRect.top, underlyingItemRect.left + MAGNET_STRENGTH, underlyingItemRect.bottom);
		result[1] = new Rect();
		result[1].set(underlyingItemRect.right - MAGNET_STRENGTH, underlyingItemRect.top, underlyingItemRect.right + MAGNET_STRENGTH, underlyingItemRect.bottom);

		return result;
	}

	private Rect getMagnetPlayLineRect(int centerOffset) {
		// dragging reads only left and right, so the zero height does not matter.
		Rect result = new Rect();
		result.set(centerOffset - MAGNET_STRENGTH, 0, centerOffset + MAGNET_STRENGTH, 0);
		return result;
	}

	@Override
	public void endDrag(int trackIndex, View view) {
		// Commits a drag: the ghost's top picks the target row, and its horizontal movement
		// becomes a new start in milliseconds; if canDropCurrentPosition allows it, the item is
		// moved, every row is rebuilt and empty rows are removed.
		mMagnetLeft = 0;
		mMagnetRight = 0;
		isColorFilterEnabled = false;

		// -1 when the ghost's top matches no recorded row top.
		int movedTrackIndex = mTopPositions.indexOfValue(mDrawableRect.top);
		if (movedTrackIndex == -1) {
			return;
		}

		int selectedIndex = mTrackLines.get(trackIndex).indexOfChild(view);
		TrackItem item = mItems.get(trackIndex).get(selectedIndex);
		int offset = item.getStartOffset();

		// getParent() must be a PIPTrackLayout or this cast throws; its getDiffPosition value is
		// added straight to the new start.
		int playLineOffset = ((PIPTrackLayout) getParent()).getDiffPosition();

		int magnetSide = 0;
		if (view.getTag() != null) {
			magnetSide = (int) view.getTag();
		}

		LOG.i(TAG, "Item offset:" + offset
                + " duration:" + item.getStartOffset()
                + " magnet:" + magnetSide
                + " trackIndex:" + trackIndex);
		int newOffset = 0;
		int oldEnd = offset + item.getCurrentDuration();
		// After a neighbour snap the start is taken from the neighbour's model rather than from
		// pixels, so rounding cannot leave a gap or an overlap: snapped to a neighbour's left the
		// item ends at its start, snapped to its right it starts at its end. Example: neighbour
		// 5000–6000 and an item 1500ms long give 3500 or 6000.
		if (magnetSide == MAGNET_LEFT || magnetSide == MAGNET_RIGHT) {
			newOffset = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + playLineOffset;
			int childCount = mTrackLines.get(movedTrackIndex).getChildCount();
			for (int i = 0; i < childCount; i++) {
				View underlyingChip = mTrackLines.get(movedTrackIndex).getChildAt(i);
				Rect underlyingItemRect = new Rect();
				if (underlyingChip != view) {
					underlyingChip.getHitRect(underlyingItemRect);
					if (underlyingItemRect.left == mDrawableRect.right
							|| underlyingItemRect.right == mDrawableRect.left) {
						LOG.i(TAG, "underItem underChipRect:"
                                + underlyingItemRect.toShortString()
                                + " mDrawableRect:"
                                + mDrawableRect.toShortString());
						TrackItem underlyingItem = mItems.get(movedTrackIndex).get(i);
						newOffset = underlyingItemRect.left == mDrawableRect.right ? underlyingItem.getStartOffset()
                                - item.getCurrentDuration()
								: underlyingItem.getStartOffset()
                                + underlyingItem.getCurrentDuration();
						break;
					}
				} else {
					newOffset = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + playLineOffset;
				}
			}
		} else {
			newOffset = offset + Math.round(mDraggingDeltaX * EditorActivity.PIXEL_MILLISECONDS) + playLineOffset;
		}

		/** 부모 레이아웃 내 위치 좌측을 벗어날 경우 */
		newOffset = newOffset < 0 ? 0 : newOffset;

		// The length is kept; only the position changes.
		int newEnd = newOffset + item.getCurrentDuration();
		boolean isMoved = canDropCurrentPosition(movedTrackIndex, item, newOffset, newEnd);

		LOG.i(TAG, "endDrag movedTrackIndex:" + movedTrackIndex + " newOffset:" + newOffset + "(" + offset
				+ ") ~ " + newEnd + "("+ oldEnd + ") canDropped:" + isMoved + " mDraggingDeltaX:" + mDraggingDeltaX + " dragChip:" + mDrawableRect.toShortString());

		if (isMoved) {
			item.setStartOffset(newOffset);
			item.setEndOffset(newEnd);
			// A row change appends the item to the target list; the sort below puts it in place.
			if (trackIndex != movedTrackIndex) {
				mItems.get(trackIndex).remove(item);
				mItems.get(movedTrackIndex).add(item);
				item.setPipTrackIndex(movedTrackIndex);
			}

			final int trackSize = mItems.size();
			// Every row is rebuilt, not just the two involved, so each row's children again match
			// its sorted list one to one.
			for (int i = 0; i < trackSize; i++) {
				Collections.sort(mItems.get(i), new Comparator<TrackItem>() {
					@Override
					public int compare(TrackItem o1, TrackItem o2) {
						if (o1.getStartOffset() > o2.getStartOffset()) {
							return 1;
						} else if (o1.getStartOffset() < o2.getStartOffset()) {
							return -1;
						}
						return 0;
					}
				});

				mTrackLines.get(i).removeAllViews();
				for (TrackItem chip : mItems.get(i)) {
					PIPChipView chipView = new PIPChipView(getContext());
					chipView.setExpand(isExpand);
					chipView.setItem(chip);
					chipView.setCurrentDuration(chip.getCurrentDuration());
					chipView.setPlayStartTime(chip.getPlayStartTime());
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					params.width = chip.getPipWidth();
					chipView.setLayoutParams(params);
					mTrackLines.get(i).addView(chipView);
				}
			}

			// indexOf is read before iterator.remove so mItems loses the same index as
			// mTrackLines; updateViews then renumbers the remaining rows.
			for (Iterator<PIPTrackLine> iterator = mTrackLines.iterator(); iterator.hasNext(); ) {
				PIPTrackLine track = iterator.next();
				int i = mTrackLines.indexOf(track);
				if (track.getChildCount() == 0) {
					mItems.remove(i);
					iterator.remove();
					removeView(track);
				}
			}

			updateViews();
			if (mOnTrackClickListener != null) {
				mOnTrackClickListener.onTrackMoved(TrackLayouts.TRACK_TYPE_PIP);
			}
		}

		// Runs whether or not the drop was accepted, showing the hidden chip again and ending the
		// ghost drawing.
		view.setVisibility(View.VISIBLE);
		isDragging = false;
		requestDisallowInterceptTouchEvent(false);
		invalidate();
	}

	public void setExpand(boolean isExpand) {
		// Switches every row and chip between 38dp and 6dp, recomputes row tops with the new
		// height plus the 6dp gap, and reapplies row 0's bottom margin through updateMarginBottom;
		// chip margins are not recomputed here.
		this.isExpand = isExpand;
		int height = isExpand ? height38 : height6;
		final int baseHeight = height + margin6;
		final int trackSize = mItems.size();
		for (int i = 0; i < trackSize; i++) {
			if (mTrackLines.get(i) != null) {
				LayoutParams trackParam = (LayoutParams) mTrackLines.get(i)
						.getLayoutParams();
				trackParam.height = height;
				if (i > 0)
					trackParam.bottomMargin = margin6;
				mTrackLines.get(i).setExpand(this.isExpand);
				mTrackLines.get(i).setLayoutParams(trackParam);
				mTopPositions.append(i, (trackSize - (1 + i)) * baseHeight);
				final int childCount = mTrackLines.get(i).getChildCount();
				for (int a = 0; a < childCount; a++) {
					PIPChipView chip = (PIPChipView) mTrackLines.get(i).getChildAt(a);
					chip.setExpand(this.isExpand);
				}
			}
		}
		invalidate();
		updateMarginBottom(visibleBottomView);
	}

	public int getTrackLineOffsetY(TrackItem item) {
		// Returns the top of the visible part of the item's row in the row's own coordinates: 0
		// when its top edge is on screen, larger when the top is clipped. The item's track index
		// must name an existing row.
		if (mItems != null) {
			PIPTrackLine view = mTrackLines.get(item.getPipTrackIndex());
			Rect localRect = new Rect();
			view.getLocalVisibleRect(localRect);
			return localRect.top;
		}
		return 0;
	}

	public void updateScrollPosition(TrackItem item, MaxHeightScrollView scrollView) {
		// Scrolls the given scroll view just far enough to bring the item's row fully into view.
		if (mItems != null) {
			PIPTrackLine view = mTrackLines.get(item.getPipTrackIndex());
			Rect localRect = new Rect();
			boolean localScroll = view.getLocalVisibleRect(localRect);

			Rect boundBox = new Rect();

			boolean globalScroll = view.getGlobalVisibleRect(boundBox);

			int globalWidth = boundBox.width();
			int globalHeight = boundBox.height();
			// Share of the row's area visible on screen, in percent; below 100 the row is partly
			// clipped.
			int globalPercent = (int) (globalWidth * globalHeight * 100d / (view.getWidth() * view.getHeight())); // %

			LOG.i(TAG, "updateScrollPosition scrollView height:" + scrollView.getHeight());
			LOG.i(TAG, "updateScrollPosition global:" + globalScroll + " local:" + localScroll);
			LOG.i(TAG, "updateScrollPosition -------------------------------");

			// Row not visible at all: scroll by the local rect's bottom minus the scroll view's
			// height.
			if (!localScroll) {
				int distance = localRect.bottom - scrollView.getHeight();
				LOG.i(TAG, "updateScrollPosition 화면에서 안보임 - scrollBy:" + distance);
				scrollView.scrollBy(0, distance);
			} else if (globalPercent < 100) {
				// Top clipped: scroll up by the clipped amount; otherwise the bottom is clipped
				// and the scroll moves down by the hidden part, so a 38px row showing 0–20 scrolls
				// down 18px.
				if (localRect.top > 0) {
					LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + (-localRect.top));
					scrollView.scrollBy(0, -localRect.top);
				} else {
					int distance = view.getHeight() - localRect.bottom;
					LOG.i(TAG, "updateScrollPosition 화면에서 보이긴 함 - scrollBy:" + distance);
					scrollView.scrollBy(0, distance);
				}
			}
		}
	}
}
