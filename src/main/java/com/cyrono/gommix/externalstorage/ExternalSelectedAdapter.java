/*
 * RecyclerView adapter that shows chosen files as square, rounded thumbnails, with a duration
 * label for videos. It reorders them by drag through SelectedItemTouchHelper.OnItemMoveListener.
 * The list passed to the constructor is used directly, so each move reorders the caller's list and
 * renumbers every file's index from 1. The remove button reports the file through
 * OnExternalFileSelected, and drop events go on to the external move listener.
 */
package com.cyrono.gommix.externalstorage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.glide.RoundedCornersTransformation;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class ExternalSelectedAdapter extends RecyclerView.Adapter<ExternalSelectedAdapter.ViewHolder> implements SelectedItemTouchHelper.OnItemMoveListener{

    private static final String TAG = "ExternalSelectedAdapter";
    private Context mContext;
    /**
     * This is the caller's own list, not a copy. Swaps and index updates here change it for the
     * caller too.
     */
    private ArrayList<BaseFile> mItems;
    private ExternalFragment.OnExternalFileSelected mOnExternalFileSelected;
    private SelectedItemTouchHelper.OnItemMoveListener mOnItemMoveListener;

    public ExternalSelectedAdapter(Context context, ArrayList<BaseFile> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.listitem_external_file_selected, parent, false);
        // Five square cells fit across the display width minus 50dp. For example, a 1080px screen
        // at 3x density gives 1080 - 150 = 930, so each cell is 186px.
        int dp50 = Utils.getDimensionToPixel(mContext, 50.0F);
        int width = Utils.getDisplayWidth(mContext) - dp50;

        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = width / 5;
        lp.height = lp.width;
        itemView.setLayoutParams(lp);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseFile file = mItems.get(position);
        RequestOptions options = new RequestOptions();

        // Center-crop first, then round all corners by 15dp. override(250) limits the decoded
        // image size.
        int radius = Utils.getDimensionToPixel(mContext, 15.0F);
        options = options.transform(new CenterCrop(),
                                   new RoundedCornersTransformation(radius, 0,
                                                                    RoundedCornersTransformation.CornerType.ALL));

        Glide.with(mContext)
             .load(file.getPath())
             .dontAnimate()
             .apply(options)
             .override(250)
             .into(holder.imgThumbnail);

        // Anything that is not an ImageFile must be a VideoFile here, because it is cast to read
        // its duration.
        if(file instanceof ImageFile) {
            holder.txtDuration.setVisibility(View.GONE);
        } else {
            holder.txtDuration.setVisibility(View.VISIBLE);
            holder.txtDuration.setText(Utils.formatDuration(((VideoFile) file).getDuration(), true));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The helper calls this with neighbouring positions while a drag passes over items. For
        // example, dragging the first item to the second swaps them, and their indexes become 1
        // and 2.
        Collections.swap(mItems, fromPosition, toPosition);
        updateFileIndex();
        notifyItemMoved(fromPosition, toPosition);

        return false;
    }

    @Override
    public boolean onDropped() {
        // The list was already reordered in onItemMove, so a drop is only forwarded, for example
        // so the host can save the new order.
        if(mOnItemMoveListener != null) {
            mOnItemMoveListener.onDropped();
        }
        return false;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private View viewBackground;
        private View viewStroke;
        private ImageView imgThumbnail;
        private TextView txtDuration;
        private ImageButton btnRemove;

        private ViewHolder(View view) {
            super(view);

            viewBackground = view.findViewById(R.id.view_bg);
            viewStroke = view.findViewById(R.id.view_stroke);
            imgThumbnail = view.findViewById(R.id.img_thumbnail);
            txtDuration = view.findViewById(R.id.txt_duration);
            btnRemove = view.findViewById(R.id.btn_remove);
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is negative while the holder is detached or the layout is
                    // pending. The guard keeps a stale tap from indexing the list.
                    int position = getAdapterPosition();
                    if(position >= 0) {
                        BaseFile file = mItems.get(position);
                        if(mOnExternalFileSelected != null) {
                            // The adapter does not remove the file itself; the listener must
                            // update the list and notify the adapter.
                            mOnExternalFileSelected.onExternalFileSelected(file);
                        }
                    }
                }
            });

            viewBackground.setClipToOutline(true);
        }

        public void setBackground(int resId) {
            // Only the stroke overlay changes, letting a caller highlight a cell without rebinding
            // its thumbnail.
            viewStroke.setBackgroundResource(resId);
        }
    }

    private void updateFileIndex() {
        // Indexes are 1-based and follow list order, so after any move the first file has index 1.
        for(int i = 0; i < mItems.size(); i++) {
            BaseFile file = mItems.get(i);
            file.setIndex(i + 1);
        }
    }

    public void setExternalFileSelectedListener(ExternalFragment.OnExternalFileSelected listener) {
        mOnExternalFileSelected = listener;
    }

    public void setOnItemMoveListener(SelectedItemTouchHelper.OnItemMoveListener listener) {
        mOnItemMoveListener = listener;
    }
}
