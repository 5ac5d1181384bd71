package com.cyrono.gommix.collage.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;

import java.util.ArrayList;

/**
 * Root of the layout_collage_type_* layouts. It knows the cells (ActionCollageView) and their
 * tracks, and handles what happens between cells:
 * - a tap selects the cell (outlined) and passes the cell to the OnClickListener; outside a
 *   function panel it also shows the camera / gallery buttons (layout_collage_buttons) over the
 *   cell, whose clicks go to the same listener;
 * - a long press and drag onto another cell swaps the two through OnSwapListener.onDropped.
 */
public class CollageViewGroup extends FrameLayout {
    private static final String TAG = "CollageViewGroup";

    public interface OnSwapListener {
        /**
         * The cell at selectedPosition was dropped on the cell at position.
         */
        void onDropped(int selectedPosition, int position);
    }

    private ArrayList<TrackItem> mTrackItems;
    private ActionCollageView[] mActionCollageViews;
    private FrameLayout mMenuLayoutFrameView;
    private OnSwapListener mOnSwapListener;
    private OnClickListener mOnClickListener;

    /**
     * Open function panel of the editor: 0 none, 6 filter, 300 background, 10/11 text, 301 sticker.
     */
    private int mFunctionType = 0;
    private boolean isUserInputEnable = true;

    private View mButtonsView;
    private ActionCollageView mButtonsCell;

    public CollageViewGroup(@NonNull Context context) {
        this(context, null);
    }

    public CollageViewGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageViewGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The editor's track list, indexed like the cells. The list is read when needed, so changes the
     * editor makes to it (swaps, replaced cells) are seen.
     */
    public void setTrackItems(ArrayList<TrackItem> trackItems) {
        mTrackItems = trackItems;
    }

    TrackItem getTrackItem(int index) {
        if (mTrackItems == null || index < 0 || index >= mTrackItems.size()) {
            return null;
        }
        return mTrackItems.get(index);
    }

    public void setActionCollageView(ActionCollageView[] views) {
        mActionCollageViews = views;
        for (ActionCollageView view : views) {
            view.setCollageViewGroup(this);
        }
    }

    /**
     * The frame over the collage where the camera / gallery buttons are shown.
     */
    public void setMenuLayoutFrameView(FrameLayout frameLayout) {
        mMenuLayoutFrameView = frameLayout;
    }

    public void setOnSwapListener(OnSwapListener listener) {
        mOnSwapListener = listener;
    }

    /**
     * The listener gets the tapped cells (ids view_stepN) and the buttons btn_camera and
     * btn_gallery; taps on the group itself do nothing.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setFunctionType(int type) {
        mFunctionType = type;
        if (type != 0) {
            removeCollageInButtonsView();
        }
    }

    public void setUserInputEnable(boolean enable) {
        isUserInputEnable = enable;
    }

    boolean isUserInputEnable() {
        return isUserInputEnable;
    }

    public void removeCollageInButtonsView() {
        if (mButtonsView != null && mButtonsView.getParent() != null) {
            ((ViewGroup) mButtonsView.getParent()).removeView(mButtonsView);
        }
        mButtonsCell = null;
    }

    /**
     * Tap on a cell. Without a panel it toggles the buttons over the cell; with the filter panel it
     * only chooses the cell; other panels ignore taps.
     */
    void onCellClick(ActionCollageView cell) {
        LOG.i(TAG, "onCellClick:" + cell.getViewIndex() + " functionType:" + mFunctionType);
        if (mFunctionType == 0) {
            if (mButtonsCell == cell) {
                removeCollageInButtonsView();
                selectCell(null);
                return;
            }
            selectCell(cell);
            showButtons(cell);
        } else if (mFunctionType == 6) {
            selectCell(cell);
        } else {
            return;
        }

        if (mOnClickListener != null) {
            mOnClickListener.onClick(cell);
        }
    }

    /**
     * Exactly the given cell is selected and outlined (none for null).
     */
    private void selectCell(ActionCollageView cell) {
        if (mActionCollageViews == null) {
            return;
        }
        for (ActionCollageView view : mActionCollageViews) {
            boolean selected = view == cell;
            view.setSelected(selected);
            view.setForeground(selected ? AppCompatResources.getDrawable(getContext(), R.drawable.bg_square_radicalred_stroke_03) : null);
        }
    }

    private void showButtons(ActionCollageView cell) {
        removeCollageInButtonsView();

        if (mButtonsView == null) {
            mButtonsView = LayoutInflater.from(getContext()).inflate(R.layout.layout_collage_buttons, null);
            OnClickListener forward = v -> {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            };
            mButtonsView.findViewById(R.id.btn_camera).setOnClickListener(forward);
            mButtonsView.findViewById(R.id.btn_gallery).setOnClickListener(forward);
        }

        // The buttons cover the cell: its bounds, taken relative to the frame that shows them.
        FrameLayout parent = mMenuLayoutFrameView != null ? mMenuLayoutFrameView : this;
        int[] cellLocation = new int[2];
        int[] parentLocation = new int[2];
        cell.getLocationInWindow(cellLocation);
        parent.getLocationInWindow(parentLocation);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cell.getWidth(), cell.getHeight(), Gravity.TOP | Gravity.START);
        params.leftMargin = cellLocation[0] - parentLocation[0];
        params.topMargin = cellLocation[1] - parentLocation[1];
        parent.addView(mButtonsView, params);
        mButtonsCell = cell;
    }

    /**
     * A long press on a cell starts a drag; refused while a panel is open or input is disabled.
     */
    boolean onSwapStart(ActionCollageView cell) {
        if (mFunctionType != 0 || !isUserInputEnable || mOnSwapListener == null) {
            return false;
        }
        LOG.i(TAG, "onSwapStart:" + cell.getViewIndex());
        removeCollageInButtonsView();
        selectCell(null);
        cell.setAlpha(0.5f);
        return true;
    }

    /**
     * The cell under the finger is dimmed as the drop target.
     */
    void onSwapMove(ActionCollageView cell, float rawX, float rawY) {
        ActionCollageView target = findCellAt(rawX, rawY);
        for (ActionCollageView view : mActionCollageViews) {
            view.setAlpha(view == cell || view == target ? 0.5f : 1f);
        }
    }

    void onSwapEnd(ActionCollageView cell, float rawX, float rawY, boolean dropped) {
        for (ActionCollageView view : mActionCollageViews) {
            view.setAlpha(1f);
        }
        ActionCollageView target = dropped ? findCellAt(rawX, rawY) : null;
        if (target == null || target == cell || mOnSwapListener == null) {
            return;
        }

        int selectedPosition = cell.getViewIndex();
        int position = target.getViewIndex();
        // Both cells need a track to swap.
        if (getTrackItem(selectedPosition) == null || getTrackItem(position) == null) {
            return;
        }
        LOG.i(TAG, "onDropped:" + selectedPosition + " -> " + position);
        mOnSwapListener.onDropped(selectedPosition, position);
    }

    private ActionCollageView findCellAt(float rawX, float rawY) {
        if (mActionCollageViews == null) {
            return null;
        }
        int[] location = new int[2];
        for (ActionCollageView view : mActionCollageViews) {
            view.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains((int) rawX, (int) rawY)) {
                return view;
            }
        }
        return null;
    }
}
