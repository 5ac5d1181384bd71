/*
 * A RecyclerView adapter that shows a four-column grid of square image and video thumbnails. It
 * turns taps into selection changes, long presses into preview requests, and taps on an image's
 * duration label into duration-change requests, each passed to a listener. Selection state is kept
 * on the BaseFile items themselves, while the selected count is only read here and changes only
 * through setSelectedFiles. Adapters of different types talk through a local broadcast so that
 * lists sharing items stay in sync. The constructor registers the receiver, so onDestroy must be
 * called to unregister it.
 */
package com.cyrono.gommix.externalstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.R;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class ExternalStorageAdapter extends RecyclerView.Adapter<ExternalStorageAdapter.ViewHolder> {
    private static final String TAG = "ExternalStorageAdapter";

    /**
     * Sent only through LocalBroadcastManager, so it stays inside the app; the "type" extra
     * carries the sender's mType.
     */
    private static final String ACTION_NOTIFY_DATA_SET_CHANGED = "ACTION_NOTIFY_DATA_SET_CHANGED";

    private Context mContext;
    private ArrayList<BaseFile> mItems;

    private int itemSize;
    private int mType;

    private Toaster mToaster = new Toaster();
    /**
     * Changed only by setSelectedFiles; the click handler reads it to enforce the cap and to
     * number a new selection, but never updates it.
     */
    private int mSelectedCount;
    private int mMaximumSelectedCount;
    /**
     * In PIP mode at most one item may be selected and no index number is drawn.
     */
    private boolean isPIP;

    private ExternalFragment.OnExternalFileSelected mOnExternalFileSelected;
    private ExternalFragment.OnExternalFilePreView mOnExternalFilePreView;
    private ExternalFragment.OnExternalFileChangeDuration mOnExternalFileChangeDuration;

    public ExternalStorageAdapter(Context context, ArrayList<BaseFile> items, int type, boolean pip) {
        mContext = context;
        mItems = items;
        mType = type;
        isPIP = pip;

        // Four equal cells across the screen width after a fixed margin, using integer division.
        // For example, with a width of 1080 and a margin helper result of 84, each cell is (1080 -
        // 84) / 4 = 249 px.
        itemSize = (Utils.getDisplayWidth(context) - Utils.getDimensionToPixel(mContext, 28)) / 4;

        // The cast throws ClassCastException if the adapter is built with any context other than
        // ExternalStorageActivity.
        mMaximumSelectedCount = ((ExternalStorageActivity)context).getMaximumSelectedCount();

        // Registering in the constructor keeps this adapter reachable from the broadcast manager
        // until onDestroy unregisters it.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NOTIFY_DATA_SET_CHANGED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    private void sendNotifySetChanged() {
        Intent intent = new Intent(ACTION_NOTIFY_DATA_SET_CHANGED);
        intent.putExtra("type", mType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                // A broadcast without the extra counts as type 0.
                int type = intent.getIntExtra("type", 0);
                // Refresh only for changes from another list where either side is TYPE_ALL
                if (type != mType) {
                    // For example, a selection in the TYPE_ALL list refreshes every other list,
                    // but a selection in a non-ALL list refreshes only the TYPE_ALL list.
                    if (type == ExternalFragment.TYPE_ALL || mType == ExternalFragment.TYPE_ALL) {
                        notifyDataSetChanged();
                        LOG.i(TAG, "ACTION_NOTIFY_DATA_SET_CHANGED:" + mType);
                    }
                }
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Inflating with the parent, without attaching, gives the view layout params that can then
        // be forced to a square of itemSize.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_external_files, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseFile item = mItems.get(position);

        // Glide decodes the image at 200x200 and center-crops it, whatever the cell size is.
        Glide.with(mContext)
                .load(item.getPath())
                .dontAnimate()
                .apply(new RequestOptions().override(200, 200))
                .centerCrop()
                .into(holder.imgThumbnail);

        // Any item that is not a VideoFile is cast to ImageFile, so the list must hold only these
        // two kinds.
        if (item instanceof VideoFile) {
            holder.txtDuration.setText(Utils.formatDuration(((VideoFile)item).getDuration(), true));
            holder.txtDuration.setVisibility(View.VISIBLE);
            holder.txtImageDuration.setVisibility(View.GONE);
        } else {
            holder.txtDuration.setVisibility(View.GONE);
            // Milliseconds become whole seconds through integer division, so 3500 shows "3s". The
            // label shows only while the image is selected.
            holder.txtImageDuration.setText(String.format(Locale.getDefault(), "%ds",((ImageFile)item).getDuration() / 1000));
            holder.txtImageDuration.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }
        holder.viewSelected.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        if (isPIP) {
            holder.txtIndex.setText("");
        } else {
            holder.txtIndex.setText(String.valueOf(item.getIndex()));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumbnail;
        private TextView txtDuration;
        private TextView txtImageDuration;
        private View viewSelected;
        private TextView txtIndex;

        private ViewHolder(View itemView) {
            super(itemView);

            imgThumbnail = itemView.findViewById(R.id.img_thumbnail);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            txtImageDuration = itemView.findViewById(R.id.txt_image_duration);
            viewSelected = itemView.findViewById(R.id.view_selected);
            txtIndex = itemView.findViewById(R.id.txt_index);

            itemView.setClipToOutline(true);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns a negative value while the item is removed or the
                    // layout is pending, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position < 0) return;

                    BaseFile item = mItems.get(position);
                    if (isPIP) {
                        if (item.isSelected()) {
                            item.setSelected(false);
                        } else {
                            // PIP accepts a new selection only when nothing is selected, so its
                            // index is always 1.
                            if (mSelectedCount == 0) {
                                item.setSelected(true);
                                item.setIndex(mSelectedCount + 1);
                            } else {
                                mToaster.showToast(mContext, mContext.getString(R.string.pip_cannot_multi_selected));
                            }
                        }
                    } else {
                        if (item.isSelected()) {
                            item.setSelected(false);
                        } else {
                            if (mSelectedCount >= mMaximumSelectedCount) {
                                mToaster.showToast(mContext, mContext.getString(R.string.error_no_more_selected_files));
                                // Rebinds the cell even though nothing changed, then stops before
                                // any listener or broadcast runs.
                                notifyItemChanged(position);
                                return;
                            }
                            item.setSelected(true);
                            // New selections are numbered one past the current count; with 2
                            // selected, the new item shows 3. Deselecting never renumbers other
                            // items here.
                            item.setIndex(mSelectedCount + 1);
                        }
                    }

                    // A full rebind, because selection changes the visibility of the highlight,
                    // the image duration and the index.
                    notifyDataSetChanged();

                    // Fires for both selection and deselection; the item's isSelected state tells
                    // which one happened.
                    if (mOnExternalFileSelected != null) mOnExternalFileSelected.onExternalFileSelected(item);

                    // Only new selections are broadcast, so the other lists are not refreshed by
                    // this adapter when an item is deselected.
                    if (item.isSelected()) {
                        sendNotifySetChanged();
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    // Returning true consumes the long press, so it does not also trigger the
                    // click handler.
                    if (position < 0) return true;

                    BaseFile item = mItems.get(position);

                    if (mOnExternalFilePreView != null) mOnExternalFilePreView.onExternalFilePreView(item);
                    return true;
                }
            });

            txtImageDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position < 0) return;

                    BaseFile item = mItems.get(position);
                    // The label is visible only on selected images, and this check also stops
                    // video items from reaching the listener.
                    if (item instanceof ImageFile) {
                        if (mOnExternalFileChangeDuration != null)
                            mOnExternalFileChangeDuration.onExternalFileChangeDuration(item);
                    }
                }
            });
        }
    }

    public void setExternalFileSelectedListener(ExternalFragment.OnExternalFileSelected listener) {
        mOnExternalFileSelected = listener;
    }

    public void setExternalFilePreViewListener(ExternalFragment.OnExternalFilePreView listener) {
        mOnExternalFilePreView = listener;
    }

    public void setExternalFileChangeDurationListener(ExternalFragment.OnExternalFileChangeDuration listener) {
        mOnExternalFileChangeDuration = listener;
    }

    /**
     * The click handler trusts this value for its cap and index numbering, so it needs to be
     * updated after every selection change.
     */
    public void setSelectedFiles(int selectedCount) {
        mSelectedCount = selectedCount;
        LOG.i(TAG, "setSelectedFiles:" + selectedCount);
    }

    /**
     * Matches items by path equality. Every match is deselected and rebound, and every other
     * selected item is rebound as well so that its index label is redrawn.
     */
    public void removeSelectedFile(BaseFile file) {
        String path = file.getPath();
        int size = mItems.size();
        for (int i = 0; i < size; i++) {
            BaseFile item = mItems.get(i);
            if (item.getPath().equals(path)) {
                item.setSelected(false);
                notifyItemChanged(i);
            } else if (item.isSelected()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Unregisters the receiver that the constructor registered; without this call, other lists'
     * broadcasts keep reaching this adapter.
     */
    public void onDestroy() {
        unregisterReceiver();
    }
}
