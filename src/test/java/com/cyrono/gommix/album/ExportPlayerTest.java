/*
 * Checks the hand-off from the encoding screen to the result player. The first test posts the
 * success broadcast that ends an export, then builds the player from the activity that
 * EncodingDisplayActivity starts. It hands the VideoView a prepared MediaPlayer and exercises
 * play/pause, the share buttons and the home button. The second test puts the finished state in
 * the launch intent instead and marks the output as audio only. It then checks that the player
 * hides video controls and shares with an audio type.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.encoding.EncodingDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job: after an export the result player plays and shares the new file; home returns to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ExportPlayerTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    @Test
    public void exportedFilePlaysSharesAndHomeReturns() throws Exception {
        // The output lies in the video save folder with a 2000 ms duration, which the player later
        // shows as 0:00:02.0.
        File output = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "export.mp4", 100, 0, 41, 2_000);
        // Only the first share target's package is installed, which matches the true passed to the
        // first shareTo call and the false passed to the second.
        ShareTest.install("com.instagram.android");
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EncodingDisplayActivity.class)).setup().get();
        idle(100);

        // The encoding service reports success the way it does when an export ends.
        Intent success = new Intent("broadcast.success");
        success.putExtra("DATA_OUT_PATH", output.getAbsolutePath());
        success.putExtra("DATA_ENCODING_FINISHED", true);
        success.putExtra("DATA_ENCODING_RESULT", true);
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with that
        // same manager inside the app get it.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(success);
        idle(100);
        // Robolectric records the intent the activity tried to start instead of launching it, so
        // the player is built from that intent by hand.
        Intent intent = shadowOf(display).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle(100);
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals(output.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        // Robolectric's MediaPlayer shadow rejects a data source that has no registered media
        // info, so the path is registered before setDataSource.
        OpenFileTest.registerMedia(output, 2_000);
        // The test prepares a player on the output path and calls the prepared listener the
        // activity set on the VideoView, as the platform does when a video is ready.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(output.getAbsolutePath());
        mp.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
        // The listener is expected to start playback at once.
        assertTrue(mp.isPlaying());
        assertEquals("0:00:02.0", text(player.findViewById(android.R.id.content), R.id.txt_duration));
        click(player.findViewById(R.id.btn_play_pause));
        assertFalse(mp.isPlaying());
        // Sharing is expected to pass this content URI for the exported file, not a plain file
        // path.
        Uri uri = Uri.parse("content://com.cyrono.gommix.provider/external/Movies/GOMMix/export.mp4");
        ShareTest.shareTo(player, R.id.txt_instagram, "Instagram", "com.instagram.android", true, uri);
        ShareTest.shareTo(player, R.id.txt_youtube, "YouTube", "com.google.android.youtube", false, uri);
        // The remaining share button is checked with the same URI.
        ShareTest.shareMore(player, uri);

        click(player.findViewById(R.id.btn_home));
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        // Home starts MainActivity and also finishes the player.
        assertTrue(player.isFinishing());
    }

    @Test
    public void exportedSoundPlaysInItsOwnPlayer() throws Exception {
        File output = mediaFile(com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR, "export.m4a", 100, 0, 42, 3_000);
        OpenFileTest.registerMedia(output, 3_000);
        // Here the finished, successful state comes in the launch intent, so no broadcast is sent
        // and the player intent is there right after setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodingDisplayActivity.class);
        intent.putExtra("DATA_ENCODING_FINISHED", true);
        intent.putExtra("DATA_ENCODING_RESULT", true);
        intent.putExtra("DATA_OUT_PATH", output.getAbsolutePath());
        intent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", true);
        EncodingDisplayActivity display = Robolectric.buildActivity(EncodingDisplayActivity.class, intent).setup().get();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(display).getNextStartedActivity()).setup().get();
        // A full second of idle lets the player's progress updates run; the seek bar must reach at
        // least 900 by then.
        idle(1000);

        View screen = player.findViewById(android.R.id.content);
        assertEquals("0:00:03.0", text(screen, R.id.txt_duration));
        assertTrue(((SeekBar) player.findViewById(R.id.seekBar)).getProgress() >= 900);
        // For audio-only output the video view and the per-service share buttons are hidden, and
        // the generic button reads Share.
        assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.txt_youtube).getVisibility());
        assertEquals("Share", text(screen, R.id.txt_more));
        click(player.findViewById(R.id.txt_more));
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
    }
}
