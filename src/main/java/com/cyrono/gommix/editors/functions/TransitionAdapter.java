/*
 * Feeds a RecyclerView with TransitionItem rows of two kinds: transition slots, shown as an icon
 * and a name, and track thumbnails, shown as a video frame and a duration. getItemViewType passes
 * each item's type to onCreateViewHolder, which picks the layout, and onBindViewHolder fills it
 * in. setItems and setCurrentIndex store their value and then post a full refresh through the
 * shared Handler, while removeItem only adjusts the list and the current index. Tapping a
 * transition slot reports its adapter position to the OnTransitionChangeListener and then redraws
 * every row.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class TransitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "TransitionAdapter";

    private Context mContext;

    private ArrayList<TransitionItem> mItems = new ArrayList<>();

    private OnTransitionChangeListener mOnTransitionChangeListener;

    /**
     * The Handler is bound to the looper of the thread that creates the adapter, so posted
     * refreshes run there. Each post triggers one notifyDataSetChanged on a later loop pass rather
     * than inside the caller.
     */
    private Handler handler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Index into mItems of the selected row; removeItem shifts it so that it keeps pointing at the
     * same item where possible.
     */
    private int mCurrentIndex;

    private int mItemViewSize;
    private int mItemViewThumbSize;

    public TransitionAdapter(Context context) {
        mContext = context;

        // The thumbnail size is a quarter of the display width after subtracting a 50-unit margin
        // converted to pixels. For example, if the margin converts to 150 px, a 1080 px display
        // leaves 930, and 930 / 4 gives 232 by integer division.
        int w = Utils.getDisplayWidth(mContext);
        int px = Utils.getDimensionToPixel(mContext, 50);
        w = w - px;

        mItemViewSize = Utils.getDimensionToPixel(mContext, 55);
        mItemViewThumbSize = w / 4;
    }

    public void setOnTransitionChangeListener(OnTransitionChangeListener onTransitionChangeListener) {
        mOnTransitionChangeListener = onTransitionChangeListener;
    }

    public void setItems(ArrayList<TransitionItem> items) {
        // The list is stored by reference, so later changes the caller makes to it are seen by the
        // adapter.
        mItems = items;

        handler.post(mRunnable);
    }

    public ArrayList<TransitionItem> getItems() {
        return mItems;
    }

    public int getItemViewSize() {
        return mItemViewSize;
    }


    public void setCurrentIndex(int index) {
        mCurrentIndex = index;

        handler.post(mRunnable);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Removes the row at index and keeps mCurrentIndex on the same item: with current at 3,
     * removing 1 gives 2. When the current row itself is removed, the index stays put and so
     * points at the following row, unless the removed row was the last one. For example, with 4
     * rows, current at 3 and index 3 removed, the size becomes 3 and the index resets to 0. The
     * ArrayList throws for an index outside the list.
     */
    public void removeItem(int index) {
        mItems.remove(index);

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

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than TYPE_TRANSITION_ITEM falls through to the thumbnail layout.
        if (viewType == TransitionItem.TYPE_TRANSITION_ITEM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_transition_item, parent, false);
            return new ViewHolderTransitionItem(view);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_transition_thumbnail, parent, false);
        return new ViewHolderTransitionThumb(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TransitionItem item = mItems.get(position);

        if (holder instanceof ViewHolderTransitionItem) {

            // ico_none1 is the fallback for items without a known transition, so comparing against
            // it tells whether a transition is set: the text is white when one is set and grey
            // otherwise.
            int resource = item.getDrawableResource(R.drawable.ico_none1);
            ViewHolderTransitionItem vh = (ViewHolderTransitionItem) holder;
            vh.imgTransition.setImageResource(resource);
            vh.txtTransition.setText(item.getTransitionNameResource());

            if (resource != R.drawable.ico_none1) {
                vh.txtTransition.setTextColor(mContext.getColor(R.color.White_100_FFFFFF));
            } else {
                vh.txtTransition.setTextColor(mContext.getColor(R.color.Mischka_100_A8A9B2));
            }
        } else {

            // Glide's frame() takes microseconds, so the start time is scaled by 1000 as a long,
            // which keeps large values from overflowing an int. The image is decoded at 250 x 250
            // and then center-cropped.
            RequestBuilder<Drawable> rb = Glide.with(mContext)
                    .load(item.getTrackThumbnail())
                    .frame(item.getTrackPlayStartTime() * 1000L)
                    .dontAnimate()
                    .apply(new RequestOptions().override(250, 250))
                    .centerCrop();

            ViewHolderTransitionThumb vh = (ViewHolderTransitionThumb) holder;
            rb.into(vh.imgThumbnail);

            vh.txtDuration.setText(Utils.formatDuration(item.getTrackDuration(), true));

        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private class ViewHolderTransitionItem extends RecyclerView.ViewHolder {

        private ImageView imgTransition;
        private TextView txtTransition;

        private ViewHolderTransitionItem(View itemView) {
            super(itemView);

            imgTransition = itemView.findViewById(R.id.img_transition);
            txtTransition = itemView.findViewById(R.id.txt_transition);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the holder is being
                    // removed or a layout is pending, so such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position < 0) {
                        return;
                    }

                    if (mOnTransitionChangeListener != null) {
                        mOnTransitionChangeListener.onTransitionChange(position);
                    }

                    notifyDataSetChanged();
                }
            });
        }
    }

    private class ViewHolderTransitionThumb extends RecyclerView.ViewHolder {

        private ImageView imgThumbnail;
        private TextView txtDuration;

        private ViewHolderTransitionThumb(View itemView) {
            super(itemView);

            View view = itemView.findViewById(R.id.view_bg);
            view.setClipToOutline(true);

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            txtDuration = itemView.findViewById(R.id.txt_duration);
        }
    }

    public interface OnTransitionChangeListener {
        public void onTransitionChange(int index);
    }
}
