/*
 * Drives the per-row menu of the drafts screen. menu taps a row's more button and then an entry in
 * the dialog that opens, and settledRows waits for the list to reach an expected size and top
 * title before the rows are read. One test walks copy, rename and delete on a single draft. The
 * other copies twice to check how copied titles are numbered. Each test writes its own clip and
 * draft and starts DraftActivity directly rather than from the home screen.
 */
package com.cyrono.gommix.album;

import static com.cyrono.gommix.album.AlbumTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.DraftUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Job: the row menu of the drafts screen copies, renames and deletes a draft. */
@RunWith(RobolectricTestRunner.class)
public class DraftMenuTest {

    @Before
    public void setUp() {
        AlbumTestHost.setUp();
    }

    private static void menu(Activity activity, RecyclerView list, int row, int itemId) {
        click(rows(list).get(row).findViewById(R.id.btn_more));
        click(dialogView(activity, itemId));
    }

    private static List<View> settledRows(RecyclerView list, int count, String firstTitle) throws InterruptedException {
        // The list reloads on its own schedule, so both the count and the top title must match
        // before rows are handed back; either check alone can pass on a list that has not yet
        // reloaded.
        waitFor(() -> list.getAdapter().getItemCount() == count && firstTitle.equals(text(rows(list).get(0), R.id.txt_title)));
        return rows(list);
    }

    @Test
    public void copyRenameAndDeleteFromTheRowMenu() throws Exception {
        File clip = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "clip.mp4", 100, 0, 71, 0);
        File trip = draft("Trip", 5, track(clip.getAbsolutePath(), 2000, 0));
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup().get();
        idle(500);
        RecyclerView list = drafts.findViewById(R.id.recyclerView);

        // Copy: a new draft on top, its title made unique.
        menu(drafts, list, 0, R.id.menu_copy);
        // The copy is newer than the original, so it takes row 0 with the suffix _(1) and the
        // original moves to row 1; it keeps the source's 2000 ms, shown as 0:00:02.0.
        List<View> rows = settledRows(list, 2, "Trip_(1)");
        assertEquals("Trip", text(rows.get(1), R.id.txt_title));
        assertEquals("0:00:02.0", text(rows.get(0), R.id.txt_duration));

        // Rename the original through the input dialog.
        menu(drafts, list, 1, R.id.menu_rename);
        // Row 1 is the original Trip; the rename dialog opens with its current title already in
        // the field.
        EditText input = (EditText) dialogView(drafts, R.id.edt_input);
        assertEquals("Trip", input.getText().toString());
        input.setText("Holiday");
        click(dialogView(drafts, R.id.btn_positive));
        // The title is read back from the saved draft file, so the rename must reach disk and not
        // only the row.
        assertEquals("Holiday", DraftUtils.loadDraft(trip.getAbsolutePath()).title);
        // The row count does not change on a rename, so the wait is on the text; the renamed draft
        // is expected to keep its place below the copy.
        waitFor(() -> "Holiday".equals(text(rows(list).get(1), R.id.txt_title)));
        assertEquals("Holiday", text(rows(list).get(1), R.id.txt_title));

        // Delete asks first, then removes the draft.
        menu(drafts, list, 1, R.id.menu_delete);
        // Picking delete only opens a confirmation, and the file must survive until the positive
        // button is tapped.
        assertTrue(trip.exists());
        click(dialogView(drafts, R.id.btn_positive));
        assertFalse(trip.exists());
        // Only the copy is left, and it stays on top.
        rows = settledRows(list, 1, "Trip_(1)");
        assertEquals(1, rows.size());
    }

    @Test
    public void copiesTakeTheNextFreeTitle() throws Exception {
        File clip = mediaFile(com.cyrono.gommix.common.Config.SAVE_DIR, "clip.mp4", 100, 0, 72, 0);
        draft("Trip", 5, track(clip.getAbsolutePath(), 2000, 0));
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftActivity.class)).setup().get();
        idle(500);
        RecyclerView list = drafts.findViewById(R.id.recyclerView);

        menu(drafts, list, 0, R.id.menu_copy);
        settledRows(list, 2, "Trip_(1)");
        // Row 1 is still the original Trip; with Trip_(1) already taken, copying it must give
        // Trip_(2), which then sits on top of both.
        menu(drafts, list, 1, R.id.menu_copy);
        List<View> rows = settledRows(list, 3, "Trip_(2)");
        assertEquals("Trip_(1)", text(rows.get(1), R.id.txt_title));
        assertEquals("Trip", text(rows.get(2), R.id.txt_title));
    }
}
