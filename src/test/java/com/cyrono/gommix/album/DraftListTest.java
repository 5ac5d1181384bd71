/*
 * Builds three saved drafts of different ages, one of them with no tracks, opens the drafts screen
 * through the home screen's button, and checks the rows' order, titles, durations, date and
 * thumbnail. It then saves another draft and deletes one while the screen stays open, and waits
 * for the list to show both changes. All fixtures come from the shared AlbumTestHost helpers,
 * prepared by AlbumTestHost.setUp before each test.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** Job: the drafts screen lists saved projects newest first and follows the draft folder. */
@RunWith(RobolectricTestRunner.class)
public class DraftListTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    @Test
    public void draftsListNewestFirstDropEmptyOnesAndFollowTheFolder() throws Exception {
        // The media the drafts point at is written to the temp save folder, so none of it appears
        // as a gallery output.
        String temp = com.cyrono.gommix.common.Config.SAVE_TEMP_DIR;
        File photo = picture(temp, "photo.jpg");
        File clip = mediaFile(temp, "clip.mp4", 100, 0, 51, 0);
        // The image track's own path is given no file; the real picture is attached through
        // setImagePath and is what the thumbnail later loads.
        TrackItem image = track(new File(temp, "img.mp4").getAbsolutePath(), 3000, 0);
        image.setImagePath(photo.getAbsolutePath());
        // Trip's tracks run 3000 ms from 0 and 2000 ms from 3000, so the screen is expected to
        // show 0:00:05.0 for it; Party's single 1500 ms track shows as 0:00:01.5.
        File trip = draft("Trip", 10, image, track(clip.getAbsolutePath(), 2000, 3000));
        File party = draft("Party", 5, track(clip.getAbsolutePath(), 1500, 0));
        File empty = draft("Empty", 1);

        Intent intent = tapOnHome(R.id.btn_draft_list);
        assertEquals(DraftActivity.class.getName(), intent.getComponent().getClassName());
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, intent).setup().get();
        // The drafts load after the activity starts, so rows are read only after this idle period.
        idle(500);
        RecyclerView list = drafts.findViewById(R.id.recyclerView);

        List<View> rows = rows(list);
        // Three drafts were saved but only two rows are expected: the one with no tracks is
        // dropped, and its file is removed from disk too.
        assertEquals(2, rows.size());
        assertFalse(empty.exists());
        // Party was given the smaller age number, so it is newer and sits above Trip.
        assertEquals("Party", text(rows.get(0), R.id.txt_title));
        assertEquals("0:00:01.5", text(rows.get(0), R.id.txt_duration));
        assertEquals("Trip", text(rows.get(1), R.id.txt_title));
        assertEquals("0:00:05.0", text(rows.get(1), R.id.txt_duration));
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(trip.lastModified()),
                text(rows.get(1), R.id.txt_date));
        ImageView thumbnail = rows.get(1).findViewById(R.id.img_thumbnail);
        // The thumbnail is filled in after the row is bound, so the test polls until a drawable
        // appears instead of reading it at once.
        waitFor(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());

        // A draft saved meanwhile shows on top; a deleted one goes away.
        draft("New", 0, track(clip.getAbsolutePath(), 1000, 0));
        assertTrue(party.delete());
        // The count is 2 both before and after the change (Party, Trip, then New, Trip), so the
        // top title is what proves the list reloaded.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && "New".equals(text(rows(list).get(0), R.id.txt_title)));
        rows = rows(list);
        assertEquals("New", text(rows.get(0), R.id.txt_title));
        assertEquals("Trip", text(rows.get(1), R.id.txt_title));
    }
}
