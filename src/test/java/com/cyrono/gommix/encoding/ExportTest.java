/*
 * Robolectric tests of the whole export path: editor, options dialog, EncodingService,
 * EncodingDisplayActivity, notifications and output files. Robolectric only records startService
 * and activity starts, so each test takes the recorded intents from the application and activity
 * queues in order. It builds the service with startService and passes later recorded starts to
 * onStartCommand by hand. waitUntil runs the main looper while the engine threads work. Tests
 * check notification 1 for progress and notification 2 for the result. The class-level shadow
 * supplies durations for exported files.
 */
package com.cyrono.gommix.encoding;

import static com.cyrono.gommix.encoding.ExportSupport.choose;
import static com.cyrono.gommix.encoding.ExportSupport.clip;
import static com.cyrono.gommix.encoding.ExportSupport.confirm;
import static com.cyrono.gommix.encoding.ExportSupport.freeBlocks;
import static com.cyrono.gommix.encoding.ExportSupport.nextServiceStart;
import static com.cyrono.gommix.encoding.ExportSupport.openOptions;
import static com.cyrono.gommix.encoding.ExportSupport.spinner;
import static com.cyrono.gommix.encoding.ExportSupport.startService;
import static com.cyrono.gommix.encoding.ExportSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.album.PlayerActivity;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.EditorTestSupport;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The export job: the editor's done button opens the options dialog, which starts
 * EncodingService; the service drives MCEncoder and the engine, and EncodingDisplayActivity shows
 * progress and result. Robolectric records startService, so each test hands the recorded intents
 * to a service built with Robolectric.buildService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ExportSupport.FileMetadataRetriever.class)
public class ExportTest {

