/*
 * Checks multi-select deletion on the drafts screen. The toolbar's delete action opens selection
 * mode with an empty selection. Select-all chooses every row, and tapping a row toggles it instead
 * of opening the draft. The delete button asks for confirmation and then removes only the chosen
 * draft files. checked reads a row's state from its checkbox.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;

/** Job: select several drafts and delete them at once. */
@RunWith(RobolectricTestRunner.class)
public class DraftMultiDeleteTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    /**
     * A row counts as chosen only if its checkbox is both shown and ticked, so a ticked box that
     * is hidden reads as unchosen.
     */
    private static boolean checked(View row) {
        CheckBox box = row.findViewById(R.id.checkbox);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    @Test
    public void selectionModeSelectAllAndDeleteChosen() throws Exception {
        File clip = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "clip.mp4", 100, 0, 81, 0);
        // The second argument orders the rows, smallest first as in DraftListTest, so the rows
        // read C, B, A and row 1 below is B.
        File a = draft("A", 3, track(clip.getAbsolutePath(), 1000, 0));
        File b = draft("B", 2, track(clip.getAbsolutePath(), 1000, 0));
        File c = draft("C", 1, track(clip.getAbsolutePath(), 1000, 0));
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup().get();
        idle(500);
        RecyclerView list = drafts.findViewById(R.id.recyclerView);
        View screen = drafts.findViewById(android.R.id.content);

        // The toolbar's delete action enters selection mode with nothing chosen.
        shadowOf(drafts).clickMenuItem(R.id.menu_delete);
        idle(100);
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.lin_bottom_bar).getVisibility());
        assertEquals("0 selected", text(screen, R.id.txt_delete_count));
        // With nothing chosen, the delete button starts out disabled.
        assertFalse(drafts.findViewById(R.id.lin_delete).isEnabled());

        click(drafts.findViewById(R.id.txt_selected_all));
        assertEquals("3 selected", text(screen, R.id.txt_delete_count));
        assertEquals("Deselect all", text(screen, R.id.txt_selected_all));
        // Tapping a row in selection mode unchooses it instead of opening it.
        click(rows(list).get(1));
        // Row 1 is B, so unchoosing it leaves A and C: 3 minus 1 gives 2 selected.
        assertEquals("2 selected", text(screen, R.id.txt_delete_count));
        assertFalse(checked(rows(list).get(1)));
        // No activity was started, which shows the tap only toggled the choice and did not open
        // the draft.
        assertEquals(null, shadowOf(drafts).getNextStartedActivity());

        click(drafts.findViewById(R.id.lin_delete));
        // The delete button only asks first; both chosen files still exist until the confirmation.
        assertTrue(a.exists() && c.exists());
        click(dialogView(drafts, R.id.btn_positive));
        assertFalse(a.exists());
        assertFalse(c.exists());
        assertTrue(b.exists());
        // Only B is left, and deleting also ends selection mode, which hides the bottom bar.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("B", text(rows(list).get(0), R.id.txt_title));
        assertEquals(View.GONE, drafts.findViewById(R.id.lin_bottom_bar).getVisibility());
    }
}
