/*
 * Checks the home screen's draft list against files written through DraftUtils, the same call the
 * editor uses. `saveDraft` writes a one-track draft and stamps its modification time to fix the
 * order of the list. `rows` reads the titles of the bound rows, `rowMenu` opens a row's bottom
 * sheet, and `waitFor` polls while running the main looper. The polling is needed because copying,
 * renaming and deleting finish off the main thread. The first scenario opens, copies, renames and
 * deletes drafts in sequence on one list. The second shows that a draft whose clip file is missing
 * is deleted when it is tapped.
 */
package com.cyrono.gommix.draft;

import static com.cyrono.gommix.HomeTest.shownDialog;
import static com.cyrono.gommix.HomeTest.tap;
import static com.cyrono.gommix.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.BottomSheetMenuDialog;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.DraftUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The draft list on the home screen: drafts as the editor writes them, newest first; a tap opens
 * the editor; the row menu copies, renames and deletes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDraftsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves one track pointing at the clip, with every other list empty, under a freshly generated
     * path. It then sets the file's modification time, and asserts the result because a silent
     * failure would scramble the order the list is expected to show.
     */
    private String saveDraft(File clip, int duration, String title, long modified) throws Exception {
        ArrayList<TrackItem> tracks = new ArrayList<>();
        tracks.add(new TrackItem(clip.getAbsolutePath(), 1, duration, true));
        String path = DraftUtils.generateDraftPath();
        DraftUtils.saveDraft(app, tracks, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), path, title, false);
        assertTrue(new File(path).setLastModified(modified));
        return path;
    }

    /** Waits (up to 5 s) for background work and the file watch to reach the main thread. */
    private static void waitFor(BooleanSupplier done) {
        // The condition is checked once before waiting, so one that already holds costs nothing.
        // Each round parks 50 ms for background threads, then runs main-looper tasks due within
        // 100 ms. After 100 failed rounds the assertion fails.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            LockSupport.parkNanos(50_000_000L);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /**
     * Off-screen positions have no bound holder and yield null, so comparing against a list of
     * titles also checks that every row is laid out.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            titles.add(holder == null ? null : text(holder.itemView, R.id.txt_title));
        }
        return titles;
    }

    private static BottomSheetMenuDialog rowMenu(DraftFragment drafts, RecyclerView list, int row) {
        // Tapping the row's more button is expected to show the menu as a child fragment tagged
        // "BottomSheetMenuDialog".
        tap(list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_more));
        BottomSheetMenuDialog menu = (BottomSheetMenuDialog) drafts.getChildFragmentManager()
                .findFragmentByTag("BottomSheetMenuDialog");
        assertNotNull(menu);
        return menu;
    }

    @Test
    public void draftListOpensCopiesRenamesAndDeletes() throws Exception {
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS);
        // Four bytes are enough for the clip file to exist and be non-empty; the draft only stores
        // its path.
        File clip = new File(app.getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // The offsets order the drafts by age: Trip is oldest at −60 s, then Party at −30 s, then
        // Nothing at −10 s. Nothing is the newest, but its only track has length 0.
        long now = System.currentTimeMillis();
        String trip = saveDraft(clip, 3000, "Trip", now - 60_000);
        String party = saveDraft(clip, 5000, "Party", now - 30_000);
        String empty = saveDraft(clip, 0, "Nothing", now - 10_000);
        // An empty .dat file in the draft folder checks that zero-length files are skipped rather
        // than shown as broken drafts.
        File zero = new File(com.cyrono.gommix.common.Config.SAVE_DRAFT_DIR, "zero.dat");
        assertTrue(zero.createNewFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling a second lets the list finish loading before the rows are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DraftFragment drafts = (DraftFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DRAFT_LIST");
        RecyclerView list = main.findViewById(R.id.recyclerView);

        // Newest first; the draft without any length is removed, the empty file is not listed.
        assertEquals(Arrays.asList("Party", "Trip"), rows(list));
        // Nothing would have come first as the newest draft, but it is deleted from disk rather
        // than shown.
        assertFalse(new File(empty).exists());
        assertEquals(View.GONE, main.findViewById(R.id.emptyViewTxt).getVisibility());

        // A tap opens the editor on that draft.
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent[] editor = new Intent[1];
        // The Intent array holds what the lambda polled, because each call to
        // getNextStartedActivity consumes the record.
        waitFor(() -> (editor[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(EditorActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(party, editor[0].getStringExtra("load_draft_path"));
        assertTrue(editor[0].getBooleanExtra("is_load_draft", false));

        // Copy: a new file whose title is made unique.
        tap(rowMenu(drafts, list, 1).getView().findViewById(R.id.menu_copy));
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Copying Trip (row 1) yields a newer file, so the copy "Trip_(1)" takes row 0.
        waitFor(() -> "Trip_(1)".equals(rows(list).get(0)));
        // Counting non-empty .dat files leaves zero.dat out: Party, Trip and the copy make 3.
        File[] files = new File(com.cyrono.gommix.common.Config.SAVE_DRAFT_DIR).listFiles((d, n) -> n.endsWith(".dat") && new File(d, n).length() > 0);
        assertEquals(3, files.length);

        // Rename the copy to a title already taken: it is made unique too.
        tap(rowMenu(drafts, list, 0).getView().findViewById(R.id.menu_rename));
        CustomDialogFragment rename = shownDialog(drafts.getChildFragmentManager());
        EditText input = rename.getView().findViewById(R.id.edt_input);
        assertEquals("Trip_(1)", input.getText().toString());
        // Renaming to "Party" clashes with an existing title, so the stored title is expected to
        // become "Party_(1)".
        input.setText("Party");
        tap(rename.getView().findViewById(R.id.btn_positive));
        waitFor(() -> "Party_(1)".equals(rows(list).get(0)));

        // Delete asks first; confirming removes the file.
        tap(rowMenu(drafts, list, 2).getView().findViewById(R.id.menu_delete));
        CustomDialogFragment confirm = shownDialog(drafts.getChildFragmentManager());
        assertEquals(app.getString(R.string.delete_title), text(confirm.getView(), R.id.txt_title));
        // The draft must still exist while the confirmation shows, and be gone as soon as the
        // positive button is tapped.
        assertTrue(new File(trip).exists());
        tap(confirm.getView().findViewById(R.id.btn_positive));
        assertFalse(new File(trip).exists());
        // With Trip removed from row 2, the rows read "Party_(1)" then "Party".
        waitFor(() -> rows(list).equals(Arrays.asList("Party_(1)", "Party")));
    }

    @Test
    public void draftWhoseClipIsGoneIsRemovedOnTap() throws Exception {
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS);
        // The clip file is never written, so the saved draft points at a path that does not exist.
        File clip = new File(app.getExternalFilesDir(null), "gone.mp4");
        String draft = saveDraft(clip, 3000, "Gone", System.currentTimeMillis());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Gone"), rows(list));

        tap(list.findViewHolderForAdapterPosition(0).itemView);
        // The tap is expected to delete the draft file, empty the list and show the empty view. It
        // also shows a not-found toast and starts no activity.
        waitFor(() -> !new File(draft).exists());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyViewTxt).getVisibility());
        assertEquals(app.getString(R.string.error_encoding_file_notfound),
                text(ShadowToast.getLatestToast().getView(), R.id.txt_toast));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
