package com.cyrono.gommix.encoding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.EditorTestSupport;
import com.cyrono.gommix.loader.entity.VideoFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Set-up shared by the export tests: clips the engine can read, storage, the options dialog. */
final class ExportSupport {

    private ExportSupport() {}

    /** A 1920x1080 clip on storage whose container has an AVC video track (read by the engine). */
    static VideoFile clip(String name, int durationMs, boolean hasAudio) {
        VideoFile video = EditorTestSupport.video(name, durationMs, 1920, 1080, 0, hasAudio);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[0]);
        return video;
    }

    /** Free space on external storage, in blocks of ShadowStatFs.BLOCK_SIZE bytes. */
    static void freeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /** Taps the editor's done button and returns the options dialog it shows. */
    static DialogFragment openOptions(EditorActivity editor) {
        EditorTestSupport.click(editor, R.id.btn_done);
        DialogFragment dialog = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("FRAGMENT_ENCODING_OPTIONS");
        assertTrue(dialog != null && dialog.isAdded());
        return dialog;
    }

    static Spinner spinner(DialogFragment dialog, int id) {
        return dialog.requireView().findViewById(id);
    }

    /** Chooses resolution and quality (list positions); the dialog hears of it on the next frame. */
    static void choose(DialogFragment dialog, int resolution, int quality) {
        spinner(dialog, R.id.spn_encoding_resolution).setSelection(resolution);
        spinner(dialog, R.id.spn_encoding_quality).setSelection(quality);
        EditorTestSupport.idle(100);
    }

    static void confirm(DialogFragment dialog) {
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
    }

    /** The next service start the app asked for (Robolectric records startService). */
    static Intent nextServiceStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Creates the service and hands it the start intent, as the system would. onStartCommand is
     * called directly, since ServiceController.startCommand would also run the main looper.
     */
    static EncodingService startService(Intent start) {
        EncodingService service = Robolectric.buildService(EncodingService.class, start).create().get();
        service.onStartCommand(start, 0, 1);
        return service;
    }

    /** Waits up to 10 s for the engine's threads, running what they post on the main looper. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The device's metadata reader for files nobody registered: like a device it reads the
     * duration of an exported file from its movie header ('mvhd'). Registered data still wins.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class FileMetadataRetriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            if (value != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || path == null) {
                return value;
            }
            try {
                byte[] bytes = Files.readAllBytes(Paths.get(path));
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                int box = text.indexOf("mvhd");
                if (box < 0 || bytes[box + 4] != 0) {
                    return null;
                }
                ByteBuffer header = ByteBuffer.wrap(bytes, box + 16, 8);
                long timescale = header.getInt();
                long duration = header.getInt() & 0xffffffffL;
                return String.valueOf(duration * 1000 / timescale);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
