package com.cyrono.gommix.editors;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.R;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.Preferences;
import com.google.android.exoplayer2.ExoPlayer;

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

    /** A video on storage with its container metadata, as the picker lists it (no size known). */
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
        videoFile.setWidth(width);
        videoFile.setHeight(height);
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
