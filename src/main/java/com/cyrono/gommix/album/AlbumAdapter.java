/*
 * Binds a list of AlbumItem files to rows showing a thumbnail, date, duration or extension, and
 * size, and tracks multi-selection through each item's isChecked flag. The list is the caller's
 * own, so checks set here are visible to whoever holds it. An action-mode flag switches every row
 * between a play layout and a checkbox layout. In that mode a tap toggles the item; outside it, a
 * long press checks the item and calls the listener's onLongClick. Counting and all-checked
 * queries only look at checks while action mode is on.
 */
package com.cyrono.gommix.album;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.FormatUtils;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

/**
 * 앨범의 아이템을 설정하는 어댑터
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private ArrayList<AlbumItem> mItems;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * One of AlbumFragment's type constants; TYPE_AUDIO selects the audio row layout and skips
     * thumbnails.
     */
    private int mType;
    /**
     * Selection-mode flag, changed only by setActionMode.
     */
    private boolean isActionMode;

    // 정보 영역의 폭
    private int mInfoViewWidth;
    // 선택 모드에서 정보 영역의 시작 여백
    private int mInfoViewSelectedMarginStart30;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> items, int type) {
        mContext = context;
        mItems = items;
        mType = type;

        int displayWidth = Utils.getDisplayWidth(context);
        int playBoxWidth = Utils.getDimensionToPixel(context, 60);
        mInfoViewSelectedMarginStart30 = Utils.getDimensionToPixel(context, 30);
        // The width left after the play box: if the display is 1080 px and the 60 conversion gives
        // 180 px, the info area is 900 px.
        mInfoViewWidth = displayWidth - playBoxWidth;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
        void onLongClick();
    }

    @Override
    public AlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // 타입 2는 오디오 목록
        View view = layoutInflater.inflate((mType == AlbumFragment.TYPE_AUDIO ? R.layout.listitem_album_files_audio :
                R.layout.listitem_album_files), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumAdapter.ViewHolder holder, int position) {
        AlbumItem item = mItems.get(position);

        // Image files show their extension instead of a duration and never get a play icon.
        boolean isImage = FileUtils.isImage(item.file.getAbsolutePath());
        FileUtils.isAudio(item.file.getAbsolutePath());

        if (mType != AlbumFragment.TYPE_AUDIO) {
            // Thumbnails are decoded at 250x250 and, for video, taken from the frame at time 0,
            // then center-cropped.
            RequestOptions options = new RequestOptions().override(250, 250);
            Glide.with(mContext)
                    .load(item.file)
                    .apply(options)
                    .frame(0)
                    .centerCrop()
                    .into(holder.imgThumbnail);
        }

        holder.txtDate.setText(Utils.formatDate("yyyy.MM.dd", item.date));
        if (isImage) {
            String ext = FileUtils.getExt(item.file.getAbsolutePath());
            holder.txtDuration.setText(ext);
        } else {
            // Non-image rows show the item's stored duration.
            holder.txtDuration.setText(Utils.formatDuration(item.duration, true));
        }
        holder.txtLength.setText(FormatUtils.getFileSize(item.file.length()));

        // Set on every bind because recycled holders keep the previous row's check state.
        holder.chkSelected.setChecked(item.isChecked);

        // Action mode hides the play icon, shows the checkbox and pushes the info area right by
        // the 30 margin; normal mode restores the centered play layout.
        if (isActionMode) {
            holder.viewRoot.setGravity(Gravity.NO_GRAVITY);
            holder.imgPlay.setVisibility(View.INVISIBLE);
            holder.chkSelected.setVisibility(View.VISIBLE);
            holder.setViewBackgroundMarginStart(mInfoViewSelectedMarginStart30);
        } else {
            holder.viewRoot.setGravity(Gravity.CENTER);
            holder.imgPlay.setVisibility(isImage ? View.INVISIBLE : View.VISIBLE);
            holder.chkSelected.setVisibility(View.GONE);
            holder.setViewBackgroundMarginStart(0);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setActionMode(boolean actionMode) {
        this.isActionMode = actionMode;

        // Leaving action mode clears all checks, so a new selection starts empty.
        if (!actionMode) {
            clearCheckedItem();
        }

        // Rebinds every row so all of them switch layout at once.
        notifyDataSetChanged();
    }

    /**
     * Only resets the flags; rows are not rebound here.
     */
    public void clearCheckedItem() {
        for (AlbumItem item : mItems) {
            item.isChecked = false;
        }
    }

    public int getCheckedItemCount() {
        int count = 0;
        // Returns 0 outside action mode even if items are flagged, for example an item checked by
        // a long press before setActionMode(true).
        if(isActionMode) {
            for (AlbumItem item : mItems) {
                if (item.isChecked) {
                    count++;
                }
            }
        }

        return count;
    }

    public ArrayList<AlbumItem> getCheckedItems() {
        ArrayList<AlbumItem> selectedItems = new ArrayList<>();
        // Unlike the count, this collects checked items regardless of mode.
        for (AlbumItem item : mItems) {
            if (item.isChecked) {
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    public boolean isCheckedAll() {
        // True outside action mode and for an empty list, since the loop only returns false on an
        // unchecked item.
        if(isActionMode) {
            for (AlbumItem item : mItems) {
                if(!item.isChecked) {
                    return false;
                }
            }
        }
        return true;
    }

    public void setCheckedAll() {
        // No effect outside action mode. Rows are not rebound, so the caller must refresh them.
        if(isActionMode) {
            for (AlbumItem item : mItems) {
                item.isChecked = true;
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout viewRoot;
        private View viewBg;

        private ImageView imgThumbnail;
        private ImageView imgPlay;
        private TextView txtDate;
        private TextView txtDuration;
        private TextView txtLength;

        private CheckBox chkSelected;

        private ViewHolder(View itemView) {
            super(itemView);

            viewRoot = itemView.findViewById(R.id.view_root);
            viewBg = itemView.findViewById(R.id.view_bg);

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            imgPlay = itemView.findViewById(R.id.img_play);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            txtLength = itemView.findViewById(R.id.txt_length);
            chkSelected = itemView.findViewById(R.id.checkbox);

            // 왼쪽의 Playbox 영역은 유지시키고, 나머지 영역에 대한 폭 설정
            ViewGroup.LayoutParams params = viewBg.getLayoutParams();
            // Fixes the info area to the width computed in the adapter constructor.
            params.width = mInfoViewWidth;
            viewBg.setLayoutParams(params);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns a negative NO_POSITION while the row is being
                    // removed or not yet laid out, so such clicks are ignored.
                    if (position >= 0) {
                        if (isActionMode) {
                            AlbumItem item = mItems.get(position);
                            item.isChecked = !item.isChecked;
                            notifyItemChanged(position);
                        }

                        // The listener hears every valid tap, in both modes, after any toggle.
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
                        // Only starts a selection outside action mode: the pressed item is
                        // toggled, the listener's onLongClick runs, and returning true consumes
                        // the press. In action mode false is returned, so the press is left
                        // unconsumed.
                        if (!isActionMode) {
                            AlbumItem item = mItems.get(position);
                            item.isChecked = !item.isChecked;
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

        // Linear, Frame 혼용이라 왼쪽의 Play Box 영역 여백에 대한 처리
        public void setViewBackgroundMarginStart(int start) {
            // Requires viewBg's parent to be a FrameLayout, since the params are cast to
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewBg.getLayoutParams();
            params.leftMargin = start;
            viewBg.setLayoutParams(params);
        }
    }
}
