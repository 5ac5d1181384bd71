/*
 * Shows colour swatches as square items, with one marked as selected, and reports a tapped colour
 * value to a listener. The selection is kept as a list position. A colour set from outside that is
 * not in the list is kept in mUnlistedColor with position -1, so getSelectedColor can still return
 * it. ItemBackgroundDecoration spaces a single row of swatches, and ItemDecoration places the
 * swatches in a five-column grid.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class TextColorAdapter extends RecyclerView.Adapter<TextColorAdapter.ViewHolder> {
    private static final String TAG = "TextColorAdapter";
    private Context mContext;
    private ArrayList<Integer> mItems;
    /**
     * Starts at 0, so the first colour is selected until set otherwise; -1 means the selected
     * colour is not in the list.
     */
    private int selectedPosition = 0;
    /**
     * Last colour passed to setSelectedColor, returned only while selectedPosition is -1.
     */
    private int mUnlistedColor;
    private OnSelectedColorListener mOnSelectedColorListener;
    private int itemSize = 0;

    public interface OnSelectedColorListener {
        void onSelectedColor(int color);
    }

    /**
     * Adds a right gap after each item except the last when there is more than one; with three
     * items, positions 0 and 1 get the gap and 2 gets none, while a single item keeps its gap.
     */
    public static class ItemBackgroundDecoration extends RecyclerView.ItemDecoration {
        private final int defaultPaddingRight;

        public ItemBackgroundDecoration(Context context) {
            defaultPaddingRight = Utils.getDimensionToPixel(context, 30);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();

            if (position == 0) {
                outRect.set(0, 0, defaultPaddingRight, 0);
            } else if (position == (itemCount - 1) && itemCount > 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, 0, defaultPaddingRight, 0);
            }
        }
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int itemSize;
        private final int defaultPaddingBottom;

        /**
         * itemSize is copied here, so a later setItemViewSize on the adapter does not change this
         * decoration.
         */
        public ItemDecoration(Context context, int itemSize) {
            this.itemSize = itemSize;

            defaultPaddingBottom = Utils.getDimensionToPixel(context, 24);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();

            int spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            // With a width of 1000 and 5 spans, each column is 200 wide; with a 100-wide item the
            // spacing is 50 and the half spacing 25.
            int columnWidth = parent.getWidth() / spanCount;
            int spanIndex = lp.getSpanIndex();

            int dispHeight = parent.getHeight();

            int itemHeight = itemSize;

            // vertical gap that centers three rows of items
            int paddingBottom = (dispHeight - itemHeight * 3) / 2;

            // A parent too short for three rows would give a negative gap, so the fixed 24-unit
            // spacing is used instead.
            if (paddingBottom < 0) {
                paddingBottom = defaultPaddingBottom;
            }

            int itemWidth = itemSize;
            int spaceWidth = (columnWidth - itemWidth) / 2;
            int spaceHalfWidth = spaceWidth / 2;

            int marginLeft;
            int marginRight;

            // The left offset grows by the half spacing per column: 0, 25, 50, 75, then 100
            // (column width minus item width) in the example above. Span indexes above 4 get no
            // offsets set. The bottom gap goes only to positions 0 to 9, the first two rows of
            // five.
            if (spanIndex == 0) {
                marginLeft = 0;
                marginRight = 0;
                outRect.set(marginLeft, 0, marginRight, position >= 10 ? 0 : paddingBottom);
            } else if (spanIndex == 1) {
                marginLeft = spaceHalfWidth;
                marginRight = 0;
                outRect.set(marginLeft, 0, marginRight, position >= 10 ? 0 : paddingBottom);
            } else if (spanIndex == 2) {
                marginLeft = spaceWidth;
                marginRight = 0;
                outRect.set(marginLeft, 0, marginRight, position >= 10 ? 0 : paddingBottom);
            } else if (spanIndex == 3) {
                marginLeft = spaceWidth + spaceHalfWidth;
                marginRight = 0;
                outRect.set(marginLeft, 0, marginRight, position >= 10 ? 0 : paddingBottom);
            } else if (spanIndex == 4) {
                marginLeft = columnWidth - itemWidth;
                marginRight = 0;
                outRect.set(marginLeft, 0, marginRight, position >= 10 ? 0 : paddingBottom);
            }
        }
    }

    public TextColorAdapter(Context context, ArrayList<Integer> items) {
        mContext = context;
        mItems = items;

        // About 9.4% of the display width, for example (int) (1080 * 0.094444446) = 102.
        itemSize = (int) (Utils.getDisplayWidth(mContext) * 0.094444446f);
    }

    public void setOnSelectedColorListener(OnSelectedColorListener l) {
        mOnSelectedColorListener = l;
    }

    public int getItemViewSize() {
        return itemSize;
    }

    /**
     * Only holders created after this call use the new size; holders that already exist keep their
     * layout size.
     */
    public void setItemViewSize(int size) {
        itemSize = size;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_color, viewGroup, false);
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        itemView.setLayoutParams(lp);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Integer item = mItems.get(i);

        // Both branches set the swatch colour; only the selection frame on the item view differs.
        if (i == selectedPosition) {
            viewHolder.itemView.setBackgroundResource(R.drawable.bg_rounded_08_stroke);
            viewHolder.viewColor.setBackgroundColor(item);
        } else {
            viewHolder.itemView.setBackgroundResource(0);
            viewHolder.viewColor.setBackgroundColor(item);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public int getSelectedColor() {
        // Throws when the list is empty. No selection (-1) gives the colour last set from outside
        // the list.
        return selectedPosition < 0 ? mUnlistedColor : mItems.get(selectedPosition);
    }

    /**
     * indexOf compares the boxed colour values with equals, so a matching colour selects its
     * position and an unlisted one gives -1. For example, with [RED, BLUE], setting GREEN selects
     * nothing and getSelectedColor returns GREEN.
     */
    public void setSelectedColor(int color) {
        mUnlistedColor = color;
        selectedPosition = mItems.indexOf(color);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View viewColor;

        private ViewHolder(View itemView) {
            super(itemView);
            viewColor = itemView.findViewById(R.id.view_color);
            itemView.findViewById(R.id.view_rounded).setClipToOutline(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap without a valid adapter position falls back to the first colour; the
                    // listener receives the colour value, not the index.
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition < 0) {
                        selectedPosition = 0;
                    }
                    if (mOnSelectedColorListener != null) {
                        mOnSelectedColorListener.onSelectedColor(getSelectedColor());
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

}
