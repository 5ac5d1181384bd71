/*
 * A RecyclerView adapter that shows a list of strings as capture-type labels, with one label
 * selected at a time. The selected row is bound in the bold font at 13dp and every other row in
 * the regular font at 11dp. An adapter-wide enabled flag is copied onto each row and gates clicks.
 * A click first reports the position to the optional listener and then selects it, which casts the
 * context to CollageActivity, passes on the record type and rebinds all rows. The nested
 * ItemDecoration widens the outer margin of the first and last rows.
 */
package com.cyrono.gommix.collage;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import java.util.List;

public class CaptureTypeAdapter extends RecyclerView.Adapter<CaptureTypeAdapter.ViewHolder> {
    private static final String TAG = "CaptureTypeAdapter";

    private Context mContext;
    private List<String> mItems;
    private Typeface mTypefaceDefault;
    private Typeface mTypefaceBold;
    private @Nullable
    OnClickItem onClickItem;
    /**
     * Starts at 0, so the first label is shown as selected before any click, and
     * setSelectedItem(0) does nothing at that point.
     */
    private int selectedPosition = 0;
    private boolean isEnabled = true;

    public interface OnClickItem {
        /**
         * 클릭이벤트
         *
         * @param position 클릭한 아이템의 위치
         */
        void onClickItem(int position);
    }

    public CaptureTypeAdapter(@NonNull Context context, @NonNull List<String> items, @Nullable OnClickItem onClickItem) {
        mContext = context;
        mItems = items;

        this.onClickItem = onClickItem;

        // Both fonts are loaded once here and reused on every bind instead of being looked up for
        // each row.
        mTypefaceDefault= ResourcesCompat.getFont(context, R.font.nanumsquareroundbr);
        mTypefaceBold= ResourcesCompat.getFont(context, R.font.nanumsquareroundbeb);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_capture_type, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String text = mItems.get(position);
        holder.txtTitle.setText(text);

        final boolean isSelected = position == selectedPosition;

        if (isSelected) {
            holder.txtTitle.setTypeface(mTypefaceBold);
            holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        } else {
            holder.txtTitle.setTypeface(mTypefaceDefault);
            holder.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        }

        // Setting selected and enabled on the row view lets state-based drawables in the row
        // layout follow the selection and the adapter flag.
        holder.itemView.setSelected(isSelected);
        holder.itemView.setEnabled(isEnabled);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public int getSelectedItem() {
        return selectedPosition;
    }

    /**
     * Acts only on a change. Position 0 maps to record type 0 and any other position maps to 1, so
     * position 2 gives 1. The context must be a CollageActivity or the cast throws.
     * notifyDataSetChanged rebinds every row so the old selection loses its bold style.
     */
    public void setSelectedItem(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            ((CollageActivity)mContext).setRecordType(position == 0 ? 0 : 1);
            ((CollageActivity)mContext).updateCaptureCenterView(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds all rows so each row view picks up the new enabled state.
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        notifyDataSetChanged();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns -1 when the holder is not bound to a
                        // position. That click is ignored.
                        if (position < 0) {
                            return;
                        }

                        // The listener runs before setSelectedItem, so getSelectedItem still
                        // returns the previous position inside the callback.
                        if (onClickItem != null) {
                            onClickItem.onClickItem(position);
                        }

                        setSelectedItem(position);
                    }
                }
            });
        }
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int startPadding;
        private final int endPadding;

        public ItemDecoration(int startPadding, int endPadding) {
            this.startPadding = startPadding;
            this.endPadding = endPadding;
        }

        /**
         * For the first row with parent width 1000, startPadding 200 and item width 100: pad is
         * 800 and the left offset is 400 - 50 = 350. Math.max clamps only pad / 2, so a wide item
         * can still produce a negative offset. Before layout view.getWidth() is 0, so only pad / 2
         * is used then. The itemCount > 1 check sends a lone item to the first branch only. A
         * position of -1 falls through to the 10px default.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            final int parentWidth = parent.getWidth();
            final int position = parent.getChildAdapterPosition(view);
            final int itemCount = parent.getAdapter().getItemCount();

            if (position == 0) {
                int pad = parentWidth - startPadding;
                int itemWidth = view.getWidth();
                outRect.set(Math.max(0, pad / 2) - itemWidth / 2, 0, 10, 0);

            } else if (position == itemCount - 1 && itemCount > 1) {
                int pad = parentWidth - endPadding;
                int itemWidth = view.getWidth();
                outRect.set(10, 0, Math.max(0, pad / 2) - itemWidth / 2, 0);

            } else {
                outRect.set(10, 0, 10, 0);
            }
        }
    }
}
