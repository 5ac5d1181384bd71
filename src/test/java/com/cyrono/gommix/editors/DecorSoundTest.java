package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DecorSoundTest {

    @Test
    public void addSoundFromDeviceMusic() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        DecorSupport.music("Rain", "Band", 6000);
        EditorActivity editor = open(video("a.mp4", 10000, 1280, 720, 0, true));
        click(editor, R.id.btn_add_sound);
        RecyclerView list = DecorSupport.waitForList(editor);
        assertEquals(1, list.getAdapter().getItemCount());
        click(list.getChildAt(0));
        click(sheet(editor).findViewById(R.id.btn_add));
        idle(500);
        TrackLayouts tracks = field(editor, "mTrackLayouts");
        ArrayList<SoundItem> sounds = tracks.getSoundItems();
        System.out.println("SOUNDS " + sounds);
        System.out.println("DRAFT " + savedDraft(editor).soundItems);
    }

    static View sheet(EditorActivity editor) {
        return editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST").getView();
    }
}
