/*
 * Shows font names, each drawn in its own typeface, highlights the selected row with a gray
 * background and reports the tapped position to a listener. The selection is only an index into
 * the list. setSelectedFont and taps change it, and onBindViewHolder compares each row against it.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.FontManager;

import java.util.ArrayList;

public class TextFontAdapter extends RecyclerView.Adapter<TextFontAdapter.ViewHolder> {
    private static final String TAG = "TextColorAdapter";
    private Context mContext;
    private ArrayList<FontManager.GFont> mItems;
    /**
     * Starts at 0, so the first font is highlighted until set otherwise.
     */
    private int selectedPosition = 0;
    private OnSelectedFontListener mOnSelectedFontListener;

    public interface OnSelectedFontListener {
        void onSelectedFont(int position);
    }

    public TextFontAdapter(Context context, ArrayList<FontManager.GFont> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnSelectedFontListener(OnSelectedFontListener l) {
        mOnSelectedFontListener = l;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_font, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        FontManager.GFont item = mItems.get(i);
        // Each name is drawn in its own typeface as a preview of the font.
        viewHolder.txtTitle.setText(item.getDisplay());
        viewHolder.txtTitle.setTypeface(item.getTypeface());
        if (i == selectedPosition) {
            viewHolder.itemView.setBackgroundResource(android.R.color.darker_gray);
        } else {
            viewHolder.itemView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public int getSelectedFont() {
        return selectedPosition;
    }

    /**
     * The position is not checked against the list size; a value outside it just leaves no row
     * highlighted.
     */
    public void setSelectedFont(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle;

        private ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap without a valid adapter position falls back to the first font before
                    // the listener is told.
                    selectedPosition = getAdapterPosition();
                    if (selectedPosition < 0) {
                        selectedPosition = 0;
                    }
                    if (mOnSelectedFontListener != null) {
                        mOnSelectedFontListener.onSelectedFont(getSelectedFont());
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

}
