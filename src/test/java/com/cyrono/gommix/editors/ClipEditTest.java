package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clip jobs of the editor's main bar: trim/split, speed, volume, filter, rotate, flip. */
@RunWith(RobolectricTestRunner.class)
public class ClipEditTest {

    @Test
    public void splitDividesTheClipAndShortClipsAreRefused() {
        EditorActivity editor = open(video("short.mp4", 800, 1280, 720, 0, true),
                video("a.mp4", 6000, 1280, 720, 0, true), video("b.mp4", 4000, 1280, 720, 0, true));
        View panel = editor.findViewById(R.id.layout_function_videotrack);

        click(editor, R.id.btn_cutter);
        assertEquals(editor.getString(R.string.error_video_cutter_minimum), lastToast());
        assertNotEquals(View.VISIBLE, panel.getVisibility());

        click(thumb(editor, 1));
        click(editor, R.id.btn_cutter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(panel.findViewById(R.id.btn_function_video_division));
        click(panel.findViewById(R.id.btn_save));
        idle(600);

        assertEquals(4, clips(editor).size());
        System.out.println("CLIPS " + describe(editor));
    }

    static String describe(EditorActivity editor) {
        StringBuilder sb = new StringBuilder();
        for (TrackItem t : clips(editor)) {
            sb.append(t.path.substring(t.path.lastIndexOf('/') + 1)).append(' ').append(t.getStartOffset()).append('-').append(t.getEndOffset())
                    .append(" play ").append(t.getPlayStartTime()).append('-').append(t.getPlayEndTime()).append(" sp ").append(t.speed).append("; ");
        }
        sb.append(" player=").append(player(editor).getMediaItemCount());
        sb.append(" draft=").append(savedDraft(editor).trackItems == null ? "none" : savedDraft(editor).trackItems.size());
        return sb.toString();
    }
}
