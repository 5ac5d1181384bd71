/*
 * Checks what the media picker hands on when add is pressed, running the real
 * ExternalStorageActivity under Robolectric with the shared fixtures. Each test opens the picker
 * with an intent as the home, editor or collage screens send it, then taps cells in a chosen
 * order. It registers metadata for the clips that images will become, presses add, and then reads
 * either the started editor intent or the picker's result on its shadow.
 */
package com.cyrono.gommix.externalstorage;

import static com.cyrono.gommix.externalstorage.PickerTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Job: "add" in the media picker. Images become mp4 clips first; a new project opens the editor
 * with the selection in order; the editor's "add clips" and picture-in-picture calls and the
 * collage screens get the selection back as their result.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerAddTest {

    /**
     * Absolute paths of the fixture files. Rows are listed in the order they are added, so the
     * all-files grid shows a, b and c at positions 0, 1 and 2.
     */
    private String a, b, c;

    @Before
    public void setUp() throws Exception {
        setUpDevice();
        a = video(CAMERA, "a.mp4", 3000);
        b = image(CAMERA, "b.jpg");
        c = video(CAMERA, "c.mp4", 4000);
    }

    /**
     * Builds the intent as the editor would send it, with one extra. A Boolean value is put as a
     * boolean and anything else is cast to Integer, so any other type fails with
     * ClassCastException.
     */
    private static Intent fromEditor(String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalStorageActivity.class);
        if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else {
            intent.putExtra(key, (Integer) value);
        }
        return intent;
    }

    /**
     * Presses add and returns once the picker is finishing. At that point both the started editor
     * and the result can be read from its shadow.
     */
    private static void add(ExternalStorageActivity picker) {
        click(picker.findViewById(R.id.lin_add));
        waitUntil(picker::isFinishing);
    }

    @Test
    public void newProjectConvertsImagesAndOpensTheEditorInOrder() throws Exception {
        // leftovers of an earlier project are dropped when a new one starts
        File leftover = new File(com.cyrono.gommix.common.Config.SAVE_TEMP_DIR, "old.mp4");
        leftover.getParentFile().mkdirs();
        leftover.createNewFile();
        Preferences.setLastSaveDraftPath(RuntimeEnvironment.getApplication(), "/old/draft.dat");

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        assertFalse(leftover.exists());
        assertNull(Preferences.getLastSaveDraftPath(RuntimeEnvironment.getApplication()));
        RecyclerView all = grid(picker, 2);
        // The selection order is b then a, so the editor must receive the converted still first,
        // even though a comes first in the grid.
        tap(all, 1);
        tap(all, 0);
        // Registered before add because the conversion runs inside add. The 4000 ms given here is
        // the duration asserted on the still below.
        convertedClipsIn(com.cyrono.gommix.common.Config.SAVE_TEMP_DIR, 4000);
        add(picker);

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<BaseFile> clips = editor.getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(2, clips.size());
        VideoFile still = (VideoFile) clips.get(0);
        assertEquals(b, still.getImagePath());
        assertTrue(still.getPath().startsWith(com.cyrono.gommix.common.Config.SAVE_TEMP_DIR));
        assertTrue(new File(still.getPath()).isFile());
        assertEquals(4000, still.getDuration());
        assertEquals(a, clips.get(1).getPath());
    }

    @Test
    public void addClipsStopsAtTheEditorsLimitAndReturnsTheSelection() {
        // With 18 clips already in the editor, the taps on c and a are taken, and the third tap,
        // on b, is refused with a toast and left unmarked.
        ExternalStorageActivity picker = open(fromEditor("SELECTED_ITEM_COUNT", 18)).get();
        RecyclerView all = grid(picker, 2);
        tap(all, 2);
        tap(all, 0);
        tap(all, 1);
        assertEquals("No more files can be selected.", latestToast());
        assertEquals(View.GONE, cell(all, 1).findViewById(R.id.view_selected).getVisibility());
        add(picker);

        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        ArrayList<BaseFile> clips = result.getResultIntent().getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(2, clips.size());
        assertEquals(c, clips.get(0).getPath());
        assertEquals(a, clips.get(1).getPath());
    }

    @Test
    public void pictureInPictureTakesOneVideo() {
        // In picture-in-picture mode a second tap, here on a, is refused.
        ExternalStorageActivity picker = open(fromEditor("PIP_CONTENT", true)).get();
        RecyclerView all = grid(picker, 2);
        tap(all, 2);
        // A PIP selection is marked without a number, so the index label stays empty.
        assertEquals("", text(cell(all, 2), R.id.txt_index));
        tap(all, 0);
        assertEquals("Only one file can be selected for PIP.", latestToast());
        add(picker);

        ShadowActivity result = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        ArrayList<BaseFile> clips = result.getResultIntent().getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(1, clips.size());
        assertEquals(c, clips.get(0).getPath());
    }

    @Test
    public void collageGetsResultCode1002WithItsCell() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalStorageActivity.class);
        intent.putExtra("MAXIMUM_ITEM_COUNT", 4);
        intent.putExtra("SELECTED_ITEM_COUNT", 1);
        // Collage mode with four cells, one already filled. COLLAGE_INDEX names the cell being
        // filled and comes back unchanged in the result.
        intent.putExtra("COLLAGE_CONTENT", true);
        intent.putExtra("COLLAGE_INDEX", 2);
        new File(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR).mkdirs(); // made by the collage screens
        ExternalStorageActivity picker = open(intent).get();
        tap(grid(picker, 2), 1);
        // The collage conversion writes to SAVE_4CUT_DIR, so the clip metadata is registered there
        // rather than in the temp folder.
        convertedClipsIn(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR, 5000);
        add(picker);

        ShadowActivity result = shadowOf(picker);
        // Collage callers get result code 1002, where the editor modes above get RESULT_OK.
        assertEquals(1002, result.getResultCode());
        assertEquals(2, result.getResultIntent().getIntExtra("COLLAGE_INDEX", -1));
        ArrayList<BaseFile> clips = result.getResultIntent().getParcelableArrayListExtra("EXTRA_DATA");
        assertEquals(b, clips.get(0).getImagePath());
        assertTrue(clips.get(0).getPath().startsWith(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR));
    }
}
