/*
 * Fills the video, image and audio save folders with files of chosen sizes, ages and durations,
 * opens the gallery through the home screen's button and reads each tab's rows. It then adds one
 * video and deletes another while the screen stays open. tabList is shared with the other gallery
 * tests to reach the RecyclerView inside a pager tab, which per the folders used here is 0 for
 * videos, 1 for images and 2 for audio.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Job: the gallery lists the app's output files by tab and follows the folders while open. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    /**
     * FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so this
     * finds the tab's fragment; it fails if that tab's fragment has not been created or has no
     * view.
     */
    static RecyclerView tabList(AlbumActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
                .requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void tabsListOutputsNewestFirstAndFollowTheFolders() throws Exception {
        String videoDir = com.cyrono.gommix.common.Config.SAVE_DIR;
        File older = mediaFile(videoDir, "older.mp4", 1536, 10, 1, 65_000);
        File newer = mediaFile(videoDir, "newer.mp4", 2048, 5, 2, 3_000);
        // A zero-byte file is expected to be left out, so the video tab shows two rows for three
        // files.
        mediaFile(videoDir, "empty.mp4", 0, 1, 3, 1_000);
        File image = mediaFile(com.cyrono.gommix.common.Config.SAVE_IMG_DIR, "shot.jpg", 100, 3, 4, 0);
        File music = mediaFile(com.cyrono.gommix.common.Config.SAVE_AUDIO_DIR, "song.m4a", 4096, 2, 5, 42_500);

        Intent intent = tapOnHome(R.id.btn_gallery_list);
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity gallery = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        idle(500);

        List<View> videos = rows(tabList(gallery, 0));
        assertEquals(2, videos.size());
        // newer has the smaller age, so it is row 0: 3000 ms shows as 0:00:03.0 and 2048 bytes as
        // 2 KB.
        assertEquals("0:00:03.0", text(videos.get(0), R.id.txt_duration));
        assertEquals("2 KB", text(videos.get(0), R.id.txt_length));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(newer.lastModified()),
                text(videos.get(0), R.id.txt_date));
        // 65000 ms is 1 min 5 s, so 0:01:05.0; 1536 bytes divided by 1024 gives 1.5 KB.
        assertEquals("0:01:05.0", text(videos.get(1), R.id.txt_duration));
        assertEquals("1.5 KB", text(videos.get(1), R.id.txt_length));

        List<View> images = rows(tabList(gallery, 1));
        assertEquals(1, images.size());
        // Image rows show the file extension in the duration field, and sizes under 1024 bytes
        // stay in B.
        assertEquals("jpg", text(images.get(0), R.id.txt_duration));
        assertEquals("100 B", text(images.get(0), R.id.txt_length));

        List<View> songs = rows(tabList(gallery, 2));
        assertEquals(1, songs.size());
        // 42500 ms shows as 0:00:42.5 and 4096 bytes as 4 KB.
        assertEquals("0:00:42.5", text(songs.get(0), R.id.txt_duration));
        assertEquals("4 KB", text(songs.get(0), R.id.txt_length));

        // A new export appears on top, a removed file disappears, while the screen stays open.
        File added = mediaFile(videoDir, "added.mp4", 512, 0, 6, 1_000);
        assertTrue(older.delete());
        RecyclerView list = tabList(gallery, 0);
        // The count is 2 both before and after the change (newer, older, then added, newer), so
        // the top row's 512 B size is what proves the list refreshed.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "512 B".equals(text(rows(list).get(0), R.id.txt_length)));
        videos = rows(list);
        assertEquals("512 B", text(videos.get(0), R.id.txt_length));
        assertEquals("2 KB", text(videos.get(1), R.id.txt_length));
        assertTrue(image.exists() && music.exists() && added.exists());
    }
}
