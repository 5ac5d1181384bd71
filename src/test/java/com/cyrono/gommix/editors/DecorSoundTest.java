package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.DecorSupport.*;
import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.CheapSoundFile;
import com.cyrono.gommix.editors.timeline.sound.SoundChipView;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The sound job: device music added at the current time, then edited, copied and deleted. */
@RunWith(RobolectricTestRunner.class)
public class DecorSoundTest {

    /** Opens the sound list with the given button, picks the first song and adds it. */
    static void addSong(EditorActivity editor, View button) throws Exception {
        click(button);
        RecyclerView list = waitForList(editor);
        click(list.getChildAt(0));
        View sheet = editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST").getView();
        // the song plays in the mini player before it is added
        View player = sheet.findViewById(R.id.lin_bottom_bar);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Rain", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_add).getVisibility());
        click(sheet.findViewById(R.id.btn_add));
        idle(500);
    }

    static List<SoundChipView> chips(EditorActivity editor) {
        return find(editor.findViewById(R.id.layout_sound_track), SoundChipView.class);
    }

    @Test
    public void deselectingASongStillPreparingClosesItsPlayer() throws Exception {
        String path = music("Rain", "Band", 6000);
        // the song takes 5 s to prepare, and the player refuses calls its state does not allow
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 5000));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        click(editor.findViewById(R.id.btn_add_sound));
        RecyclerView list = waitForList(editor);
        click(list.getChildAt(0));
        // the same song again deselects it
        click(list.getChildAt(0));
        View sheet = editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST").getView();
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void addSoundFromDeviceMusicThenUndoRedo() throws Exception {
        music("Rain", "Band", 6000);
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        drag(editor, 2000);
        addSong(editor, editor.findViewById(R.id.btn_add_sound));

        List<SoundItem> sounds = tracks(editor).getSoundItems();
        assertEquals(1, sounds.size());
        assertEquals("Rain - Band", sounds.get(0).title);
        assertEquals(0, sounds.get(0).getTrackIndex());
        int at = sounds.get(0).getPlayOffset();
        assertEquals(2000, at, 100);
        assertEquals(at + 6000, sounds.get(0).getPlayEndOffset());
        assertEquals(1, chips(editor).size());
        assertEquals(1, draft(editor).soundItems.size());

        // the same time again: the first row is taken, the sound goes to the next one
        addSong(editor, editor.findViewById(R.id.btn_add_sound));
        assertEquals(1, tracks(editor).getSoundItems().get(1).getTrackIndex());
        // after the first sound's end (about 8 s) the first row is free again
        drag(editor, 7000);
        addSong(editor, editor.findViewById(R.id.btn_add_sound));
        SoundItem third = tracks(editor).getSoundItems().get(1);   // listed row by row
        assertEquals(0, third.getTrackIndex());
        assertEquals(at + 7000, third.getPlayOffset(), 100);

        click(editor, R.id.btn_undo);
        assertEquals(2, tracks(editor).getSoundItems().size());
        click(editor, R.id.btn_redo);
        assertEquals(3, tracks(editor).getSoundItems().size());
        assertEquals(3, chips(editor).size());
        assertEquals(3, draft(editor).soundItems.size());
    }

    @Test
    public void editCopyDeleteSound() throws Exception {
        music("Rain", "Band", 6000);
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        addSong(editor, editor.findViewById(R.id.btn_add_sound));
        SoundItem sound = tracks(editor).getSoundItems().get(0);

        // edit: mute, save
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_edit_audio_submenu));
        View panel = editor.findViewById(R.id.layout_function_soundtrack);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // its waveform comes from the song file
        Object waveform = null;
        for (int i = 0; i < 50 && waveform == null; i++) {
            Thread.sleep(20);
            idle(20);
            waveform = field(panel.findViewById(R.id.trim_function_sound_waveform), "mSoundFile");
        }
        assertTrue(((CheapSoundFile) waveform).getNumFrames() > 0);
        click(panel.findViewById(R.id.img_function_sound_track_volume));
        click(panel.findViewById(R.id.btn_save));
        assertEquals(0f, tracks(editor).getSoundItems().get(0).volume, 0f);
        assertEquals(0f, draft(editor).soundItems.get(0).volume, 0f);
        click(editor, R.id.btn_undo);
        assertEquals(1f, tracks(editor).getSoundItems().get(0).volume, 0f);
        click(editor, R.id.btn_redo);
        assertEquals(0f, tracks(editor).getSoundItems().get(0).volume, 0f);

        // copy: right after the original, in the same row
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_copy_audio_submenu));
        List<SoundItem> sounds = tracks(editor).getSoundItems();
        assertEquals(2, sounds.size());
        assertEquals(6000, sounds.get(1).getPlayOffset());
        assertEquals(0, sounds.get(1).getTrackIndex());

        // delete the copy
        click(decoMenu(editor, R.id.btn_delete_submenu));
        assertEquals(1, tracks(editor).getSoundItems().size());
        click(editor, R.id.btn_undo);
        assertEquals(2, tracks(editor).getSoundItems().size());
        click(editor, R.id.btn_redo);
        assertEquals(1, tracks(editor).getSoundItems().size());
    }

    @Test
    public void addFromSubmenuWithoutFreeRowIsRefused() throws Exception {
        music("Rain", "Band", 6000);
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        for (int i = 0; i < 3; i++) {
            addSong(editor, editor.findViewById(R.id.btn_add_sound));
        }
        assertEquals(3, tracks(editor).getSoundItems().size());
        // all three rows are taken at 0: the main button refuses
        click(editor, R.id.btn_add_sound);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST"));
        ShadowToast.reset();

        // and so does the sound's own menu (it opened the list, and adding then crashed)
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_add_audio_submenu));
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SOUND_LIST"));
        assertEquals(editor.getString(R.string.error_add_audio_current_position), toast());
        assertEquals(3, tracks(editor).getSoundItems().size());
    }
}
