/*
 * Checks the clip list operations in the editor, each against the clips, the player's sources and
 * the saved draft. It covers copy from the submenu, delete with confirmation, delete from the
 * reorder list, drag reordering and adding from the picker. Every change must keep the player
 * sources in the same order as the clips. Start offsets must be recomputed as the sum of the
 * earlier clip lengths. Undo and redo must move one whole operation.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** Copy, delete, reorder and add clips. */
@RunWith(RobolectricTestRunner.class)
public class ClipListTest {

    /**
     * Three clips of 6000, 5000 and 4000 ms, so start offsets are 0, 6000 and 11000.
     */
    private static EditorActivity openThree() {
        return open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true),
                video("c.mp4", 4000, 1280, 720, 0, true));
    }

    /**
     * Keeps only the part after the last '/', so assertions compare file names rather than full
     * paths.
     */
    private static List<String> names(List<String> paths) {
        List<String> names = new java.util.ArrayList<>();
        for (String p : paths) {
            names.add(p.substring(p.lastIndexOf('/') + 1));
        }
        return names;
    }

    /** The dialog fragment that is showing, with its view. */
    private static View dialog(EditorActivity editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                return f.getView();
            }
        }
        // Null when no dialog fragment is added; a caller clicking through it then fails with a
        // NullPointerException.
        return null;
    }

    @Test
    public void copyPutsTheCopyAfterTheCurrentClip() {
        EditorActivity editor = openThree();
        // With b.mp4 current, the copy is inserted right after it at index 2.
        click(thumb(editor, 1));
        click(editor.findViewById(R.id.layout_function_submenu).findViewById(R.id.btn_copy_submenu));
        idle(600);
        assertEquals(4, savedDraft(editor).trackItems.size());
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        // The copy starts after a and b: 6000 + 5000 = 11000. c moves to 11000 + 5000 = 16000.
        assertEquals(11000, clips(editor).get(2).getStartOffset());
        assertEquals(16000, clips(editor).get(3).getStartOffset());

        click(editor, R.id.btn_undo);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        click(editor, R.id.btn_redo);
        assertEquals(4, clips(editor).size());
        assertEquals(paths(clips(editor)), sources(editor));
    }

    @Test
    public void deleteAsksFirstAndTheLastClipCannotBeDeleted() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true));
        View submenu = editor.findViewById(R.id.layout_function_submenu);
        click(thumb(editor, 0));
        click(submenu.findViewById(R.id.btn_delete_submenu));
        // Declining the confirmation leaves both clips.
        click(dialog(editor).findViewById(R.id.btn_negative));
        assertEquals(2, clips(editor).size());

        click(thumb(editor, 0));
        click(submenu.findViewById(R.id.btn_delete_submenu));
        click(dialog(editor).findViewById(R.id.btn_positive));
        idle(600);
        assertEquals(Arrays.asList("b.mp4"), names(paths(clips(editor))));
        assertEquals(1, savedDraft(editor).trackItems.size());
        assertEquals(paths(clips(editor)), sources(editor));
        // Deleting a.mp4 leaves b.mp4 as the only clip, so its offset drops from 6000 to 0.
        assertEquals(0, clips(editor).get(0).getStartOffset());

        // one clip left: its menu has no delete
        click(thumb(editor, 0));
        assertEquals(View.VISIBLE, submenu.getVisibility());
        // The submenu still opens, but its delete button is not visible.
        assertNotEquals(View.VISIBLE, submenu.findViewById(R.id.btn_delete_submenu).getVisibility());

        click(editor, R.id.btn_undo);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        click(editor, R.id.btn_redo);
        assertEquals(Arrays.asList("b.mp4"), names(paths(clips(editor))));
    }

    @Test
    public void deleteFromTheReorderList() {
        EditorActivity editor = openThree();
        // A long press on a thumbnail opens the reorder panel; idling lets its list bind.
        thumb(editor, 0).performLongClick();
        idle(300);
        RecyclerView list = editor.findViewById(R.id.layout_function_swap).findViewById(R.id.recyclerView_swap);
        click(item(list, 1).findViewById(R.id.btn_remove));
        click(dialog(editor).findViewById(R.id.btn_positive));
        assertEquals(Arrays.asList("a.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        // Removing b.mp4 moves c.mp4 to directly after a: offset 6000. The reorder list shrinks to
        // 2 rows at once.
        assertEquals(6000, clips(editor).get(1).getStartOffset());
        assertEquals(2, list.getAdapter().getItemCount());

        // Back closes the reorder panel, and only then is the draft expected to hold 2 clips.
        editor.onBackPressed();
        idle(600);
        assertEquals(2, savedDraft(editor).trackItems.size());
        click(editor, R.id.btn_undo);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
    }

    @Test
    public void longPressAndDragReordersTheClips() {
        EditorActivity editor = openThree();
        thumb(editor, 0).performLongClick();
        idle(300);
        View panel = editor.findViewById(R.id.layout_function_swap);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = panel.findViewById(R.id.recyclerView_swap);
        idle(300);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // The drag starts at the centre of the first row; step is the distance between the left
        // edges of rows 0 and 1.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        float step = list.findViewHolderForAdapterPosition(1).itemView.getLeft() - first.getLeft();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for 700 ms lets the long-press start the drag before any move
        // arrives.
        idle(700);
        for (int i = 1; i <= 10; i++) {
            // Ten moves reach 1.2 steps, past the centre of the second row, so the first item
            // swaps with it.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + step * 1.2f * i / 10, y, 0));
            idle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + step * 1.2f, y, 0));
        // Idling a second lets the drop settle before the order is read.
        idle(1000);

        assertEquals(Arrays.asList("b.mp4", "a.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        // After the swap a.mp4 follows b.mp4, so its offset is b's length, 5000.
        assertEquals(5000, clips(editor).get(1).getStartOffset());

        // back closes the list and saves the new order
        editor.onBackPressed();
        idle(600);
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "c.mp4"), names(paths(savedDraft(editor).trackItems)));

        click(editor, R.id.btn_undo);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        click(editor, R.id.btn_redo);
        assertEquals(Arrays.asList("b.mp4", "a.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
    }

    @Test
    public void addedClipsLandAfterTheCurrentClip() {
        EditorActivity editor = openThree();
        click(thumb(editor, 0));
        click(editor, R.id.btn_add_track);
        // The add button opens the file picker for a result and passes the current clip count, 3.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ExternalStorageActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(3, picker.intent.getIntExtra("SELECTED_ITEM_COUNT", -1));

        Intent result = pickerIntent(video("d.mp4", 3000, 1280, 720, 0, true), image("e.jpg", 4000, 800, 600));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, result);
        idle(600);

        // The picked image arrives as a clip named e.jpg.mp4. Both picks land after the current
        // clip 0, keeping their picked order.
        assertEquals(Arrays.asList("a.mp4", "d.mp4", "e.jpg.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        assertEquals(6000, clips(editor).get(1).getStartOffset());
        // d starts at 6000, then e (4000 ms) follows d (3000 ms), so b moves to 6000 + 3000 + 4000
        // = 13000.
        assertEquals(13000, clips(editor).get(3).getStartOffset());
        assertEquals(5, savedDraft(editor).trackItems.size());

        click(editor, R.id.btn_undo);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(paths(clips(editor))));
        assertEquals(paths(clips(editor)), sources(editor));
        click(editor, R.id.btn_redo);
        assertEquals(5, clips(editor).size());
        assertEquals(paths(clips(editor)), sources(editor));
    }
}
