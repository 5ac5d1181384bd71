/*
 * Opens a file from each gallery tab and checks what AlbumPlayerActivity shows for it.
 * openFromGallery builds the gallery, taps the first row of a tab and builds the player from the
 * intent the gallery tried to start. registerMedia gives Robolectric's MediaPlayer shadow a
 * duration for a path so that it can be prepared and played; ExportPlayerTest uses it too. drag
 * lays out a SeekBar at a fixed size and sends a touch gesture across it, so a seek position
 * follows from pixel coordinates.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Job: tapping a gallery row opens the file: an image shows, a video and a song play. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    /** Opens the gallery on the tab, taps its first row and starts the player it asks for. */
    static AlbumPlayerActivity openFromGallery(int tab) {
        AlbumActivity gallery = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        idle(500);
        // Each test here writes one file for the tab it opens, so row 0 is that file.
        click(rows(GalleryTest.tabList(gallery, tab)).get(0));
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AlbumPlayerActivity.class.getName(), intent.getComponent().getClassName());
        AlbumPlayerActivity player = Robolectric.buildActivity(AlbumPlayerActivity.class, intent).setup().get();
        idle(100);
        return player;
    }

    static void registerMedia(File file, int durationMs) {
        // The second MediaInfo value is the preparation delay; 0 lets prepare finish at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static void drag(SeekBar bar, float fromX, float toX) {
        // Measuring and laying out the bar at 1000 by 100 px gives touch x a known width, whatever
        // size the screen gave it.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        // A move to the midpoint comes before the final move so the bar sees a drag, not a jump; y
        // 50 is the bar's vertical centre.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 50, 0));
        // The idle lets any seek the activity posts run before the caller checks positions.
        idle(50);
    }

    @Test
    public void imageShowsWithoutPlayerControls() throws Exception {
        picture(com.cyrono.gommix.common.Config.SAVE_IMG_DIR, "shot.jpg");

        AlbumPlayerActivity player = openFromGallery(1);
        ImageView imageView = player.findViewById(R.id.imageView);
        // The image loads after the player opens, so the test polls for its drawable.
        waitFor(() -> imageView.getDrawable() != null);
        assertNotNull(imageView.getDrawable());
        assertEquals(View.GONE, player.findViewById(R.id.btn_play_pause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
    }

    @Test
    public void videoPlaysPausesAndSeeks() throws Exception {
        File video = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "clip.mp4", 100, 1, 22, 10_000);
        registerMedia(video, 10_000);

        AlbumPlayerActivity player = openFromGallery(0);
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());

        // The platform's player behind the VideoView becomes ready.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getAbsolutePath());
        mp.prepare();
        // The player prepared on the registered path is handed to the listener the activity set on
        // the VideoView, which is what starts its playback handling.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mp);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The seek bar's max equals the 10000 ms duration, so progress is in milliseconds.
        assertEquals(10_000, seekBar.getMax());
        assertEquals("0:00:10.0", text(player.findViewById(android.R.id.content), R.id.txt_duration));
        assertTrue(mp.isPlaying());
        idle(1000);
        // After 1000 ms of playback the progress must be at least 900, leaving room for the update
        // interval.
        assertTrue(seekBar.getProgress() >= 900);

        click(player.findViewById(R.id.btn_play_pause));
        assertFalse(mp.isPlaying());

        // On the 1000 px bar with max 10000, x 500 maps to about 5000 ms; the 200 ms tolerance
        // below allows for rounding and the bar's insets.
        drag(seekBar, 100, 500);
        assertEquals(5_000, mp.getCurrentPosition(), 200);
        assertEquals(mp.getCurrentPosition(), seekBar.getProgress());
        // Seeking while paused must not resume playback; only the next play tap does.
        assertFalse(mp.isPlaying());
        click(player.findViewById(R.id.btn_play_pause));
        assertTrue(mp.isPlaying());
    }

    @Test
    public void songPlaysInItsOwnPlayerWithShareOnly() throws Exception {
        File song = mediaFile(com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR, "song.m4a", 100, 1, 23, 42_500);
        registerMedia(song, 42_500);

        AlbumPlayerActivity player = openFromGallery(2);
        idle(100);
        assertEquals("0:00:42.5", text(player.findViewById(android.R.id.content), R.id.txt_duration));
        // A song opens with the video view and the per-service share buttons hidden, leaving only
        // the generic Share.
        assertEquals(View.GONE, player.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.txt_facebook).getVisibility());
        assertEquals("Share", text(player.findViewById(android.R.id.content), R.id.txt_more));
        idle(2000);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // About 2100 ms have been idled since opening, so progress must be at least 1900.
        assertTrue(seekBar.getProgress() >= 1900);
        click(player.findViewById(R.id.btn_play_pause));
        // The progress read right after pausing must not move during another second of idle, so
        // progress updates stop while paused.
        int paused = seekBar.getProgress();
        idle(1000);
        assertEquals(paused, seekBar.getProgress());
    }
}
