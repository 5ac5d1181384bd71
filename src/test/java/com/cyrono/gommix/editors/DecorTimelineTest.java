/*
 * Robolectric tests that drag chips on the sound and PIP tracks with synthetic touch events, then
 * check the item's row, start time or length, the draft, and undo/redo. finger carries a gesture
 * given in one row's coordinates over to the track view that receives touches. It sends a down,
 * ten moves and an up, and draws the row after each move so the chips follow. editorWithSound
 * builds the shared start: a 15 s video with one 2 s sound at 0 ms.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.DecorSupport.*;
import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.pip.PIPChipView;
import com.cyrono.gommix.editors.timeline.sound.SoundChipView;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Timeline drags: a chip moved in time and to another row, trimmed by a handle; expand, collapse. */
@RunWith(RobolectricTestRunner.class)
public class DecorTimelineTest {

    /** An editor with one 2 s sound at the start (its chip fits on the screen). */
    static EditorActivity editorWithSound() throws Exception {
        // The 2000 ms song is registered before the editor opens, so addSong can pick it.
        music("Rain", "Band", 2000);
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        DecorSoundTest.addSong(editor, editor.findViewById(R.id.btn_add_sound));
        return editor;
    }

    /**
     * A finger on a track at (x0, y0) of one of its rows, drawing the row after each step (chips
     * follow on draw).
     */
    static void finger(int trackId, ViewGroup row, float x0, float y0, float dx, float dy, long holdMs) {
        // Events go to the track layout found from the row's root view, not to the row itself.
        View track = row.getRootView().findViewById(trackId);
        int[] at = new int[2], origin = new int[2];
        row.getLocationInWindow(at);
        track.getLocationInWindow(origin);
        // The difference in window positions turns row coordinates into track coordinates. For
        // example, with the row at window y 300 and the track at 250, y0 gains 50.
        x0 += at[0] - origin[0];
        y0 += at[1] - origin[1];
        // The bitmap is at least 1 px each way, because createBitmap rejects a zero size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()) * 4, Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        track.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // holdMs of 700 makes the press long before any move; the handle drags pass 0.
        idle(holdMs);
        // Ten equal steps, the last landing exactly on (x0 + dx, y0 + dy); dx = 120 moves 12 px
        // per step.
        for (int i = 1; i <= 10; i++) {
            track.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + dx * i / 10, y0 + dy * i / 10, 0));
            row.draw(canvas);
            idle(16);
        }
        track.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
        // Lets the work posted on release run before the caller asserts.
        idle(300);
    }

    @Test
    public void dragSoundChipToLaterTimeAndOtherRow() throws Exception {
        // Both songs are 1.5 s and both start at 0 ms, so the second one is put on row 1.
        music("Rain", "Band", 1500);
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        DecorSoundTest.addSong(editor, editor.findViewById(R.id.btn_add_sound));
        DecorSoundTest.addSong(editor, editor.findViewById(R.id.btn_add_sound));
        SoundItem second = tracks(editor).getSoundItems().get(1);
        assertEquals(1, second.getTrackIndex());
        drag(editor, 2000);

        // the second row (drawn above the first): long press its chip, then 120 px right (2 s)
        // and down into the first row, clear of the sound there
        SoundChipView chip = DecorSoundTest.chips(editor).get(0);
        ViewGroup row = (ViewGroup) chip.getParent();
        View firstRow = (View) DecorSoundTest.chips(editor).get(1).getParent();
        assertTrue(row.getTop() < firstRow.getTop());
        // y0 is half the chip's height, which treats the chip as sitting at the row's top. dy is
        // the gap down to the first row. At 60 px a second, 120 px is 2000 ms.
        finger(R.id.layout_sound_track, row, chip.getLeft() + chip.getWidth() / 2f, chip.getHeight() / 2f, 120, firstRow.getTop() - row.getTop(), 700);

        List<SoundItem> sounds = tracks(editor).getSoundItems();
        assertEquals(0, sounds.get(0).getTrackIndex());
        assertEquals(0, sounds.get(1).getTrackIndex());
        // 50 ms of leeway is 3 px at 60 px a second.
        assertEquals(2000, sounds.get(1).getPlayOffset(), 50);
        assertEquals(0, draft(editor).soundItems.get(1).getTrackIndex());
        // A single undo must revert the row change and the time change together.
        click(editor, R.id.btn_undo);
        assertEquals(1, tracks(editor).getSoundItems().get(1).getTrackIndex());
        assertEquals(0, tracks(editor).getSoundItems().get(1).getPlayOffset());
        click(editor, R.id.btn_redo);
        assertEquals(0, tracks(editor).getSoundItems().get(1).getTrackIndex());
    }

    @Test
    public void trimSoundByItsRightHandle() throws Exception {
        EditorActivity editor = editorWithSound();
        SoundChipView chip = DecorSoundTest.chips(editor).get(0);
        ViewGroup row = (ViewGroup) chip.getParent();
        tap(chip);
        // The row is drawn once after the tap, before the handle rect is read, since chips follow
        // on draw.
        row.draw(new Canvas(Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888)));
        Rect handle = field(chip, "mRHandle");
        // the right handle 30 px left: 0.5 s shorter
        finger(R.id.layout_sound_track, row, handle.centerX(), handle.centerY(), -30, 0, 0);

        SoundItem sound = tracks(editor).getSoundItems().get(0);
        // 30 px at 60 px a second is 500 ms, so the end goes from 2000 to 1500 ms while the start
        // stays at 0.
        assertEquals(1500, sound.getPlayEndTime(), 50);
        assertEquals(0, sound.getPlayOffset());
        click(editor, R.id.btn_undo);
        assertEquals(2000, tracks(editor).getSoundItems().get(0).getPlayEndTime());
    }

    @Test
    public void collapseAndExpandTimeline() throws Exception {
        EditorActivity editor = editorWithSound();
        View expand = editor.findViewById(R.id.btn_timeline_expand);
        assertEquals(View.VISIBLE, expand.getVisibility());
        assertTrue(tracks(editor).isExpandTimeline());
        View row = (View) DecorSoundTest.chips(editor).get(0).getParent();
        // The expanded height is recorded first, for the checks after collapsing and re-expanding.
        int expandedHeight = row.getHeight();

        click(expand);
        assertFalse(tracks(editor).isExpandTimeline());
        assertTrue(row.getHeight() < expandedHeight);
        // a collapsed chip ignores taps
        tap(DecorSoundTest.chips(editor).get(0));
        assertNotEquals(View.VISIBLE, editor.findViewById(R.id.layout_function_submenu_deco).getVisibility());

        click(expand);
        assertTrue(tracks(editor).isExpandTimeline());
        // Expanding again must restore exactly the original row height.
        assertEquals(expandedHeight, row.getHeight());
    }

    @Test
    public void trimPipByItsRightHandleThenCopy() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        // A 2 s PIP, trimmed below by the same 30 px (0.5 s) handle drag as the sound.
        DecorPipTest.addPip(editor, "pip.mp4", 2000);
        PIPChipView chip = DecorPipTest.chips(editor).get(0);
        ViewGroup row = (ViewGroup) chip.getParent();
        tap(chip);
        row.draw(new Canvas(Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888)));
        Rect handle = field(chip, "mRHandle");
        finger(R.id.layout_pip_track, row, handle.centerX(), handle.centerY(), -30, 0, 0);

        TrackItem pip = tracks(editor).getPIPItems().get(0);
        assertEquals(1500, pip.getCurrentDuration(), 50);
        // The PIP starts at 0, so its end offset equals its trimmed duration.
        assertEquals(pip.getCurrentDuration(), pip.getEndOffset());
        // its copy starts where it now ends
        tap(DecorPipTest.chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_copy_pip_submenu));
        List<TrackItem> pips = tracks(editor).getPIPItems();
        assertEquals(2, pips.size());
        assertEquals(pip.getEndOffset(), pips.get(1).getStartOffset());
        // The first undo removes the copy and the second reverts the trim, back to 2000 ms.
        click(editor, R.id.btn_undo);
        click(editor, R.id.btn_undo);
        assertEquals(2000, tracks(editor).getPIPItems().get(0).getEndOffset());
    }
}
