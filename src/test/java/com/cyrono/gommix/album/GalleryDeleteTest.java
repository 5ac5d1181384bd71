/*
 * Covers deleting from the gallery's selection mode. The first test enters selection with a long
 * press, cycles select-all and confirms deletion. It checks that the chosen files' MediaStore URIs
 * reach the host MediaProvider's deleteRequested list and that an IntentSender request is
 * launched. It then deletes the files itself and resumes the activity to see the list empty. The
 * second test enters selection from the toolbar while the image tab is shown. It checks that
 * select-all and delete reach only that tab's files.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job: select files in the gallery and delete them through the app's delete path. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDeleteTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    /**
     * A row counts as chosen only if its checkbox is both shown and ticked.
     */
    private static boolean checked(View row) {
        CheckBox box = row.findViewById(R.id.checkbox);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    @Test
    public void longPressSelectsThenSelectAllAndConfirmedDeleteRemovesFiles() throws Exception {
        String dir = com.cyrono.gommix.common.Config.SAVE_DIR;
        // The fourth number becomes the id in each file's content URI, 11 and 12 below; b has the
        // smaller age, so it is row 0.
        File a = mediaFile(dir, "a.mp4", 100, 3, 11, 1_000);
        File b = mediaFile(dir, "b.mp4", 100, 2, 12, 1_000);
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup();
        AlbumActivity gallery = controller.get();
        idle(500);
        RecyclerView list = GalleryTest.tabList(gallery, 0);

        // A long press on the newest file enters selection with that file chosen.
        longPress(rows(list).get(0));
        List<View> rows = rows(list);
        // Row 0 is b, the newer file, and only it is chosen after the long press.
        assertTrue(checked(rows.get(0)));
        assertFalse(checked(rows.get(1)));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lin_bottom_bar).getVisibility());
        assertEquals("1 selected", text(gallery.findViewById(android.R.id.content), R.id.txt_delete_count));

        // Select-all toggles between all and none.
        click(gallery.findViewById(R.id.txt_selected_all));
        assertTrue(checked(rows(list).get(0)) && checked(rows(list).get(1)));
        assertEquals("Deselect all", text(gallery.findViewById(android.R.id.content), R.id.txt_selected_all));
        // A second tap clears every choice and a third chooses both again, leaving 2 selected for
        // the delete.
        click(gallery.findViewById(R.id.txt_selected_all));
        assertFalse(checked(rows(list).get(0)) || checked(rows(list).get(1)));
        click(gallery.findViewById(R.id.txt_selected_all));
        assertEquals("2 selected", text(gallery.findViewById(android.R.id.content), R.id.txt_delete_count));

        // Delete asks first; confirming hands both files to the system's delete request.
        click(gallery.findViewById(R.id.lin_delete));
        click(dialogView(gallery, R.id.btn_positive));
        // The URIs are compared as sets, so the test does not depend on the order they were
        // requested in.
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse("content://media/external/video/media/11"),
                        Uri.parse("content://media/external/video/media/12"))),
                new HashSet<>(AlbumTestHost.MediaProvider.deleteRequested));
        ShadowActivity.IntentSenderRequest request = shadowOf(gallery).getLastIntentSenderRequest();
        // The launch is recorded as an IntentSender request, and its request code is pinned so
        // that changing it breaks this test.
        assertEquals(54321, request.requestCode);
        // The bottom bar hides as soon as the request is sent, before any result comes back.
        assertEquals(View.GONE, gallery.findViewById(R.id.lin_bottom_bar).getVisibility());

        // The user confirms in the system dialog, which deletes the files; back in the gallery
        // the list is empty.
        assertTrue(a.delete() && b.delete());
        // To the activity, returning from the system dialog looks like a pause and a resume; the
        // gallery must reload on resume so that the deleted files drop out.
        controller.pause().resume();
        idle(200);
        assertEquals(0, list.getAdapter().getItemCount());
        // The empty view is a sibling of the list in the tab's layout, hence the lookup through
        // the list's parent.
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void toolbarDeleteActsOnTheTabShown() throws Exception {
        // The images are newer than the video but sit on another tab, and ids 13 to 15 give each
        // file its own URI.
        File video = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "keep.mp4", 100, 3, 13, 1_000);
        mediaFile(com.cyrono.gommix.common.Config.SAVE_IMG_DIR, "a.jpg", 100, 2, 14, 0);
        mediaFile(com.cyrono.gommix.common.Config.SAVE_IMG_DIR, "b.png", 100, 1, 15, 0);
        AlbumActivity gallery = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        idle(500);

        com.google.android.material.tabs.TabLayout tabs = gallery.findViewById(R.id.tabs);
        // Tab 1 holds the images, and the idle lets the pager settle before the toolbar action
        // runs.
        tabs.getTabAt(1).view.performClick();
        idle(500);
        shadowOf(gallery).clickMenuItem(R.id.menu_delete);
        idle(100);
        assertEquals("0 selected", text(gallery.findViewById(android.R.id.content), R.id.txt_delete_count));
        click(gallery.findViewById(R.id.txt_selected_all));
        assertEquals("2 selected", text(gallery.findViewById(android.R.id.content), R.id.txt_delete_count));
        // The video on tab 0 stays unchosen, showing that select-all covered only the tab in view.
        assertFalse(checked(rows(GalleryTest.tabList(gallery, 0)).get(0)));

        click(gallery.findViewById(R.id.lin_delete));
        click(dialogView(gallery, R.id.btn_positive));
        assertEquals(new HashSet<>(Arrays.asList(Uri.parse("content://media/external/images/media/14"),
                        Uri.parse("content://media/external/images/media/15"))),
                new HashSet<>(AlbumTestHost.MediaProvider.deleteRequested));
        // Only image URIs were requested, and the video file is left in place.
        assertTrue(video.exists());
    }
}
