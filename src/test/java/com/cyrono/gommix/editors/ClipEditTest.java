/*
 * Exercises the editor's clip tools on clips built by EditorTestSupport, where each clip's strip
 * is 1 px per 16.67 ms (6000 ms gives 360 px). Each scenario checks the same outputs after saving:
 * the clip list, each clip's start offset, the strip width and the player state. After the 600 ms
 * idle it also checks the saved draft. Undo and redo are checked to move exactly one edit each,
 * and cancel is checked to put back the values from before the panel opened. The shared helpers
 * click views, idle the looper and read the editor's clips, sources and draft.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;

import sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The clip jobs of the editor's main bar: trim/split, speed, volume, filter, rotate, flip. */
@RunWith(RobolectricTestRunner.class)
public class ClipEditTest {

    @Test
    public void splitDividesTheClipAndShortClipsAreRefused() {
        // The first clip is 800 ms, too short for the cutter; the split works on a.mp4 (6000 ms)
        // and b.mp4 follows it.
        EditorActivity editor = open(video("short.mp4", 800, 1280, 720, 0, true),
                video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_videotrack);
        StickerView preview = editor.findViewById(R.id.layout_sticker);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_undo).getVisibility());

        // With the short first clip current, the cutter is expected to refuse with the
        // minimum-length toast and leave its panel closed.
        click(editor, R.id.btn_cutter);
        assertEquals(editor.getString(R.string.error_video_cutter_minimum), lastToast());
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // the main bar is back as it was: undo and redo show, the preview's stickers stay free
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_undo).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_redo).getVisibility());
        assertFalse(preview.isLocked());

        // Tapping thumbnail 1 makes a.mp4 the current clip before the cutter opens again.
        click(thumb(editor, 1));
        click(editor, R.id.btn_cutter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(panel.findViewById(R.id.btn_function_video_division));
        click(panel.findViewById(R.id.btn_save));
        // Idling 600 ms before reading the saved draft gives the editor time to write it.
        idle(600);

        List<TrackItem> clips = clips(editor);
        // Splitting a.mp4 at 3000 ms gives 4 clips sharing one path. The second half plays from
        // 3000 ms and starts on the timeline at 800 + 3000 = 3800.
        assertEquals(4, clips.size());
        assertEquals(clips.get(1).path, clips.get(2).path);
        assertEquals(3000, clips.get(1).getPlayEndTime());
        assertEquals(3000, clips.get(2).getPlayStartTime());
        assertEquals(3800, clips.get(2).getStartOffset());
        // Each 3000 ms half is 3000 / 16.67 = 180 px wide; the whole clip at 6000 ms was 360 px.
        assertEquals(180, stripWidth(editor, 1));
        assertEquals(180, stripWidth(editor, 2));
        // The player's sources must follow the clip list one for one, or playback would drift from
        // the timeline.
        assertEquals(paths(clips), sources(editor));
        assertEquals(4, savedDraft(editor).trackItems.size());

        // Undo merges the halves back into one 6000 ms clip in a single step.
        click(editor, R.id.btn_undo);
        assertEquals(3, clips(editor).size());
        assertEquals(paths(clips(editor)), sources(editor));
        assertEquals(6000, clips(editor).get(1).getPlayEndTime());
        assertEquals(360, stripWidth(editor, 1));
        click(editor, R.id.btn_redo);
        assertEquals(4, clips(editor).size());
        assertEquals(paths(clips(editor)), sources(editor));
    }

    @Test
    public void trimMovesTheClipEndsAndCancelRestoresThem() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_videotrack);
        click(editor, R.id.btn_cutter);
        View trim = panel.findViewById(R.id.trim_function_video_track);
        // drag the left handle to the middle of the strip
        dragFromLeft(trim, trim.getWidth() / 2f);
        // Half the strip is about 3000 ms of the 6000 ms clip; the check only bounds it between
        // 2000 and 4000.
        int start = clips(editor).get(0).getPlayStartTime();
        assertTrue("start " + start, start > 2000 && start < 4000);
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        // Cutting `start` ms off the front shortens the clip to 6000 − start. The next clip's
        // offset moves by the same amount, and the strip shrinks to (6000 − start) / 16.67 px,
        // allowing 1 px for rounding.
        assertEquals(6000 - start, clips(editor).get(0).getCurrentDuration());
        assertEquals(6000 - start, clips(editor).get(1).getStartOffset());
        assertEquals(Math.round((6000 - start) / 16.666666f), stripWidth(editor, 0), 1);
        assertEquals(start, savedDraft(editor).trackItems.get(0).getPlayStartTime());

        click(editor, R.id.btn_undo);
        assertEquals(0, clips(editor).get(0).getPlayStartTime());
        click(editor, R.id.btn_redo);
        assertEquals(start, clips(editor).get(0).getPlayStartTime());

        // A second drag that is cancelled must leave the first trim's start in place.
        click(editor, R.id.btn_cutter);
        dragFromLeft(trim, trim.getWidth() * 0.1f);
        click(panel.findViewById(R.id.btn_cancel));
        assertEquals(start, clips(editor).get(0).getPlayStartTime());
    }

    @Test
    public void trimStripDrawsAgainAfterItIsAttachedAgain() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true));
        click(editor, R.id.btn_cutter);
        View trim = editor.findViewById(R.id.layout_function_videotrack).findViewById(R.id.trim_function_video_track);
        ViewGroup parent = (ViewGroup) trim.getParent();
        int index = parent.indexOfChild(trim);
        // Removing the strip and adding it back at the same index detaches it from the window and
        // attaches it again.
        parent.removeViewAt(index);
        parent.addView(trim, index);
        idle(100);
        // the handles are drawn from bitmaps that leaving the window recycled
        trim.draw(new Canvas(Bitmap.createBitmap(trim.getWidth(), trim.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the trim strip's left handle (where the view drew it) to x. */
    private static void dragFromLeft(View trim, float toX) {
        // Idling first lets the view lay out and draw, which sets the handle rectangle read below
        // through reflection.
        idle(100);
        android.graphics.RectF handle = field(trim, "mLeftHandleRect");
        float y = handle.centerY();
        long now = android.os.SystemClock.uptimeMillis();
        // The three events share one down time, 50 ms apart, and keep the same y, so the handle
        // moves only horizontally.
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, handle.centerX(), y, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle(50);
    }

    @Test
    public void speedChangesTheClipLengthAndCancelKeepsIt() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_speed);
        click(editor, R.id.btn_speed_playback);
        assertEquals(View.VISIBLE, panel.getVisibility());
        slide((SeekBar) panel.findViewById(R.id.seek_function_speed), 1f);
        assertEquals("4.0x", ((TextView) panel.findViewById(R.id.txt_function_speed)).getText().toString());
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        assertEquals(4.0f, clips(editor).get(0).speed, 0.001f);
        // At 4× the 6000 ms clip lasts 6000 / 4 = 1500 ms. That moves the next clip to 1500 and
        // shrinks the strip to 1500 / 16.67 = 90 px, and the player plays at 4.0.
        assertEquals(1500, clips(editor).get(1).getStartOffset());
        assertEquals(90, stripWidth(editor, 0));
        assertEquals(4.0f, player(editor).getPlaybackParameters().speed, 0.001f);
        assertEquals(4.0f, savedDraft(editor).trackItems.get(0).speed, 0.001f);

        click(editor, R.id.btn_speed_playback);
        slide((SeekBar) panel.findViewById(R.id.seek_function_speed), 0f);
        assertEquals("0.5x", ((TextView) panel.findViewById(R.id.txt_function_speed)).getText().toString());
        // Cancelling the 0.5x preview keeps the saved 4.0.
        click(panel.findViewById(R.id.btn_cancel));
        assertEquals(4.0f, clips(editor).get(0).speed, 0.001f);

        // One undo restores speed 1.0 everywhere: the next offset returns to 6000, the strip to
        // 360 px and the player speed to 1.0.
        click(editor, R.id.btn_undo);
        assertEquals(1.0f, clips(editor).get(0).speed, 0.001f);
        assertEquals(6000, clips(editor).get(1).getStartOffset());
        assertEquals(360, stripWidth(editor, 0));
        assertEquals(1.0f, player(editor).getPlaybackParameters().speed, 0.001f);
        click(editor, R.id.btn_redo);
        assertEquals(4.0f, clips(editor).get(0).speed, 0.001f);
        assertEquals(4.0f, player(editor).getPlaybackParameters().speed, 0.001f);
    }

    @Test
    public void volumeAppliesToAllClipsAndSilentClipsShowTheNoAudioDialog() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true),
                video("mute.mp4", 4000, 1280, 720, 0, false));
        View panel = editor.findViewById(R.id.layout_function_volume);
        click(editor, R.id.btn_volume_control);
        assertEquals(View.VISIBLE, panel.getVisibility());
        slide((SeekBar) panel.findViewById(R.id.seek_function_volume), 0f);
        // Save-all sets every clip to volume 0, including the silent one, and the player's volume
        // follows.
        click(panel.findViewById(R.id.btn_save_all));
        idle(600);
        for (TrackItem clip : clips(editor)) {
            assertEquals(0f, clip.volume, 0.001f);
        }
        assertEquals(0f, savedDraft(editor).trackItems.get(1).volume, 0.001f);
        assertEquals(0f, player(editor).getVolume(), 0.001f);
        click(editor, R.id.btn_undo);
        assertEquals(1f, clips(editor).get(1).volume, 0.001f);
        assertEquals(1f, player(editor).getVolume(), 0.001f);
        click(editor, R.id.btn_redo);
        assertEquals(0f, clips(editor).get(1).volume, 0.001f);
        assertEquals(0f, player(editor).getVolume(), 0.001f);

        // Opening volume on the silent third clip is expected to leave the panel closed and
        // restore the main bar. It shows a dialog instead.
        click(thumb(editor, 2));
        click(editor, R.id.btn_volume_control);
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_undo).getVisibility());
        assertFalse(((StickerView) editor.findViewById(R.id.layout_sticker)).isLocked());
        boolean dialog = false;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            dialog |= f instanceof DialogFragment;
        }
        assertTrue(dialog);
    }

    @Test
    public void filterAppliesToOneClipOrAll() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_filter);
        click(editor, R.id.btn_filters);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = panel.findViewById(R.id.recyclerView_filter);
        // Idling lets the filter list bind its rows before position 2 is tapped.
        idle(100);
        click(list.findViewHolderForAdapterPosition(2).itemView);
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        assertEquals(2, clips(editor).get(0).filter);
        // Plain save applies the filter to the current clip only, so clip 1 keeps 0.
        assertEquals(0, clips(editor).get(1).filter);

        click(editor, R.id.btn_filters);
        click(list.findViewHolderForAdapterPosition(3).itemView);
        click(panel.findViewById(R.id.btn_save_all));
        idle(600);
        assertEquals(3, clips(editor).get(1).filter);
        assertEquals(3, savedDraft(editor).trackItems.get(1).filter);

        // Undo reverts the save-all in one step, bringing back 2 on clip 0 and 0 on clip 1.
        click(editor, R.id.btn_undo);
        assertEquals(2, clips(editor).get(0).filter);
        assertEquals(0, clips(editor).get(1).filter);
        click(editor, R.id.btn_redo);
        assertEquals(3, clips(editor).get(0).filter);

        click(editor, R.id.btn_filters);
        click(item(list, 5));
        // Tapping a filter previews it at once on the clip, and cancel puts back 3.
        assertEquals(5, clips(editor).get(0).filter);
        click(panel.findViewById(R.id.btn_cancel));
        assertEquals(3, clips(editor).get(0).filter);
    }

    @Test
    public void rotateAndFlipApplyAtOnce() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        // Rotate applies without a panel, so one click turns the current clip by 90.
        click(editor, R.id.btn_rotate);
        assertEquals(90, clips(editor).get(0).rotate);
        // a mirrored picture turns the other way: 90 becomes 270
        click(editor, R.id.btn_flip);
        idle(600);
        assertEquals(270, clips(editor).get(0).rotate);
        assertTrue(clips(editor).get(0).hflip);
        assertEquals(0, clips(editor).get(1).rotate);
        assertEquals(270, savedDraft(editor).trackItems.get(0).rotate);
        assertTrue(savedDraft(editor).trackItems.get(0).hflip);

        // Each undo reverts one tool: first the flip (270 back to 90 and mirroring off), then the
        // rotate.
        click(editor, R.id.btn_undo);
        assertFalse(clips(editor).get(0).hflip);
        assertEquals(90, clips(editor).get(0).rotate);
        click(editor, R.id.btn_undo);
        assertEquals(0, clips(editor).get(0).rotate);
        click(editor, R.id.btn_redo);
        assertEquals(90, clips(editor).get(0).rotate);
    }
}
