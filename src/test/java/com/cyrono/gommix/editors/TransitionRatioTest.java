/*
 * Robolectric tests for the transition panel and the aspect-ratio panel of the editor. Each test
 * opens a panel, picks an entry in a RecyclerView, confirms or cancels, and then checks the clips'
 * TrackItem values, the saved draft, the thumbnail mark and undo/redo. Transitions go through two
 * levels of saving: the picker's save, then the panel's save. The panel's cancel puts back the
 * values it had when opened. The mark helper reads the transition icon on a thumbnail after
 * letting the view update.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Transitions between clips, and the aspect ratio and fit of the whole video. */
@RunWith(RobolectricTestRunner.class)
public class TransitionRatioTest {

    @Test
    public void transitionSetsBothNeighboursAndShortClipsAreRefused() {
        // The third clip is only 800 ms long, which the test expects to be too short for a fade.
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true),
                video("short.mp4", 800, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_transition);
        // The picker is a private member of the panel, so the test reads it by its field name.
        View picker = field(panel, "mFunctionTransitionSelectedLayout");
        RecyclerView slots = panel.findViewById(R.id.recyclerView_transition);

        // the transition mark on a clip's thumbnail opens the panel
        click(thumb(editor, 1).findViewById(R.id.view_transition_first));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // slots sit at even positions: 0 before a, 2 between a and b, 4 between b and the short clip
        click(item(slots, 4));
        assertEquals(View.VISIBLE, picker.getVisibility());
        click(picker.findViewById(R.id.btn_transition_fade));
        // The refusal shows a toast and leaves b's end transition at 0.
        assertEquals(editor.getString(R.string.error_transition_short), lastToast());
        assertEquals(0, clips(editor).get(1).getTransitionLast());
        click(picker.findViewById(R.id.btn_save));

        // Slot 2 lies between a and b, both long enough, so this fade is accepted.
        click(item(slots, 2));
        click(picker.findViewById(R.id.btn_transition_fade));
        click(picker.findViewById(R.id.btn_save));
        // Only the panel's save commits the choice. The idle lets the panel finish closing before
        // its visibility is checked.
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        // One fade writes the same value, 100, to both neighbours: a's end and b's start.
        assertEquals(100, clips(editor).get(0).getTransitionLast());
        assertEquals(100, clips(editor).get(1).getTransitionFirst());
        // The draft written to storage carries the committed value too.
        assertEquals(100, savedDraft(editor).trackItems.get(1).getTransitionFirst());
        // The mark on b's thumbnail switches to the "on" icon once b has a start transition.
        assertEquals(R.drawable.btn_media_on, mark(thumb(editor, 1)));

        // Undo clears both sides and the mark, and redo restores them.
        click(editor, R.id.btn_undo);
        assertEquals(0, clips(editor).get(0).getTransitionLast());
        assertEquals(0, clips(editor).get(1).getTransitionFirst());
        assertEquals(R.drawable.btn_media, mark(thumb(editor, 1)));
        click(editor, R.id.btn_redo);
        assertEquals(100, clips(editor).get(1).getTransitionFirst());

        // a cancelled panel puts the transitions back
        click(editor, R.id.btn_transition);
        click(item(slots, 2));
        click(picker.findViewById(R.id.btn_transition_zoom));
        click(picker.findViewById(R.id.btn_save));
        click(panel.findViewById(R.id.btn_cancel));
        assertEquals(100, clips(editor).get(0).getTransitionLast());
    }

    @Test
    public void reopenedPickerShowsTheStoredSlideVariant() {
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_transition);
        View picker = field(panel, "mFunctionTransitionSelectedLayout");
        RecyclerView slots = panel.findViewById(R.id.recyclerView_transition);
        click(editor, R.id.btn_transition);
        click(item(slots, 2));
        // each tap on slide moves to its next variant: 300, 400, 500
        for (int i = 0; i < 3; i++) {
            click(picker.findViewById(R.id.btn_transition_slide));
        }
        click(picker.findViewById(R.id.btn_save));
        assertEquals(500, clips(editor).get(0).getTransitionLast());

        // Reopening the same slot must show the icon for the stored variant, not the first one.
        click(item(slots, 2));
        ImageView slide = picker.findViewById(R.id.img_transition_slide);
        // The value 500 maps back to the third slide icon.
        assertEquals(R.drawable.ico_slide3, shadowOf(slide.getDrawable()).getCreatedFromResId());
    }

    private static int mark(View thumb) {
        // The idle lets the thumbnail rebind before its drawable is read.
        idle(100);
        return shadowOf(((ImageView) thumb.findViewById(R.id.view_transition_first)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aspectRatioAndFitApplyToEveryClip() {
        // Clip b is portrait, 720x1280, so one ratio has to be applied across both orientations.
        EditorActivity editor = open(video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 5000, 720, 1280, 0, true));
        View panel = editor.findViewById(R.id.layout_function_aspect_ratio);
        click(editor, R.id.btn_aspect_ratio);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView ratios = panel.findViewById(R.id.recyclerView_aspect_ratio);
        // The test expects list position 5 to be the 1:1 ratio.
        click(item(ratios, 5));
        // The expand/reduce toggle changes every clip's scale type from 0 to 1.
        click(editor, R.id.btn_ratio_expand_reduce);
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        for (TrackItem clip : clips(editor)) {
            assertEquals(com.cyrono.gommix.common.Config.ASPECT_RATIO_1_1, clip.getAspectRatio());
            assertEquals(1, clip.getScaleType());
        }
        assertEquals(com.cyrono.gommix.common.Config.ASPECT_RATIO_1_1, savedDraft(editor).trackItems.get(1).getAspectRatio());
        // the preview frame is square now
        View frame = field(editor, "mMovieWrapperView");
        // The frame is measured with AT_MOST 1000 both ways. With the 1:1 ratio its width and
        // height come out equal.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(frame.getMeasuredWidth(), frame.getMeasuredHeight());

        // Undo resets both the ratio and the scale type to 0.
        click(editor, R.id.btn_undo);
        assertEquals(0, clips(editor).get(1).getAspectRatio());
        assertEquals(0, clips(editor).get(1).getScaleType());
        click(editor, R.id.btn_redo);
        assertEquals(com.cyrono.gommix.common.Config.ASPECT_RATIO_1_1, clips(editor).get(1).getAspectRatio());

        // Picking position 1 and then cancelling must leave 1:1 on every clip.
        click(editor, R.id.btn_aspect_ratio);
        click(item(ratios, 1));
        click(panel.findViewById(R.id.btn_cancel));
        assertEquals(com.cyrono.gommix.common.Config.ASPECT_RATIO_1_1, clips(editor).get(0).getAspectRatio());
    }
}