    /**
     * The application context, used for strings, preferences and system services throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Opens the editor on one clip and confirms 720p / normal; returns the editor. */
    private EditorActivity confirmExport(VideoFile clip, boolean audioOnly) {
        // One million free blocks is enough for the storage check to pass.
        freeBlocks(1_000_000);
        EditorActivity editor = EditorTestSupport.open(clip);
        DialogFragment dialog = openOptions(editor);
        if (audioOnly) {
            // The audio-only button is tapped before the spinners are set.
            dialog.requireView().findViewById(R.id.btn_extract_audio).performClick();
        }
        // Positions 1 and 1 give a 1280-wide output at 2160 kbit/s, as the video test checks.
        choose(dialog, 1, 1);
        confirm(dialog);
        // lets the editor write its draft (posted)
        EditorTestSupport.idle(100);
        return editor;
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null", so the assertion fails instead of
        // throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static List<String> musicFolder() {
        // list() gives null when the folder does not exist. Returning an empty list keeps the
        // before/after comparison valid.
        String[] names = new File(com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR).list();
        return names == null ? Collections.emptyList() : Arrays.asList(names);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Taps cancel on the display screen and confirms. The looper is not run meanwhile (the
     * transaction is executed directly), so the job is still under way when the service hears it.
     */
    private static void cancel(EncodingDisplayActivity display, EncodingService service) {
        display.findViewById(R.id.btn_cancel).performClick();
        // Runs the pending dialog transaction now, so its button exists without running the
        // looper.
        display.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : display.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialogFragment) {
                // Taps the positive button of the confirmation dialog that the cancel tap opened.
                fragment.requireView().findViewById(R.id.btn_positive).performClick();
            }
        }
        // The confirmed cancel is recorded as a start intent. It is passed on here with start id
        // 2, after the first start.
        service.onStartCommand(nextServiceStart(), 0, 2);
    }

    @Test
    public void optionsSizeTheExportCheckStorageAndAreRemembered() {
        // 100 s of 1920x1080: 1080p high is 1920x1080 at 6804 kbit/s, estimated 84.6 MB; with the
        // 100 MiB reserve it needs 193567130 bytes of free space.
        EditorActivity editor = EditorTestSupport.open(clip("long.mp4", 100000, true));
        // Integer division rounds down, so free space is at most the 193567130 bytes needed and
        // the check refuses. Of those bytes, 104857600 are the reserve, and 88709530 / 1048576 ≈
        // 84.6, the size shown.
        freeBlocks(193567130 / ShadowStatFs.BLOCK_SIZE);
        DialogFragment dialog = openOptions(editor);
        choose(dialog, 0, 0);
        Spinner resolution = spinner(dialog, R.id.spn_encoding_resolution);
        // Builds row 0 of the adapter to read the label and the size estimate it shows.
        View row = resolution.getAdapter().getView(0, null, resolution);
        assertEquals("1080p", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("84.6MB", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        confirm(dialog);
        assertEquals(app.getString(R.string.error_not_enough_storage),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString());
        assertNull(nextServiceStart());
        // The refused confirm does not store the new choice, so the stored resolution is still 1.
        assertEquals(1, Preferences.getEncodingResolution(app));

        // One more block makes free space exceed the need, so the same dialog now confirms.
        freeBlocks(193567130 / ShadowStatFs.BLOCK_SIZE + 1);
        confirm(dialog);
        Intent start = nextServiceStart();
        assertEquals(1920, start.getIntExtra(EncodingService.DATA_OUT_WIDTH, 0));
        assertEquals(1080, start.getIntExtra(EncodingService.DATA_OUT_HEIGHT, 0));
        assertEquals(6804, start.getIntExtra(EncodingService.DATA_OUT_BITRATE, 0));
        // The default is true, so false here means the flag was written explicitly.
        assertFalse(start.getBooleanExtra(EncodingService.DATA_EXTRACT_AUDIO_ONLY, true));

        // The next export offers the same choices.
        DialogFragment next = openOptions(EditorTestSupport.open(clip("other.mp4", 5000, true)));
        // The successful confirm stored 1080p and high, so the next dialog preselects them.
        assertEquals(0, spinner(next, R.id.spn_encoding_resolution).getSelectedItemPosition());
        assertEquals(0, spinner(next, R.id.spn_encoding_quality).getSelectedItemPosition());
    }

    @Test
    public void videoExportShowsProgressAndOpensThePlayerOnTheSavedFile() throws Exception {
        VideoFile clip = clip("trip.mp4", 3000, true);
        EditorActivity editor = confirmExport(clip, false);
        Intent show = shadowOf(editor).getNextStartedActivity();
        assertEquals(EncodingDisplayActivity.class.getName(), show.getComponent().getClassName());
        // The display is built from the intent the editor launched, run through to resumed.
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class, show).setup().get();

        Intent start = nextServiceStart();
        assertEquals(1280, start.getIntExtra(EncodingService.DATA_OUT_WIDTH, 0));
        assertEquals(2160, start.getIntExtra(EncodingService.DATA_OUT_BITRATE, 0));
        EncodingService service = startService(start);
        // While encoding, the service runs in the foreground with the progress text.
        assertEquals(app.getString(R.string.encoding_progress), text(shadowOf(service).getLastForegroundNotification()));
        // The job writes to a working file at mOutputPath. It must exist during the export and be
        // gone afterwards.
        File temp = new File(service.mOutputPath);
        assertTrue(temp.exists());

        // The display finishes after success, once it has opened the player.
        waitUntil(display::isFinishing);

        assertEquals("100%", ((TextView) display.findViewById(R.id.txt_progress)).getText().toString());
        Intent player = shadowOf(display).getNextStartedActivityForResult().intent;
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        File saved = new File(player.getStringExtra("EXTRA_DATA"));
        // The finished file is moved into SAVE_DIR with an .mp4 name.
        assertEquals(new File(com.cyrono.gommix.common.Config.SAVE_DIR), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".mp4") && saved.exists());
        assertFalse(temp.exists());
        assertTrue(shadowOf(service).isForegroundStopped());
        // The progress notification (id 1) is removed and the result is posted as id 2.
        assertNull(shadowOf(notifications()).getNotification(1));
        Notification result = shadowOf(notifications()).getNotification(2);
        assertEquals(app.getString(R.string.encoding_success), text(result));
        // Tapping the result later opens the same file and lets the service go.
        EncodingDisplayActivity again = Robolectric.buildActivity(EncodingDisplayActivity.class,
                shadowOf(result.contentIntent).getSavedIntent()).setup().get();
        assertEquals(saved.getPath(), shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("EXTRA_DATA"));
        assertTrue(again.isFinishing());
        assertEquals("stop", nextServiceStart().getAction());
        // The draft stays on storage.
        assertEquals(clip.getPath(), EditorTestSupport.savedDraft(editor).trackItems.get(0).path);
    }

    @Test
    public void audioOnlyExportMixesTheSoundIntoTheMusicFolder() throws Exception {
        EditorActivity editor = confirmExport(clip("song.mp4", 4000, true), true);
        Intent show = shadowOf(editor).getNextStartedActivity();
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class, show).setup().get();
        // The audio-only display hides its background view.
        assertEquals(View.GONE, display.findViewById(R.id.view_bg).getVisibility());

        EncodingService service = startService(nextServiceStart());
        // An audio-only job writes an .m4a file from the start.
        assertTrue(service.mOutputPath.endsWith(".m4a"));

        waitUntil(display::isFinishing);

        Intent player = shadowOf(display).getNextStartedActivityForResult().intent;
        File saved = new File(player.getStringExtra("EXTRA_DATA"));
        // Audio results go to SAVE_AUDIO_DIR instead of SAVE_DIR.
        assertEquals(new File(com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR), saved.getParentFile());
        assertTrue(saved.getName().endsWith(".m4a") && saved.exists());
        assertEquals(app.getString(R.string.encoding_success), text(shadowOf(notifications()).getNotification(2)));
    }

    @Test
    public void cancelFromTheNotificationScreenRemovesTheFileAndReopensTheEditor() throws Exception {
        VideoFile clip = clip("cancel.mp4", 3000, true);
        confirmExport(clip, false);
        EncodingService service = startService(nextServiceStart());
        File temp = new File(service.mOutputPath);

        // The progress notification opens the display screen; its cancel asks first.
        Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class, fromNotification)
                .create().start().resume().get();
        cancel(display, service);

        waitUntil(display::isFinishing);

        // Cancelling deletes the working file and moves nothing into SAVE_DIR.
        assertFalse(temp.exists());
        assertFalse(new File(com.cyrono.gommix.common.Config.SAVE_DIR, temp.getName()).exists());
        assertTrue(shadowOf(service).isForegroundStopped());
        // The service leaves the foreground at once but stops itself only after a delay, hence the
        // 1100 ms idle.
        EditorTestSupport.idle(1100);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // After a cancel the display reopens the editor, which loads the same clip.
        Intent reopen = shadowOf(display).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), reopen.getComponent().getClassName());
        ArrayList<TrackItem> clips = EditorTestSupport.clips(EditorTestSupport.start(reopen, false).get());
        assertEquals(clip.getPath(), clips.get(0).path);
    }

    @Test
    public void cancelledAudioExportLeavesNoFileInTheMusicFolder() throws Exception {
        EditorActivity editor = confirmExport(clip("talk.mp4", 4000, true), true);
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The folder is listed before the job starts, so any leftover file would show up as a
        // difference.
        List<String> before = musicFolder();
        EncodingService service = startService(nextServiceStart());
        File temp = new File(service.mOutputPath);

        cancel(display, service);
        // The test waits for the service rather than the display, then checks that the display is
        // finishing too.
        waitUntil(() -> shadowOf(service).isForegroundStopped());

        assertFalse(temp.exists());
        assertEquals(before, musicFolder());
        // A cancelled job posts no result notification.
        assertNull(shadowOf(notifications()).getNotification(2));
        assertTrue(display.isFinishing());
    }

    @Test
    public void failedExportShowsTheFailureAndStopsTheService() throws Exception {
        // This clip has no audio. Its file is deleted after the confirm, so the engine's read
        // fails.
        VideoFile clip = clip("gone.mp4", 3000, false);
        EditorActivity editor = confirmExport(clip, false);
        // The source clip is deleted before the engine reads it.
        assertTrue(new File(clip.getPath()).delete());
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        EncodingService service = startService(nextServiceStart());

        waitUntil(() -> display.findViewById(R.id.txt_failure).getVisibility() == View.VISIBLE);

        // On failure the progress text is hidden and the failure text is shown instead.
        assertEquals(View.GONE, display.findViewById(R.id.txt_progress).getVisibility());
        assertFalse(new File(service.mOutputPath).exists());
        assertEquals(app.getString(R.string.encoding_failure), text(shadowOf(notifications()).getNotification(2)));
        // Passes the next recorded start to the service. After the 1100 ms delay the service stops
        // itself.
        service.onStartCommand(nextServiceStart(), 0, 2);
        EditorTestSupport.idle(1100);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void audioOnlyExportOfAMissingClipShowsTheFailure() throws Exception {
        VideoFile clip = clip("lost.mp4", 3000, true);
        EditorActivity editor = confirmExport(clip, true);
        assertTrue(new File(clip.getPath()).delete());
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        startService(nextServiceStart());

        waitUntil(() -> display.findViewById(R.id.txt_failure).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.encoding_failure), text(shadowOf(notifications()).getNotification(2)));
    }

    @Test
    public void homeScreenReopensTheDisplayOfARunningExport() throws Exception {
        VideoFile clip = clip("home.mp4", 3000, true);
        confirmExport(clip, false);
        // The home screen is created before the service runs. Its own first starts are drained
        // below.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();

        Intent start = nextServiceStart();
        EncodingService service = startService(start);
        ComponentName component = new ComponentName(app, EncodingService.class);
        // Robolectric reports no running services by itself, so the test registers this one and
        // the binder that bindService returns.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = component;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(component, service.onBind(start));

        String tempPath = service.mOutputPath;
        // Empties the home activity's queue so that only starts from the resume are seen.
        while (shadowOf(home.get()).getNextStartedActivity() != null) {
            // drops what the home screen started before
        }
        // Pausing and resuming makes the home screen check again for a running export.
        home.pause().resume();
        // peek waits without taking the intent, which is read on the next line.
        waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);

        Intent show = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(EncodingDisplayActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getBooleanExtra(EncodingService.DATA_START_FROM_SERVICE, false));
        assertFalse(show.getBooleanExtra(EncodingService.DATA_ENCODING_FINISHED, true));
        // The display intent carries the running job's working path and its clips, so the display
        // can resume the job.
        assertEquals(tempPath, show.getStringExtra(EncodingService.DATA_OUT_PATH));
        ArrayList<TrackItem> tracks = show.getParcelableArrayListExtra("trackItems");
        assertEquals(clip.getPath(), tracks.get(0).path);
    }
}
