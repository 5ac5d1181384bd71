/*
 * Shows a horizontal strip of filter previews. Each row renders the first frame of one shared
 * video source through that filter's Glide transformation, or a fixed "original" image when the
 * item has no transformation. Selection lives on the FilterItem objects themselves: a tap clears
 * every item's flag, sets the tapped one, refreshes all rows, and then reports the position.
 * setDataSource must be called with a non-empty source before the rows show any content.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.signature.ObjectKey;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class FunctionFilterAdapter extends RecyclerView.Adapter<FunctionFilterAdapter.ViewHolder> {

    private static final String TAG = "FunctionFilterAdapter";

    /**
     * One row's model. isSelected is changed in place by this adapter, so the caller's list sees
     * the new selection too.
     */
    public static class FilterItem{
        public int index;
        public String name;
        public String dataSource;
        public Transformation<Bitmap> transformation;
        public boolean isSelected;

        public FilterItem(int index, String name, String dataSource, Transformation<Bitmap> transformation, boolean isSelected) {
            this.index = index;
            this.name = name;
            this.dataSource = dataSource;
            this.transformation = transformation;
            this.isSelected = isSelected;
        }
    }

    private ArrayList<FilterItem> mItems;
    private Context mContext;
    private Typeface mTypefaceDefault, mTypefaceBold;
    private int selectedTextColor, defaultTextColor;
    /**
     * Thumbnail size passed to Glide's override, giving each preview square bounds.
     */
    private int mSize;
    private String mDataSource;
    private OnSelectedListener mOnSelectedListener;

    public FunctionFilterAdapter(Context context, ArrayList<FilterItem> items){
        mContext = context;
        mItems = items;
        selectedTextColor = mContext.getColor(R.color.RadicalRed_100_FF4352);
        defaultTextColor = mContext.getColor(R.color.White_100_FFFFFF);
        mSize = Utils.getDimensionToPixel(mContext, 50);
        mTypefaceDefault = ResourcesCompat.getFont(context, R.font.nanumsquareroundbr);
        mTypefaceBold = ResourcesCompat.getFont(context, R.font.nanumsquareroundbeb);
    }

    public void setDataSource(String dataSource){
        mDataSource = dataSource;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_filter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // With no source set, rows are left as inflated or as last bound when recycled, including
        // their name and selection styling.
        if (TextUtils.isEmpty(mDataSource)){
            return;
        }
        FilterItem item = mItems.get(position);
        holder.txtFilterName.setText(item.name);

        if (item.transformation != null){
            // All rows load the same source, so the position is added as the signature to keep
            // each filter's cached frame apart; frame(0) decodes the first frame.
            Glide.with(mContext)
                    .load(mDataSource)
                    .frame(0)
                    .signature(new ObjectKey(position))
                    .override(mSize)
                    .transform(item.transformation)
                    .into(holder.imgThumbnail);
        }else {
            // Items without a transformation use static artwork instead of a video frame, with a
            // separate image for the selected state.
            Glide.with(mContext).load(item.isSelected ? R.drawable.img_original_s : R.drawable.img_original).into(holder.imgThumbnail);
        }

        // Reset first because holders are recycled and may still show the marker from an earlier
        // row.
        holder.imgSelected.setVisibility(View.GONE);

        if (item.isSelected){
            holder.txtFilterName.setTextColor(selectedTextColor);
            holder.txtFilterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.txtFilterName.setTypeface(mTypefaceBold);
            // The row at position 0 never shows the selected marker, even when it is selected.
            if (position > 0){
                holder.imgSelected.setVisibility(View.VISIBLE);
            }
        }else {
            holder.txtFilterName.setTextColor(defaultTextColor);
            holder.txtFilterName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            holder.txtFilterName.setTypeface(mTypefaceDefault);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgThumbnail, imgSelected;
        private TextView txtFilterName;
        private View viewBg;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            imgSelected = itemView.findViewById(R.id.img_selected);
            txtFilterName = itemView.findViewById(R.id.txt_filter);
            viewBg = itemView.findViewById(R.id.view_bg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // A negative position means the holder is not bound, so the tap is ignored.
                    if (position >= 0){
                        FilterItem item = mItems.get(position);
                        // The flags are cleared on every item, so at most one stays selected after
                        // a tap.
                        for (FilterItem filterItem : mItems){
                            filterItem.isSelected = false;
                        }
                        item.isSelected = true;
                        // The refresh comes before the callback, the opposite order from the
                        // aspect-ratio adapter.
                        notifyDataSetChanged();
                        if (mOnSelectedListener != null){
                            mOnSelectedListener.onSelected(position);
                        }
                    }
                }
            });

            // Clips the background view to its outline shape, for example rounded corners defined
            // in the layout.
            viewBg.setClipToOutline(true);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        mOnSelectedListener = listener;
    }

    public interface OnSelectedListener{
        void onSelected(int index);
    }
}
