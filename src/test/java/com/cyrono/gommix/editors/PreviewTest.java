/*
 * Robolectric tests that drive the editor's preview and its first-run guide. The first drags the
 * thumbnail strip into the second clip and checks the track index, player position and time label,
 * then plays and jumps back to the start. The second turns the guide flag on, steps through the
 * guide by taps and a back press, and checks that a later editor opens without it. The icon and
 * time helpers read the play button's drawable resource and the current-time label.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preview: play, back to the first clip, seeking by the thumbnail strip; the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Robolectric's drawable shadow gives the resource id the drawable was made from, so the
     * result can be compared with R.drawable constants.
     */
    private static int icon(EditorActivity editor) {
        return shadowOf(((ImageButton) editor.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private static String time(EditorActivity editor) {
        return ((TextView) editor.findViewById(R.id.txt_current)).getText().toString();
    }

    @Test
    public void playThenToFirstPausesAndScrollingTheStripSeeks() {
        // Clip a runs 0–6000 ms and clip b 6000–11000 ms on the timeline, so the editor starts in
        // clip 0.
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true));
        int current0 = field(editor, "mCurrentTrackIndex");
        assertEquals(0, current0);

        // Kept so the label after going back to the first clip can be compared with the label at
        // start.
        String start = time(editor);

        // drag the strip left by 420 px and hold still before lifting (no fling): at 60 px a
        // second of timeline, the centre lands in clip b, about 1 s in
        RecyclerView strip = editor.findViewById(R.id.recyclerView);
        // Half the strip's height keeps every touch inside the strip.
        float y = strip.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Every event shares the same down time, so the RecyclerView reads the events as one
        // gesture.
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, y, 0));
        // Ten moves of 42 px, 20 ms apart, end at x = 300 − 420 = −120.
        for (int i = 1; i <= 10; i++) {
            idle(20);
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300 - 42 * i, y, 0));
        }
        // The repeated move to −120 after a 300 ms pause means the last sample before lifting has
        // no motion, so the lift should not start a fling.
        idle(300);
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, -120, y, 0));
        idle(300);
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, -120, y, 0));
        idle(500);
        int current = field(editor, "mCurrentTrackIndex");
        // 420 px at 60 px a second is 7 s of timeline, past clip a's 6 s, so the current index
        // becomes 1.
        assertEquals(1, current);
        long position = player(editor).getCurrentPosition();
        // 7 s − 6 s is about 1000 ms into clip b. The window of 100–1100 ms leaves room on either
        // side.
        assertTrue("position " + position, position > 100 && position < 1100);
        // The label shows timeline time, which is clip a's 6000 ms plus the position in b, in
        // tenths. For example, a position of 1000 gives 7000 and "0:07.0". A single seconds digit
        // is enough because the sum stays between 6 and 7 s.
        assertEquals(String.format(java.util.Locale.US, "0:0%d.%d", (6000 + position) / 1000, (6000 + position) % 1000 / 100), time(editor));

        click(editor, R.id.btn_play_pause);
        assertTrue(player(editor).getPlayWhenReady());
        assertEquals(R.drawable.btn_pause_editor, icon(editor));

        // Going to the first clip must stop playback as well as seek. The next assertions check
        // both.
        click(editor, R.id.btn_goto_first);
        assertFalse(player(editor).getPlayWhenReady());
        assertEquals(R.drawable.btn_play_editor, icon(editor));
        int after = field(editor, "mCurrentTrackIndex");
        assertEquals(0, after);
        assertEquals(0, player(editor).getCurrentPosition());
        assertEquals(start, time(editor));
    }

    @Test
    public void firstRunGuideStepsThroughAndHides() {
        // Sets the flag before the editor starts, so the editor shows the guide.
        Preferences.setEditGuideFirst(RuntimeEnvironment.getApplication(), true);
        EditorActivity editor = start(pickerIntent(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true)), true).get();
        View guide = editor.findViewById(R.id.layout_editor_guide_view);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The preference is cleared as soon as the guide shows, while the guide is still visible.
        assertFalse(Preferences.isEditGuideFirst(RuntimeEnvironment.getApplication()));

        click(guide);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.view_guide_step2).getVisibility());
        // back steps too, and does not leave the editor
        editor.onBackPressed();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.view_guide_step4).getVisibility());
        assertFalse(editor.isFinishing());
        click(guide);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.view_guide_step5).getVisibility());
        click(guide);
        // The assertion uses not-equal because a hidden guide may be either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, guide.getVisibility());

        // the next editor opens without it
        EditorActivity next = start(pickerIntent(video("c.mp4", 6000, 1280, 720, 0, true)), true).get();
        // The flag was cleared at the first showing, so this editor keeps the guide hidden.
        assertNotEquals(View.VISIBLE, next.findViewById(R.id.layout_editor_guide_view).getVisibility());
    }
}
