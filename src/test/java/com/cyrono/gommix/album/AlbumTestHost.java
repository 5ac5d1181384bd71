package com.cyrono.gommix.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.DraftUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Host set-up shared by the gallery and draft tests: storage, MediaStore rows, the home screen. */
final class AlbumTestHost {

    private AlbumTestHost() {
    }

    /**
     * The device's MediaStore as far as the app uses it: rows (id, duration) by file path in the
     * video, audio and image tables, and the delete request of API 30+, which hands back the
     * system's confirmation as a PendingIntent and remembers the URIs it was asked for.
     */
    public static class MediaProvider extends ContentProvider {
        static final Map<String, long[]> rows = new HashMap<>();
        static final List<Uri> deleteRequested = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            long[] row = args != null ? rows.get(args[0]) : null;
            if (row != null && uri.getPath().contains(tableOf(args[0]))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = MediaStore.MediaColumns._ID.equals(projection[i]) ? row[0] : row[1];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"create_delete_request".equals(method)) {
                return null;
            }
            ClipData clip = extras.getParcelable("clip_data");
            for (int i = 0; i < clip.getItemCount(); i++) {
                deleteRequested.add(clip.getItemAt(i).getUri());
            }
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0,
                    new Intent("android.provider.action.CONFIRM_DELETE"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        private static String tableOf(String path) {
            String p = path.toLowerCase();
            if (p.endsWith(".m4a") || p.endsWith(".mp3") || p.endsWith(".wav")) {
                return "/audio/";
            }
            return p.endsWith(".mp4") ? "/video/" : "/images/";
        }
    }

    /**
     * Storage permissions granted, the MediaStore provider in place and the app's folders empty.
     * As on a device, the public media folders (where Config puts the outputs, fixed once per run)
     * lie under the external storage root that the FileProvider shares.
     */
    static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(
                new File(com.cyrono.gommix.common.Config.SAVE_DIR).getParentFile().getParentFile().toPath());
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS);
        MediaProvider.rows.clear();
        MediaProvider.deleteRequested.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (String dir : new String[]{com.cyrono.gommix.common.Config.SAVE_DIR, com.cyrono.gommix.common.Config.SAVE_IMG_DIR,
                com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR, com.cyrono.gommix.common.Config.SAVE_DRAFT_DIR,
                com.cyrono.gommix.common.Config.SAVE_TEMP_DIR}) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        return app;
    }

    /** A file of the given size and age in minutes, indexed by MediaStore with a duration. */
    static File mediaFile(String dir, String name, int size, int minutesOld, long id, long durationMs) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60_000L);
        MediaProvider.rows.put(file.getAbsolutePath(), new long[]{id, durationMs});
        return file;
    }

    /** A camera-like picture the JVM writes (8 x 6 JPEG). */
    static File picture(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** A clip of the timeline as the editor keeps it. */
    static TrackItem track(String path, int durationMs, int startOffset) {
        TrackItem item = new TrackItem(path, 1, durationMs, true);
        item.setStartOffset(startOffset);
        item.setEndOffset(startOffset + durationMs);
        return item;
    }

    /** Saves a draft the way the editor does, dated the given minutes back. */
    static File draft(String title, int minutesOld, TrackItem... tracks) {
        String path = DraftUtils.generateDraftPath();
        DraftUtils.saveDraft(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(tracks)), new ArrayList<>(),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), path, title, false);
        File file = new File(path);
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60_000L);
        return file;
    }

    /** The text of the last toast the app showed. */
    static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.cyrono.gommix.R.id.txt_toast)).getText().toString();
    }

    /** Opens the home screen and taps one of its buttons; returns the intent it starts. */
    static Intent tapOnHome(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        click(main.findViewById(buttonId));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Clicks after the 200 ms double-tap guard of the screens. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle(100);
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longPress(View view) {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        long up = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets background work and the observers it triggers reach the main thread (up to 5 s). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** Lays the list out at phone size and returns its rows. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        assertEquals(list.getAdapter().getItemCount(), rows.size());
        return rows;
    }

    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** A view of the dialog the activity (or one of its fragments) shows, null if none shows. */
    static View dialogView(Activity activity, int id) {
        idle(100);
        return findIn(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager(), id);
    }

    private static View findIn(androidx.fragment.app.FragmentManager fm, int id) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && f.getView() != null
                    && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
            View inChild = findIn(f.getChildFragmentManager(), id);
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }
}
