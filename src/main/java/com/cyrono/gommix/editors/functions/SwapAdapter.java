/*
 * Shows a list of TrackItem thumbnails with their durations, which the user can select, drag into
 * a new order or delete, and reports each action through OnSwapListener. SwapItemTouchHelper
 * drives the drag. onStartDrag selects the held item, and each onItemMove swaps two positions in
 * mItems while keeping mCurrentIndex on the same item. onDropped then clears the transitions
 * around the item's old and new places once the gesture ends. mMovedFrom and mMovedTo carry the
 * first source and the last target across all moves of one drag and are reset to -1 on drop. Full
 * refreshes are posted to a Handler instead of being run inline.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class SwapAdapter extends RecyclerView.Adapter<SwapAdapter.ViewHolder> implements SwapItemTouchHelper.OnItemMoveListener {
    private static final String TAG = "SwapAdapter";
    private Context mContext;
    private ArrayList<TrackItem> mItems = new ArrayList<>();
    /**
     * Position of the highlighted item; onBindViewHolder draws the stroke background only on the
     * row whose position equals it.
     */
    private int mCurrentIndex;
    /**
     * -1 means no move has been recorded for the current drag; only the first onItemMove of a drag
     * sets it, so later swaps keep the original position.
     */
    private int mMovedFrom = -1;
    /**
     * Target of the latest swap in the current drag, which is where the item ends up.
     */
    private int mMovedTo;
    /**
     * In PIP mode the remove button is always hidden and removeItem resets the selection to the
     * first item.
     */
    private boolean isPIP;
    private boolean isMasterSwap;
    private OnSwapListener mOnSwapListener;
    /**
     * Side length of each square item, computed once in the constructor and applied in
     * onCreateViewHolder.
     */
    private int mItemViewSize;

    /**
     * Refreshes posted here run after the current call returns, for example after ItemTouchHelper
     * has finished clearView for a drop.
     */
    private Handler handler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * onMoved fires for every single swap during a drag; onDropped fires once, only when the item
     * ended at a different position.
     */
    public interface OnSwapListener {
        void onSelected(int index);
        void onMoved(int fromIndex, int toIndex);
        void onDropped(int fromIndex, int toIndex);
        void onDelete(int index);
    }

    public SwapAdapter(Context context) {
        this(context, false);
    }

    /**
     * Fits five items across the display width minus a 50-unit margin, capped at the 96-unit size;
     * for example, with a width of 1080 and 150 for the margin, the size is (1080 - 150) / 5 =
     * 186, which stays unless the cap is smaller.
     */
    public SwapAdapter(Context context, boolean isPIP) {
        mContext = context;
        this.isPIP = isPIP;

        int dispWidth = Utils.getDisplayWidth(mContext) - Utils.getDimensionToPixel(mContext, 50);
        int maxWidth = Utils.getDimensionToPixel(mContext, 96);
        mItemViewSize = dispWidth / 5;
        if (mItemViewSize > maxWidth) {
            mItemViewSize = maxWidth;
        }
    }

    public void setSwapMasterTrack(boolean swapMaster) {
        isMasterSwap = swapMaster;
    }

    public void setOnSwapListener(OnSwapListener l) {
        mOnSwapListener = l;
    }

    /**
     * The caller's list is kept by reference, so removeItem and drags change that same list.
     */
    public void setItems(ArrayList<TrackItem> items) {
        mItems = items;
        handler.post(mRunnable);
    }

    public ArrayList<TrackItem> getItems() {
        return mItems;
    }

    public int getItemViewSize() {
        return mItemViewSize;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        handler.post(mRunnable);
        LOG.i(TAG, "setCurrentIndex currentIndex:" + index);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Changes the list and selection but sends no notify call, so the caller has to refresh the
     * view. If the first item is removed, the new first item gets transitionFirst 0. Otherwise the
     * transitions at index - 1 and at index are cleared: removing index 1 from A,B,C leaves A,C
     * and clears (0, 1). Removing the last index 2 gives (1, -1), because no item follows.
     */
    public void removeItem(int index) {
        mItems.remove(index);
        if (!mItems.isEmpty()) {
            if (index == 0) {
                mItems.get(0).setTransitionFirst(0);
            } else {
                int transitionIndex1 = index - 1;
                int transitionIndex2 = mItems.size() > index ? index : -1;
                TransitionItem.removeTransitions(mItems, transitionIndex1, transitionIndex2);
            }
        }

        if (isPIP) {
            mCurrentIndex = 0;
        } else {
            // A selection after the removed item moves back one so it stays on the same item; a
            // selection on the removed index now points to the next item, or to 0 when the last
            // item was removed (current 2 of 3 becomes 0).
            if (mCurrentIndex > index) {
                mCurrentIndex--;
                if (mCurrentIndex < 0) {
                    mCurrentIndex = 0;
                }
            } else if (mCurrentIndex == index) {
                if (mCurrentIndex >= mItems.size()) {
                    mCurrentIndex = 0;
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_external_file_selected, viewGroup, false);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = mItemViewSize;
        lp.height = mItemViewSize;
        itemView.setLayoutParams(lp);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        LOG.i(TAG, "onBindViewHolder position:" + i);
        TrackItem trackItem = mItems.get(i);

        // Decodes at most 250x250 and takes the video frame at the play start; Glide's frame()
        // expects microseconds, so the start time is treated as milliseconds.
        RequestOptions options = new RequestOptions().override(250, 250);
        Glide.with(mContext).load(trackItem.path)
                .frame(trackItem.getPlayStartTime() * 1000L).dontAnimate().apply(options).centerCrop()
                .into(viewHolder.imgThumbnail);

        viewHolder.txtDuration.setVisibility(View.VISIBLE);
        viewHolder.txtDuration.setText(Utils.formatDuration(trackItem.getCurrentDuration(), true));

        // The button stays visible only outside PIP mode and only with more than one item,
        // matching the guard in the remove click handler.
        viewHolder.btnRemove.setVisibility(View.VISIBLE);
        if (!isPIP && getItemCount() == 1) {
            viewHolder.btnRemove.setVisibility(View.GONE);
        }
        if (isPIP) {
            viewHolder.btnRemove.setVisibility(View.GONE);
        }
        // An index of 0 passed to setBackground clears the stroke left from a recycled holder.
        if (i == mCurrentIndex) {
            viewHolder.setBackground(R.drawable.bg_rounded_stroke_15);
        } else {
            viewHolder.setBackground(0);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onStartDrag(int selectedIndex) {
        // Rebinds every row except the held one so that an old highlight disappears;
        // SwapItemTouchHelper styles the held row itself.
        for (int i = 0; i < getItemCount(); i++) {
            if (i != selectedIndex) {
                notifyItemChanged(i);
            }
        }
        // A negative index, when the holder has no adapter position, leaves the selection
        // unchanged.
        if (selectedIndex >= 0) {
            mCurrentIndex = selectedIndex;
            mOnSwapListener.onSelected(mCurrentIndex);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        LOG.d(TAG, "onItemMove fromPosition:" + fromPosition + " toPosition:" + toPosition);
        if (mMovedFrom == -1) {
            mMovedFrom = fromPosition;
        }
        mMovedTo = toPosition;

        Collections.swap(mItems, fromPosition, toPosition);

        if (mCurrentIndex == fromPosition) {
            mCurrentIndex = toPosition;
        } else if (mCurrentIndex == toPosition) {
            mCurrentIndex = fromPosition;
        }

        notifyItemMoved(fromPosition, toPosition);

        if (mOnSwapListener != null) {
            mOnSwapListener.onMoved(fromPosition, toPosition);
        }

        return false;
    }

    @Override
    public boolean onDropped() {
        // Posted rather than called directly, so the full rebind runs after the touch helper has
        // finished with the dropped view.
        handler.post(mRunnable);

        if (mMovedTo != mMovedFrom && mMovedTo != -1 && mMovedFrom != -1) {
            LOG.d(TAG, "onDropped mMovedFrom:" + mMovedFrom + " mMovedTo:" + mMovedTo);
            // clear the transitions touching the moved item and its old and new neighbours
            TransitionItem.removeTransitions(mItems.get(mMovedTo));
            int itemCount = mItems.size();
            // The moved item's new neighbours lose the transition on the side that faces it.
            if (mMovedTo - 1 >= 0) {
                TransitionItem.removeTransitionLast(mItems.get(mMovedTo - 1));
            }
            if (mMovedTo + 1 < itemCount) {
                TransitionItem.removeTransitionFirst(mItems.get(mMovedTo + 1));
            }
            // Clears the facing transitions of the old neighbours that are now adjacent. Moving
            // from 1 to 3 in A,B,C,D,E gives A,C,D,B,E, so C at 1 loses its first transition and A
            // its last. Moving from 3 to 1 gives A,D,B,C,E, so C at 3 loses its last transition
            // and E its first.
            if (mMovedFrom < mMovedTo) {
                TransitionItem.removeTransitionFirst(mItems.get(mMovedFrom));
                if (mMovedFrom - 1 >= 0) {
                    TransitionItem.removeTransitionLast(mItems.get(mMovedFrom - 1));
                }
            } else {
                TransitionItem.removeTransitionLast(mItems.get(mMovedFrom));
                if (mMovedFrom + 1 < itemCount) {
                    TransitionItem.removeTransitionFirst(mItems.get(mMovedFrom + 1));
                }
            }
            if (mOnSwapListener != null) {
                mOnSwapListener.onDropped(mMovedFrom, mMovedTo);
            }
        }
        else {
            LOG.e(TAG, "onDropped mMovedFrom:" + mMovedFrom + " mMovedTo:" + mMovedTo);
        }

        // Reset so that the next drag records a new origin.
        mMovedFrom = -1;
        mMovedTo = -1;

        return false;
    }

    /**
     * The remove button only reports the position; the list itself is not changed here. Outside
     * PIP mode the report also needs more than one item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View viewBackground;
        private View viewStroke;
        private ImageView imgThumbnail;
        private TextView txtDuration;
        private ImageButton btnRemove;

        private ViewHolder(View itemView) {
            super(itemView);
            viewBackground = itemView.findViewById(R.id.view_bg);
            viewStroke = itemView.findViewById(R.id.view_stroke);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            btnRemove = itemView.findViewById(R.id.btn_remove);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative adapter position means the holder is not currently bound to a
                    // position, so the click is ignored.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        if (isPIP) {
                            if (mOnSwapListener != null) {
                                mOnSwapListener.onDelete(position);
                            }
                        } else {
                        if (mItems.size() > 1)
                            if (mOnSwapListener != null)
                                mOnSwapListener.onDelete(position);
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        // A tap selects the item and rebinds at once, not through the posted
                        // runnable.
                        mCurrentIndex = position;
                        mOnSwapListener.onSelected(mCurrentIndex);
                        notifyDataSetChanged();
                    }
                }
            });
            viewBackground.setClipToOutline(true);
        }

        /**
         * A resource id of 0 removes the stroke drawable.
         */
        public void setBackground(int resid) {
            viewStroke.setBackgroundResource(resid);
        }
    }
}
