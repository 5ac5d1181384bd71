package com.cyrono.gommix.editors;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** Host data for the decoration tests: device music rows in MediaStore and small WAV files. */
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

    /** A song on storage (a WAV of durationMs) listed as device music. */
    static String music(String title, String artist, int durationMs) throws IOException {
        File file = EditorTestSupport.file("Music/" + title + ".mp3");
        wav(file, durationMs);
        String path = file.getAbsolutePath();
        MediaRows.ROWS.add(new Object[]{MediaRows.ROWS.size() + 1, title, artist, "Album", 1, durationMs, path});
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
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
