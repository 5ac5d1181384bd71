package com.cyrono.gommix.editors;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.Preferences;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Opens the editor the way the media picker does (ExternalStorageActivity.gotoNext): an intent
 * with the selected files under "EXTRA_DATA". Clips are small files on external storage whose
 * metadata is given to ShadowMediaMetadataRetriever.
 */
public final class EditorTestSupport {

    private EditorTestSupport() {}

    /** A video on storage with its container metadata, as the picker lists it. */
    public static VideoFile video(String name, int durationMs, int width, int height, int rotation, boolean hasAudio) {
        File file = file("DCIM/Camera/" + name);
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(rotation));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "30");
        if (hasAudio) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        VideoFile videoFile = new VideoFile();
        videoFile.setPath(path);
        videoFile.setName(name);
        videoFile.setDuration(durationMs);
        // the picker's loader fills the size from MediaStore
        videoFile.setWidth(width);
        videoFile.setHeight(height);
        return videoFile;
    }

    /**
     * A photo as the picker hands it on: already turned into a silent mp4 of durationMs, with the
     * photo's path kept as the image path.
     */
    public static VideoFile image(String name, int durationMs, int width, int height) {
        File photo = file("DCIM/Camera/" + name);
        VideoFile videoFile = video(name + ".mp4", durationMs, width, height, 0, false);
        videoFile.setImagePath(photo.getAbsolutePath());
        return videoFile;
    }

    /** The intent ExternalStorageActivity.gotoNext starts the editor with. */
    public static Intent pickerIntent(BaseFile... files) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_DATA", new ArrayList<>(Arrays.asList(files)));
        return intent;
    }

    /** The intent the draft list opens a saved draft with (DraftActivity). */
    public static Intent draftIntent(String draftPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("EXTRA_FROM_DRAFT", true);
        intent.putExtra(EditorActivity.EXTRA_IS_LOAD_DRAFT, true);
        intent.putExtra(EditorActivity.EXTRA_LOAD_DRAFT_PATH, draftPath);
        return intent;
    }

    /** Opens the editor on the picker's files, with the first-run guide already seen. */
    public static EditorActivity open(BaseFile... files) {
        return start(pickerIntent(files), false).get();
    }

    /** Starts the editor with any intent; showGuide leaves the first-run flag as it is. */
    public static ActivityController<EditorActivity> start(Intent intent, boolean showGuide) {
        if (!showGuide) {
            Preferences.setEditGuideFirst(RuntimeEnvironment.getApplication(), false);
        }
        // The edit history is one shared instance; an earlier test's editor was never destroyed.
        EditHistory.getInstance().clear();
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        idle(600);
        return controller;
    }

    /** Lets posted and delayed work on the main thread run for ms. */
    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Taps a view after the 200 ms double-tap guard has passed, then runs what it posted. */
    public static void click(View view) {
        idle(300);
        view.performClick();
        idle(50);
    }

    /** Taps the view with this id in the activity. */
    public static void click(EditorActivity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The thumbnail strip's first view of clip trackIndex (tap it to select the clip). */
    public static View thumb(EditorActivity activity, int trackIndex) {
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        int position = ((VideoThumbAdapter) strip.getAdapter()).getTrackStartIndex(trackIndex);
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            strip.scrollToPosition(position);
            idle(100);
            holder = strip.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** The text of the last toast the app's Toaster showed (null if none). */
    public static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** The view of a list item, scrolled into view first if needed. */
    public static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            idle(100);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** Width in px of clip trackIndex on the thumbnail strip (60 px a second). */
    public static int stripWidth(EditorActivity activity, int trackIndex) {
        RecyclerView strip = activity.findViewById(R.id.recyclerView);
        VideoThumbAdapter adapter = (VideoThumbAdapter) strip.getAdapter();
        int width = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).trackIndex == trackIndex) {
                width += adapter.getItem(i).width;
            }
        }
        return width;
    }

    /** A private field of the activity (the clip list, the player, the draft path...). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The editor's clip list (mTrackItems). */
    public static ArrayList<TrackItem> clips(EditorActivity activity) {
        return field(activity, "mTrackItems");
    }

    /** The ExoPlayer that previews the clips. */
    public static ExoPlayer player(EditorActivity activity) {
        return ((GExoPlayer) field(activity, "mGExoPlayer")).getExoPlayer();
    }

    /** The paths of the player's clip sources, in playing order. */
    public static java.util.List<String> sources(EditorActivity activity) {
        ConcatenatingMediaSource concat = field(field(activity, "mGExoPlayer"), "mConcatenatingMediaSource");
        java.util.List<String> paths = new ArrayList<>();
        for (int i = 0; i < concat.getSize(); i++) {
            paths.add(concat.getMediaSource(i).getMediaItem().localConfiguration.uri.toString());
        }
        return paths;
    }

    /** Paths of the clips, in order. */
    public static java.util.List<String> paths(java.util.List<TrackItem> items) {
        java.util.List<String> paths = new ArrayList<>();
        for (TrackItem item : items) {
            paths.add(item.path);
        }
        return paths;
    }

    /** Drags a seek bar to fraction (0..1) of its track by touch, as a finger does. */
    public static void slide(SeekBar bar, float fraction) {
        idle(300);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(50);
    }

    /** The draft file the editor saves to, as DraftUtils reads it back (null if none). */
    public static DraftSaveItem savedDraft(EditorActivity activity) {
        return DraftUtils.loadDraft((String) field(activity, "mLoadDraftPath"));
    }

    /** A small file under external storage (parents made). */
    public static File file(String relativePath) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
