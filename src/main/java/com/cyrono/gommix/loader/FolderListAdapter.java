/*
 * Shows Directory entries in a RecyclerView. refresh copies a new list into the adapter's own list
 * and redraws every row, onBindViewHolder fills each row from its Directory, and each ViewHolder's
 * click listener looks up the tapped Directory by its current adapter position. That one list is
 * the state shared by binding and clicks.
 */
package com.cyrono.gommix.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the picker's folder pop-up: the first file's thumbnail, the folder name and its file
 * count. A tap hands the folder to the FolderListListener.
 */
@SuppressWarnings("rawtypes")
public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The adapter's own copy of the folders: refresh replaces its contents, so later changes to
     * the caller's list reach the rows only when refresh is called again.
     */
    private final ArrayList<Directory> mList = new ArrayList<>();
    private FolderListListener mListener;

    public interface FolderListListener {
        void onFolderListClick(Directory directory);
    }

    public FolderListAdapter(Context context) {
        mContext = context;
    }

    public void setListener(FolderListListener listener) {
        mListener = listener;
    }

    /**
     * A null list empties the rows instead of failing.
     */
    public void refresh(List<Directory> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_external_folders, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Directory directory = mList.get(position);
        // Directory is used without a type argument, so its files come back as a raw List; the
        // first entry is cast to BaseFile, which every Directory's file type extends.
        List files = directory.getFiles();
        holder.txtTitle.setText(directory.getName());
        holder.txtCount.setText(String.valueOf(files.size()));
        if (!files.isEmpty()) {
            Glide.with(mContext)
                    .load(((BaseFile) files.get(0)).getPath())
                    .apply(new RequestOptions().override(150))
                    .centerCrop()
                    .into(holder.imgThumbnail);
        } else {
            // Rows are reused, so a row may still hold an earlier folder's thumbnail; clearing it
            // keeps an empty folder from showing another folder's picture.
            Glide.with(mContext).clear(holder.imgThumbnail);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imgThumbnail;
        private final TextView txtTitle;
        private final TextView txtCount;

        ViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtCount = itemView.findViewById(R.id.txt_count);
            // The background view cuts its content to its outline shape.
            itemView.findViewById(R.id.view_bg).setClipToOutline(true);

            itemView.setOnClickListener(v -> {
                // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or
                // the data is changing, so such taps are ignored.
                int position = getAdapterPosition();
                if (position >= 0 && mListener != null) {
                    mListener.onFolderListClick(mList.get(position));
                }
            });
        }
    }
}
