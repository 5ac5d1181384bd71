package com.cyrono.gommix.editors;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the decoration tests: host data (device music in MediaStore, a small WAV, what
 * the media player knows of it) and finger gestures on the editor's views.
 */
final class DecorSupport {

    private DecorSupport() {}

    /** MediaStore audio rows, as the "media" provider answers them. */
    public static class MediaRows extends ContentProvider {
        static final String[] COLUMNS = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
                return null;   // album art and the like: none on this device
            }
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The one song on the device: a WAV of durationMs (under an .mp3 name) listed as device music. */
    static String music(String title, String artist, int durationMs) throws IOException {
        File file = EditorTestSupport.file("Music/" + title + ".mp3");
        wav(file, durationMs);
        String path = file.getAbsolutePath();
        MediaRows.ROWS.clear();
        MediaRows.ROWS.add(new Object[]{1, title, artist, "Album", 1, durationMs, path});
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // what the device's media player knows of it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    /** 8 kHz mono 16-bit PCM, a tone that gets louder. */
    static void wav(File file, int durationMs) throws IOException {
        int samples = 8 * durationMs;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 3.0) * 30 * (i * 1000L / samples)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /** The saved draft, once the editor's delayed save (up to 500 ms) has run. */
    static DraftSaveItem draft(EditorActivity editor) {
        EditorTestSupport.idle(600);
        return EditorTestSupport.savedDraft(editor);
    }

    /** A button of the decoration's own menu (the clip menu has buttons with the same ids). */
    static View decoMenu(EditorActivity editor, int id) {
        return editor.findViewById(R.id.layout_function_submenu_deco).findViewById(id);
    }

    /** The text of the latest toast (the app's toasts have their own view), or null. */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    /** The editor's timeline (mTrackLayouts). */
    static TrackLayouts tracks(EditorActivity editor) {
        return EditorTestSupport.field(editor, "mTrackLayouts");
    }

    /** The views of this type under the view with this id, in drawing order. */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A finger tap in the middle of the view, then the single-tap wait. */
    static void tap(View view) {
        EditorTestSupport.idle(300);
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        EditorTestSupport.idle(50);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditorTestSupport.idle(400);
    }

    /**
     * Drags the clip strip by a finger from right to left until the play line sits ms later
     * (60 px a second), holding still before lifting so that it does not fling.
     */
    static void drag(EditorActivity editor, int ms) {
        View strip = editor.findViewById(R.id.recyclerView);
        int px = Math.round(ms / 16.666666f);
        long down = SystemClock.uptimeMillis();
        float x = strip.getWidth() - 10, y = strip.getHeight() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int slop = android.view.ViewConfiguration.get(editor).getScaledTouchSlop();
        float to = x - px - slop;
        for (float at = x - 4; at > to; at -= 4) {
            EditorTestSupport.idle(16);
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, at, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to, y, 0));
        EditorTestSupport.idle(300);
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, to, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        EditorTestSupport.idle(300);
    }

    /** The time the editor shows under the preview. */
    static String currentTime(EditorActivity editor) {
        return ((android.widget.TextView) editor.findViewById(R.id.txt_current)).getText().toString();
    }

    /** How many pixels the sticker layer over the preview paints. */
    static int paintedPixels(EditorActivity editor) {
        View layer = editor.findViewById(R.id.layout_sticker);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(
                Math.max(1, layer.getWidth()), Math.max(1, layer.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        layer.draw(new android.graphics.Canvas(bitmap));
        int painted = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int px : pixels) {
            if (android.graphics.Color.alpha(px) != 0) painted++;
        }
        return painted;
    }

    /** A finger on the view from one point to another, in small steps. */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        EditorTestSupport.idle(300);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            EditorTestSupport.idle(16);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        EditorTestSupport.idle(300);
    }

    /** Waits for the sound list to load its rows. */
    static RecyclerView waitForList(EditorActivity editor) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            EditorTestSupport.idle(100);
            Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST");
            RecyclerView list = fragment == null || fragment.getView() == null ? null
                    : fragment.getView().findViewById(R.id.recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.measure(1080, 1920);
                list.layout(0, 0, 1080, 1920);
                return list;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("sound list empty");
    }
}
