/*
 * Shows a horizontal list of aspect-ratio choices, one text tile per ratio index. Each tile is
 * sized to that ratio's shape, and the current choice is drawn bold with a red-stroked background.
 * The owner can set the current choice with setAspectRatio. A tap on a row makes that row's
 * adapter position the current choice, reports it through OnSelectedListener, and redraws every
 * row so only one tile stays highlighted.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class FunctionAspectRatioAdapter extends RecyclerView.Adapter<FunctionAspectRatioAdapter.ViewHolder> {

    private static final String TAG = "FunctionAspectRatioAdapter";

    /**
     * Ratio indexes in display order; each value is passed to Config.getAspectRatioName and to
     * getAspectRatioWidthHeight.
     */
    private ArrayList<Integer> mItems;
    private Context mContext;
    private Typeface mTypefaceDefault, mTypefaceBold;
    private OnSelectedListener mOnSelectedListener;

    /**
     * Compared against each row's item value in onBindViewHolder, so it decides which single tile
     * is drawn as selected.
     */
    private int mCurrentAspectRatio;

    private int size56dp, size68dp, size38dp, size43dp, size55dp, size44dp;
    private int[] sizeOriginal;
    private int[] size9_16;
    private int[] size16_9;
    private int[] size3_4;
    private int[] size4_3;
    private int[] size1_1;

    public FunctionAspectRatioAdapter(Context context, ArrayList<Integer> items){
        mContext = context;
        mItems = items;
        mTypefaceDefault = ResourcesCompat.getFont(context, R.font.nanumsquareroundbr);
        mTypefaceBold = ResourcesCompat.getFont(context, R.font.nanumsquareroundbeb);

        size56dp = Utils.getDimensionToPixel(context, 56);
        size68dp = Utils.getDimensionToPixel(context, 68);
        size38dp = Utils.getDimensionToPixel(context, 38);
        size43dp = Utils.getDimensionToPixel(context, 43);
        size55dp = Utils.getDimensionToPixel(context, 55);
        size44dp = Utils.getDimensionToPixel(context, 44);

        // Each pair is {width, height} in the sizes returned by Utils.getDimensionToPixel.
        // Original and 1:1 share the same 56-by-56 pair, and 4:3 uses 56 by 44.
        sizeOriginal = new int[]{size56dp, size56dp};
        size9_16 = new int[]{size38dp, size68dp};
        size16_9 = new int[]{size68dp, size38dp};
        size3_4 = new int[]{size43dp, size55dp};
        size4_3 = new int[]{size56dp, size44dp};
        size1_1 = new int[]{size56dp, size56dp};
    }

    /**
     * A full refresh is used because the old and the new highlighted rows both need rebinding.
     */
    public void setAspectRatio(int index){
        mCurrentAspectRatio = index;
        notifyDataSetChanged();
    }

    public int getAspectRatio(){
        return mCurrentAspectRatio;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_aspect_ratio, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Integer index = mItems.get(position);
        holder.txtRatio.setText(mContext.getString(Config.getAspectRatioName(index)));
        // The typeface and the background follow the same equality test, so the bold text and the
        // red stroke always go together.
        holder.txtRatio.setTypeface((index ==  mCurrentAspectRatio) ? mTypefaceBold : mTypefaceDefault);
        holder.txtRatio.setBackgroundResource((index ==  mCurrentAspectRatio) ? R.drawable.bg_rounded_shark_08_stroke_02_red : R.drawable.bg_rounded_shark_08);

        int[] wh = getAspectRatioWidthHeight(index);
        final ViewGroup.LayoutParams layoutParams = holder.txtRatio.getLayoutParams();
        // The layout params are changed in place without requestLayout; the new size takes effect
        // on the item's next layout pass.
        layoutParams.width = wh[0];
        layoutParams.height = wh[1];
    }

    /**
     * Index 2 returns size16_9, the 68-wide by 38-tall pair. Index 0 and any value outside 1 to 5
     * fall back to the original square.
     */
    private int[] getAspectRatioWidthHeight(int index){
        switch (index){
            case 1: return size9_16;
            case 2: return size16_9;
            case 3: return size3_4;
            case 4: return size4_3;
            case 5: return size1_1;
            case 0:
            default: return sizeOriginal;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtRatio;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtRatio = itemView.findViewById(R.id.txt_ratio);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // getAdapterPosition is negative while the holder is not bound to a position,
                    // so such taps are ignored.
                    if (position >= 0){
                        // The adapter position, not the item value, is stored and reported; the
                        // listener runs before the refresh.
                        mCurrentAspectRatio = position;
                        if (mOnSelectedListener != null)
                            mOnSelectedListener.onSelected(position);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        mOnSelectedListener = listener;
    }

    public interface OnSelectedListener{
        void onSelected(int index);
    }
}
