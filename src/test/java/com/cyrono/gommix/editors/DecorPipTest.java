/*
 * Drives the editor's picture-in-picture feature under Robolectric, from the add button through
 * the timeline, the preview layer and the saved draft. addPip taps the add button, checks the
 * picker request it launched and answers it with a one-video result. The tests then check the
 * timeline's PIP items, their chips, the video sticker on the preview layer and the draft. After
 * each edit they use undo and redo to check that the history restores both the timeline and the
 * layer. values and order turn a sticker's matrix and the PIP row into plain values the asserts
 * can compare.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.DecorSupport.*;
import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.pip.PIPChipView;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sticker.Sticker;
import sticker.StickerView;
import sticker.VideoSticker;

/** The picture-in-picture job: a video from the picker over the clips; volume, order, move, delete. */
@RunWith(RobolectricTestRunner.class)
public class DecorPipTest {

    /**
     * find walks the PIP track depth-first, so get(0) is the first chip drawn.
     */
    static List<PIPChipView> chips(EditorActivity editor) {
        return find(editor.findViewById(R.id.layout_pip_track), PIPChipView.class);
    }

    /** Taps the PIP button and answers the picker with this video, as the picker does. */
    static void addPip(EditorActivity editor, String name, int durationMs) {
        click(editor, R.id.btn_add_pip);
        // The request the click recorded; its intent is handed back to receiveResult so the answer
        // matches that request.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ExternalStorageActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertTrue(picker.intent.getBooleanExtra("PIP_CONTENT", false));
        Intent result = new Intent();
        // The picker's answer carries exactly one video, under the "EXTRA_DATA" key.
        result.putParcelableArrayListExtra("EXTRA_DATA", new ArrayList<>(Arrays.asList(video(name, durationMs, 640, 360, 0, true))));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, result);
        // Gives the editor time to run its posted handling of the result before the callers
        // assert.
        idle(400);
    }

    @Test
    public void addPipThenVolumeMoveDelete() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        StickerView layer = editor.findViewById(R.id.layout_sticker);
        addPip(editor, "pip.mp4", 5000);

        List<TrackItem> pips = tracks(editor).getPIPItems();
        assertEquals(1, pips.size());
        // With the play line still at 0, a 5000 ms video spans 0 to 5000.
        assertEquals(0, pips.get(0).getStartOffset());
        assertEquals(5000, pips.get(0).getEndOffset());
        assertEquals(1, chips(editor).size());
        assertTrue(layer.getSticker(0) instanceof VideoSticker);
        assertEquals(1, draft(editor).pipItems.size());
        // One undo removes both the timeline item and its sticker, and redo brings both back.
        click(editor, R.id.btn_undo);
        assertEquals(0, tracks(editor).getPIPItems().size());
        assertEquals(0, layer.getStickerCount());
        click(editor, R.id.btn_redo);
        assertEquals(1, tracks(editor).getPIPItems().size());
        assertEquals(1, layer.getStickerCount());

        // its panel: mute, save
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_edit_pip_submenu));
        View panel = editor.findViewById(R.id.layout_function_piptrack2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Tapping the volume icon and then saving mutes the item, so its volume goes from 1 to 0.
        click(panel.findViewById(R.id.img_function_volume_pip));
        click(panel.findViewById(R.id.btn_save));
        assertEquals(0f, tracks(editor).getPIPItems().get(0).volume, 0f);
        click(editor, R.id.btn_undo);
        assertEquals(1f, tracks(editor).getPIPItems().get(0).volume, 0f);
        click(editor, R.id.btn_redo);
        assertEquals(0f, tracks(editor).getPIPItems().get(0).volume, 0f);

        // move it on the preview
        Sticker sticker = layer.getSticker(0);
        // The grab point is the midpoint of the first and fourth sticker points.
        float[] p = layer.getStickerPoints(sticker);
        float x0 = values(sticker)[Matrix.MTRANS_X];
        swipe(layer, (p[0] + p[6]) / 2, (p[1] + p[7]) / 2, (p[0] + p[6]) / 2 - 25, (p[1] + p[7]) / 2 + 15);
        // Only the x translation is checked, with a 1 px tolerance, after a move of 25 px to the
        // left.
        assertEquals(x0 - 25, values(layer.getSticker(0))[Matrix.MTRANS_X], 1);
        click(editor, R.id.btn_undo);
        assertEquals(x0, values(layer.getSticker(0))[Matrix.MTRANS_X], 1);

        // delete from its menu
        tap(chips(editor).get(0));
        // decoMenu is needed because the clip menu has buttons with the same ids.
        click(decoMenu(editor, R.id.btn_delete_submenu));
        assertEquals(0, tracks(editor).getPIPItems().size());
        assertEquals(0, layer.getStickerCount());
        click(editor, R.id.btn_undo);
        assertEquals(1, tracks(editor).getPIPItems().size());
        assertEquals(1, layer.getStickerCount());
    }

    /**
     * Copies the nine matrix entries so the Matrix.MTRANS_X and MSCALE_X constants can index them.
     */
    static float[] values(Sticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values;
    }

    /** The PIP videos' names, in time order. */
    static String order(EditorActivity editor) {
        StringBuilder names = new StringBuilder();
        for (TrackItem pip : tracks(editor).getPIPItems()) {
            // Each item becomes name@whole seconds; for example, a start of 2000 ms gives
            // "second.mp4@2" because of integer division.
            names.append(new java.io.File(pip.path).getName()).append('@').append(pip.getStartOffset() / 1000).append(' ');
        }
        // Drops the space left after the last entry.
        return names.toString().trim();
    }

    @Test
    public void reorderPipsInTheirRow() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        addPip(editor, "first.mp4", 2000);
        // The second video is added after moving the play line, and the assert below records where
        // it lands.
        drag(editor, 3000);
        addPip(editor, "second.mp4", 2000);
        assertEquals("first.mp4@0 second.mp4@2", order(editor));

        // in the PIP panel's list of the row, hold the first and drop it past the second
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_edit_pip_submenu));
        View panel = editor.findViewById(R.id.layout_function_piptrack2);
        RecyclerView list = panel.findViewById(R.id.recyclerView_swap);
        assertEquals(2, list.getChildCount());
        View a = list.getChildAt(0), b = list.getChildAt(1);
        // Both points are at the middle of the row's height. The drop point lies 80% across the
        // second cell, past its centre, so the dragged cell crosses it.
        float y = a.getTop() + a.getHeight() / 2f, x0 = a.getLeft() + a.getWidth() / 2f, x1 = b.getLeft() + b.getWidth() * 0.8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        // The finger rests for 700 ms before it moves, so the hold counts as a long press that
        // starts a drag rather than a scroll.
        idle(700);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps from x0 to x1, 50 ms apart.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        idle(500);
        // The new order reaches the timeline only on save.
        click(panel.findViewById(R.id.btn_save));

        // the two swap their places in time
        assertEquals("second.mp4@0 first.mp4@2", order(editor));
        click(editor, R.id.btn_undo);
        assertEquals("first.mp4@0 second.mp4@2", order(editor));
        click(editor, R.id.btn_redo);
        assertEquals("second.mp4@0 first.mp4@2", order(editor));
    }
}
