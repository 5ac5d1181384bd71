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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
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

    /** Chooses resolution and quality (list positions) and confirms. */
    static void confirm(DialogFragment dialog, int resolution, int quality) {
        spinner(dialog, R.id.spn_encoding_resolution).setSelection(resolution);
        spinner(dialog, R.id.spn_encoding_quality).setSelection(quality);
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
    }

    /** The next service start the app asked for (Robolectric records startService). */
    static Intent nextServiceStart() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** Creates the service and hands it the start intent, as the system would. */
    static ServiceController<EncodingService> startService(Intent start) {
        return Robolectric.buildService(EncodingService.class, start).create().startCommand(0, 1);
    }

    /**
     * The metadata of the file the job will leave in dir: the same name as its temp file, since the
     * clock stands still while the test waits (see waitUntil).
     */
    static File finalFile(EncodingService service, String dir, int durationMs) {
        File file = new File(dir, new File(service.mOutputPath).getName());
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    /** Waits up to 5 s for the engine's threads, running what they post without moving the clock. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            if (!condition.getAsBoolean()) {
                Thread.sleep(10);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
