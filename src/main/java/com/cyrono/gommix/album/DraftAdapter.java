/*
 * Shows saved drafts in a RecyclerView list, with one row per DraftItem showing its thumbnail,
 * title, date and duration, and runs a selection (action) mode over that list. The rows and the
 * adapter share the isActionMode flag and each item's isChecked field in the list passed in, so
 * row clicks and the query methods see the same state. A long press outside action mode checks the
 * pressed item and calls onLongClick, which lets the host call setActionMode(true). In action mode
 * each tap flips a check before onItemClick is reported. setActionMode(false) clears all checks
 * and rebinds every row.
 */
package com.cyrono.gommix.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<DraftItem> mItems;
    private OnItemClickListener mOnItemClickListener;
    private OnItemMoreListener mOnItemMoreListener;

    /**
     * Shared by every row; it decides whether a row shows its checkbox or its more button, and
     * whether a tap flips the item's check.
     */
    private boolean isActionMode;

    class ViewHolder extends RecyclerView.ViewHolder {
        private View viewThumbnail;
        private ImageView imgThumbnail;
        private TextView txtTitle;
        private TextView txtDate;
        private TextView txtDuration;
        private ImageButton btnMore;
        private CheckBox chkSelected;

        private ViewHolder(View itemView) {
            super(itemView);

            viewThumbnail = itemView.findViewById(R.id.view_thumbnail);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            btnMore = itemView.findViewById(R.id.btn_more);
            chkSelected = itemView.findViewById(R.id.checkbox);

            // Cuts the thumbnail container's drawing to its outline shape.
            viewThumbnail.setClipToOutline(true);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemMoreListener != null) {
                        int position = getAdapterPosition();
                        mOnItemMoreListener.onItemMore(position);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns -1 when the row is no longer tied to a data
                    // position, so this guard keeps mItems from being indexed with -1.
                    if (position >= 0) {
                        if (isActionMode) {
                            // In action mode a tap flips the check and redraws the row before the
                            // click is reported, so the host can read the new state, for example
                            // through getCheckedItemCount.
                            mItems.get(position).isChecked = !mItems.get(position).isChecked;
                            notifyItemChanged(position);
                        }
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        // Only acts outside action mode: it checks the pressed item, tells the
                        // host, and returns true to consume the press. In action mode it returns
                        // false and leaves the long press unconsumed.
                        if (!isActionMode) {
                            mItems.get(position).isChecked = !mItems.get(position).isChecked;
                            notifyItemChanged(position);
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onLongClick();
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Runs on every bind, so recycled rows follow the current mode: the checkbox shows exactly
         * when the more button is hidden.
         */
        private void updateActionMode() {
            chkSelected.setVisibility(isActionMode ? View.VISIBLE : View.GONE);
            btnMore.setVisibility(isActionMode ? View.GONE : View.VISIBLE);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onLongClick();
    }

    public interface OnItemMoreListener {
        void onItemMore(int position);
    }

    // 생성자
    public DraftAdapter(Context context, ArrayList<DraftItem> items) {
        mContext = context;
        mItems = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing the parent with false takes layout params from the parent while leaving
        // attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.listitem_draft_files, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DraftItem item = mItems.get(position);

        // Decodes the thumbnail at a 200 by 200 pixel target. frame(0) asks for the first frame
        // when the source is a video, and centerCrop fills the view.
        RequestOptions options = new RequestOptions().override(200, 200);
        Glide.with(mContext).load(item.thumbnail).apply(options).frame(0).centerCrop().into(holder.imgThumbnail);

        holder.txtTitle.setText(item.getDraftSaveItem().title);
        holder.txtDate.setText(Utils.formatDate("yyyy.MM.dd", item.date));
        holder.txtDuration.setText(Utils.formatDuration(item.duration, true));
        // Rebinding after notifyItemChanged is what keeps the checkbox in step with the toggles
        // made in the click handlers.
        holder.chkSelected.setChecked(item.isChecked);
        holder.updateActionMode();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemMoreListener(OnItemMoreListener listener) {
        mOnItemMoreListener = listener;
    }

    /**
     * Rebinds all rows so each one runs updateActionMode. Turning the mode off clears every check
     * first, so the next selection starts empty.
     */
    public void setActionMode(boolean actionMode) {
        isActionMode = actionMode;

        if (!isActionMode) {
            clearCheckedItem();
        }
        notifyDataSetChanged();
    }

    /**
     * Only resets the flags; rows show the change on their next bind, as setActionMode triggers
     * right after.
     */
    public void clearCheckedItem() {
        for (DraftItem item : mItems) {
            item.isChecked = false;
        }
    }

    /**
     * Gives 0 outside action mode even if items still hold checks. In action mode it counts them,
     * so 2 checked out of 5 gives 2.
     */
    public int getCheckedItemCount() {
        if (isActionMode) {
            int checkedItemCount = 0;
            for (DraftItem item : mItems) {
                if (item.isChecked) {
                    checkedItemCount++;
                }
            }
            return checkedItemCount;
        } else {
            return 0;
        }
    }

    /**
     * Collects checked items in list order into a new list whatever the mode; the result is empty
     * when none are checked.
     */
    public ArrayList<DraftItem> getCheckedItems() {
        ArrayList<DraftItem> checkedItems = new ArrayList<>();
        for (DraftItem item : mItems) {
            if (item.isChecked) {
                checkedItems.add(item);
            }
        }
        return checkedItems;
    }

    /**
     * Gives true outside action mode. In action mode it stops at the first unchecked item, and an
     * empty list also gives true because the loop never runs.
     */
    public boolean isCheckedAll() {
        if (isActionMode) {
            boolean isCheckedAll = true;
            for (DraftItem item : mItems) {
                if (!item.isChecked) {
                    isCheckedAll = false;
                    break;
                }
            }
            return isCheckedAll;
        } else {
            return true;
        }
    }

    /**
     * Sets checks only in action mode and does not notify, so the caller must refresh the rows to
     * show them.
     */
    public void setCheckedAll() {
        if (isActionMode) {
            for (DraftItem item : mItems) {
                item.isChecked = true;
            }
        }
    }
}
