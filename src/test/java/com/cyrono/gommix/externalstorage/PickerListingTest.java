/*
 * Checks which media the picker lists and how the tabs and the folder pop-up narrow them. The
 * fixture provider answers every query with all of its rows, so each exclusion seen here (short
 * videos, the app's output folders) is made by the picker itself. Page contents are compared as
 * file names in adapter order.
 */
package com.cyrono.gommix.externalstorage;

import static com.cyrono.gommix.externalstorage.PickerTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: the media picker lists the device's media by tab (videos, images, all files) and folder,
 * without the app's own output folders and without videos shorter than a second.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerListingTest {

    @Before
    public void setUp() {
        setUpDevice();
    }

    /** The files of a page's cells (which show only thumbnails), as the page's adapter holds them. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // mItems is read by reflection, so renaming that adapter field breaks this helper rather
        // than the assertion.
        List<BaseFile> items = ReflectionHelpers.getField(list.getAdapter(), "mItems");
        for (BaseFile item : items) {
            names.add(new File(item.getPath()).getName());
        }
        return names;
    }

    @Test
    public void tabsAndFolderNarrowTheDevicesMedia() throws Exception {
        video(CAMERA, "clip.mp4", 3000);
        image(CAMERA, "photo.jpg");
        // 500 ms is under a second, so this clip appears on no tab.
        video(CAMERA, "short.mp4", 500);
        image(DOWNLOAD, "saved.jpg");
        // These two files are written to the app's own output folders, so neither is listed.
        video(new File(com.cyrono.gommix.common.Config.SAVE_DIR), "export.mp4", 5000);
        image(new File(com.cyrono.gommix.common.Config.SAVE_IMG_DIR), "collage.jpg");

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        // Once the grid is filled, no progress dialog may remain among the fragments.
        for (Fragment shown : picker.getSupportFragmentManager().getFragments()) {
            assertFalse("progress still shown", shown instanceof ProgressDialogFragment);
        }
        assertEquals("All", text(picker.getWindow().getDecorView(), R.id.txt_title_folder));
        // Page 0 holds videos, page 1 images and page 2 everything, each in the order the rows
        // were added.
        assertEquals(List.of("clip.mp4"), names(grid(picker, 0)));
        assertEquals(List.of("photo.jpg", "saved.jpg"), names(grid(picker, 1)));
        assertEquals(List.of("clip.mp4", "photo.jpg", "saved.jpg"), names(grid(picker, 2)));

        // all-files tab, folder pop-up: All, Camera, Download with their counts; picking Download
        // narrows every tab
        ((TabLayout) picker.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        idle();
        // Selecting the third tab must also move the pager to page 2.
        assertEquals(2, ((ViewPager) picker.findViewById(R.id.viewpager)).getCurrentItem());
        click(picker.findViewById(R.id.txt_title_folder));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView folders = popup.getContentView().findViewById(R.id.rv_folder);
        assertEquals(3, folders.getAdapter().getItemCount());
        // Position 2 is Download, which holds only saved.jpg, hence its count of 1.
        View download = cell(folders, 2);
        assertEquals("Download", text(download, R.id.txt_title));
        assertEquals("1", text(download, R.id.txt_count));
        download.performClick();
        idle();
        assertEquals("Download", text(picker.getWindow().getDecorView(), R.id.txt_title_folder));
        // The folder choice applies to all three pages, not only to the one showing, so the video
        // page is now empty.
        assertEquals(List.of(), names(grid(picker, 0)));
        assertEquals(List.of("saved.jpg"), names(grid(picker, 1)));
        assertEquals(List.of("saved.jpg"), names(grid(picker, 2)));
    }

    @Test
    public void aVideoThePlayerCannotReadIsRefused() throws Exception {
        // Its row claims 3000 ms and 640x360, so the listing keeps it. Only the check made when it
        // is tapped can reject it.
        brokenVideo(CAMERA, "broken.mp4");

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        RecyclerView all = grid(picker, 2);
        tap(all, 0);
        // The refusal arrives after the tap has returned, so it is awaited rather than checked
        // after one idle.
        waitUntil(() -> "This file format is not supported.".equals(latestToast()));
        assertEquals(View.GONE, cell(all, 0).findViewById(R.id.view_selected).getVisibility());
        // A refused file leaves the selection empty, so the bottom bar never appears.
        assertEquals(View.GONE, picker.findViewById(R.id.lin_bottom_bar).getVisibility());
    }
}
