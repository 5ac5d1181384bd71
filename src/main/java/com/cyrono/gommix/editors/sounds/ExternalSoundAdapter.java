/*
 * Binds rows of a MediaStore audio cursor to list items that show the title, artist, formatted
 * duration and album art. Selection and playback state arrive as local broadcasts. A row click
 * sends ACTION_SELECTED with the row's details, and this adapter's own receiver toggles the
 * selected path, while ACTION_PLAY and ACTION_PAUSE switch the playing animation; each of these
 * redraws the whole list. The receiver is registered in the constructor and stays registered until
 * onDestroyView is called.
 */
package com.cyrono.gommix.editors.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrono.gommix.R;

public class ExternalSoundAdapter extends CursorRecyclerViewAdapter<ExternalSoundAdapter.ViewHolder> {

    private final static String TAG = "ExternalSoundAdapter";

    /**
     * Path of the highlighted row, matched against each row's DATA column; null means no row is
     * selected.
     */
    private String selectedFilePath = null;
    private boolean isPlaying;

    private Typeface mTypefaceDefault;
    private Typeface mTypefaceBold;

    /**
     * mBroadcastReceiver is declared further down, but field initializers run before the
     * constructor body, so it is already set when it is registered here.
     */
    public ExternalSoundAdapter(Context context, Cursor cursor) {
        super(context, cursor);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SELECTED");
        filter.addAction("ACTION_PLAY");
        filter.addAction("ACTION_PAUSE");

        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, filter);

        isPlaying = false;

        mTypefaceDefault = ResourcesCompat.getFont(context, R.font.nanumsquareroundbr);
        mTypefaceBold = ResourcesCompat.getFont(context, R.font.nanumsquareroundbeb);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_sound, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {

        // getColumnIndex returns -1 for a column missing from the cursor, so these reads rely on
        // the loader's projection including all five columns.
        long mediaID = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));

        holder.setData(title, artist, path, duration);
        holder.txtTitle.setText(title);
        holder.txtArtist.setText(artist);

        // Durations of an hour or more show hours, so 3,725,000 ms gives 01:02:05. Shorter ones
        // show only minutes and seconds, so 185,000 ms gives 03:05.
        if (duration >= 3600000) { // 1000ms * 60s * 60m
            holder.txtDuration.setText(String.format("%02d:%02d:%02d", duration / 3600000, (duration / 60000) % 60, (duration / 1000) % 60));
        } else {
            holder.txtDuration.setText(String.format("%02d:%02d", duration / 60000, (duration / 1000) % 60));
        }

        // Album art is addressed through the row's media ID. Rows without art keep showing
        // ico_no_album, which is also the placeholder while loading.
        Uri albumArtUri = Uri.parse("content://media/external/audio/media/" + mediaID + "/albumart");

        Glide.with(getContext())
                .load(albumArtUri)
                .placeholder(R.drawable.ico_no_album)
                .error(R.drawable.ico_no_album)
                .override(200, 200)
                .into(holder.imgAlbumArt);

        // Holders are recycled, so the typeface and the views below are reset first. Otherwise a
        // row could keep the bold title and playing icon of the row it was previously bound to.
        holder.txtTitle.setTypeface(mTypefaceDefault);

        // 우선 비선택 상태로 초기화
        holder.imgPlaying.setVisibility(View.GONE);
        holder.txtDuration.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(selectedFilePath) && selectedFilePath.equals(path)) {
            holder.imgPlaying.setVisibility(View.VISIBLE);
            holder.txtDuration.setVisibility(View.GONE);

            // 재생 이펙트 구현을 위함
            AnimationDrawable animation = (AnimationDrawable) holder.imgPlaying.getBackground();
            if (isPlaying) {
                animation.start();
            } else {
                animation.stop();
            }

            holder.txtTitle.setTypeface(mTypefaceBold);
        }
    }

    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A null or empty action is ignored.
            if (TextUtils.isEmpty(action)) {
                // Empty
            } else if (action.equals("ACTION_SELECTED")) {
                String path = intent.getStringExtra("EXTRA_PATH");

                // Selecting the path that is already selected clears the selection; any other path
                // replaces it.
                if (!TextUtils.isEmpty(selectedFilePath) && selectedFilePath.equals(path)) {
                    selectedFilePath = null;
                } else {
                    selectedFilePath = path;
                }

                ExternalSoundAdapter.this.notifyDataSetChanged();

            } else if (action.equals("ACTION_PLAY")) {
                isPlaying = true;
                ExternalSoundAdapter.this.notifyDataSetChanged();

            } else if (action.equals("ACTION_PAUSE")) {
                isPlaying = false;
                ExternalSoundAdapter.this.notifyDataSetChanged();
            }
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row values copied in by setData, so the click handler can send them without the cursor,
         * which has since moved on to other rows.
         */
        private String title;
        private String artist;
        private String dataPath;
        private int duration;

        private ImageView imgAlbumArt;

        private TextView txtTitle;
        private TextView txtArtist;
        private TextView txtDuration;

        private ImageView imgPlaying;

        private ViewHolder(View itemView) {
            super(itemView);

            imgAlbumArt = itemView.findViewById(R.id.img_albumart);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtArtist = itemView.findViewById(R.id.txt_artist);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            imgPlaying = itemView.findViewById(R.id.img_playing);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty data path send nothing.
                    if (!TextUtils.isEmpty(dataPath)) {
                        Intent intent = new Intent("ACTION_SELECTED");
                        intent.putExtra("EXTRA_TITLE", title);
                        intent.putExtra("EXTRA_ARTIST", artist);
                        intent.putExtra("EXTRA_PATH", dataPath);
                        intent.putExtra("EXTRA_DURATION", duration);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            });

            // Clips the album art container to its outline so the art follows that shape.
            itemView.findViewById(R.id.view_albumart).setClipToOutline(true);
        }

        public void setData(String title, String artist, String dataPath, int duration) {
            this.title = title;
            this.artist = artist;
            this.dataPath = dataPath;
            this.duration = duration;
        }
    }
}
