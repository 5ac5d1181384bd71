/*
 * Robolectric tests of the editor's draft file, whose path is read from the private field
 * mLoadDraftPath. The file does not exist when the editor opens. A change writes it after a delay,
 * and a draft intent with that path reopens the same clips into the same file. Back presses close
 * an open panel or submenu first; only from the main bar do they finish the editor.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.utils.DraftUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The editor's draft: saved on every change and on leaving, and restored when reopened. */
@RunWith(RobolectricTestRunner.class)
public class DraftTest {

    @Test
    public void changesGoToTheDraftAndReopeningRestoresTheClips() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true));
        // The path is known before any change, but nothing has been written there yet.
        String path = field(editor, "mLoadDraftPath");
        assertFalse(new File(path).exists());

        click(editor, R.id.btn_rotate);
        // 600 ms lets the delayed save run before the file is read.
        idle(600);
        DraftSaveItem draft = DraftUtils.loadDraft(path);
        assertEquals(2, draft.trackItems.size());
        assertEquals(90, draft.trackItems.get(0).rotate);

        // leaving from the main bar saves and goes home
        editor.onBackPressed();
        idle(100);
        assertTrue(editor.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // the draft list reopens it
        EditorActivity again = start(draftIntent(path), false).get();
        assertEquals(paths(clips(editor)), paths(clips(again)));
        assertEquals(paths(clips(again)), sources(again));
        assertEquals(90, clips(again).get(0).rotate);
        // The second clip starts where the 6000 ms first clip ends.
        assertEquals(6000, clips(again).get(1).getStartOffset());

        // later changes go to the same file
        click(again, R.id.btn_flip);
        idle(600);
        // Changes after reopening keep the draft's path instead of making a new draft.
        assertEquals(path, (String) field(again, "mLoadDraftPath"));
        assertTrue(DraftUtils.loadDraft(path).trackItems.get(0).hflip);

        // from the draft list, leaving does not open the home screen again
        again.onBackPressed();
        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNull(next);
    }

    @Test
    public void recreatedBeforeTheFirstSaveKeepsItsClips() {
        // The editor is recreated before any change has been saved, so its one clip has to survive
        // without a draft file.
        org.robolectric.android.controller.ActivityController<EditorActivity> controller =
                start(pickerIntent(video("a.mp4", 6000, 1280, 720, 0, true)), false);
        controller.recreate();
        idle(600);
        assertEquals(1, clips(controller.get()).size());
    }

    @Test
    public void backClosesAnOpenPanelOrMenuBeforeLeaving() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_speed);
        click(editor, R.id.btn_speed_playback);
        // The bar is slid to its end, yet after back the clip's speed is still 1.0.
        slide((SeekBar) panel.findViewById(R.id.seek_function_speed), 1f);
        editor.onBackPressed();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1.0f, clips(editor).get(0).speed, 0.001f);
        assertFalse(editor.isFinishing());

        // Tapping clip 1's thumbnail opens the clip submenu, which the next back press must close
        // without leaving.
        click(thumb(editor, 1));
        View submenu = editor.findViewById(R.id.layout_function_submenu);
        assertEquals(View.VISIBLE, submenu.getVisibility());
        editor.onBackPressed();
        idle(600);
        assertNotEquals(View.VISIBLE, submenu.getVisibility());
        assertFalse(editor.isFinishing());
    }
}
