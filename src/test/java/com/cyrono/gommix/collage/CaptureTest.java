package com.cyrono.gommix.collage;

import static com.cyrono.gommix.collage.CollageHost.nextTap;
import static com.cyrono.gommix.collage.CollageHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The capture job: "make collage" on the home screen to the collage editor. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Test
    public void layoutPhotoClipAndAlbumFillTheCellsThenTheEditorOpens() throws Exception {
        CollageHost.deviceWithCamera();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        nextTap();
        main.findViewById(R.id.btn_make_collage).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());

        CollageActivity camera = Robolectric.buildActivity(CollageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        // The layout chooser offers two 2-cut and three 4-cut layouts; take the second 4-cut one.
        shadowOf(camera).clickMenuItem(R.id.menu_collage);
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        chooser.getContentView().findViewById(R.id.btn_collage_4).performClick();
        assertFalse(chooser.isShowing());

        // Photo tab (selected at start): one picture into the collage folder.
        File cutDir = new File(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR);
        nextTap();
        camera.findViewById(R.id.btn_record_progress).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cutDir.listFiles(f -> f.getName().endsWith(".png")).length);

        // 1 s tab: a clip that stops itself at the tab's length.
        RecyclerView tabs = camera.findViewById(R.id.recyclerView);
        CollageHost.tapRow(tabs, 1);
        nextTap();
        camera.findViewById(R.id.btn_record_progress).performClick();
        assertTrue(waitFor(() -> cutDir.listFiles(f -> f.getName().endsWith("cameraRecorder.mp4")).length == 1
                && camera.findViewById(R.id.btn_album).getVisibility() == android.view.View.VISIBLE));

        // The album fills the last two cells from the picker.
        nextTap();
        camera.findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity();
        assertEquals(ExternalStorageActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getIntExtra("MAXIMUM_ITEM_COUNT", 0));
        assertEquals(2, pick.getIntExtra("SELECTED_ITEM_COUNT", 0));
        ArrayList<BaseFile> picked = new ArrayList<>();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            VideoFile file = new VideoFile();
            file.setPath(new File(cutDir.getParentFile(), name).getAbsolutePath());
            picked.add(file);
        }
        shadowOf(camera).receiveResult(pick, 1002, new Intent().putParcelableArrayListExtra("EXTRA_DATA", picked));

        // All four cells full: the picture becomes a clip and the editor opens.
        Intent[] editor = new Intent[1];
        assertTrue(waitFor(() -> (editor[0] = shadowOf(camera).peekNextStartedActivity()) != null));
        assertEquals(CollageEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(CollageViewManager.COLLAGE_TYPE_4CUT_2, editor[0].getIntExtra("EXTRA_COLLAGE_TYPE", -1));
        assertEquals(Arrays.asList(0, 0, 1, 1), editor[0].getIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE"));
        // (The activity empties its file list right after startActivity; on a device the intent
        // is parcelled first, here it keeps the list itself, so the cells are read from the
        // collage folder.) The picture became a clip with a JPEG copy beside it.
        assertEquals(1, cutDir.listFiles(f -> f.getName().endsWith(".jpeg")).length);
        assertEquals(2, cutDir.listFiles(f -> f.getName().endsWith(".mp4")).length);
    }

    @Test
    public void changingTheLayoutDiscardsWhatWasCollected() throws Exception {
        CollageHost.deviceWithCamera();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class);
        CollageActivity camera = Robolectric.buildActivity(CollageActivity.class, start).setup().get();
        File cutDir = new File(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR);
        nextTap();
        camera.findViewById(R.id.btn_record_progress).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, cutDir.listFiles(f -> f.getName().endsWith(".png")).length);

        // A 2-cut layout instead: the picture is gone and the album fills both cells.
        shadowOf(camera).clickMenuItem(R.id.menu_collage);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_collage_1).performClick();
        assertEquals(0, cutDir.listFiles(f -> f.getName().endsWith(".png")).length);
        Intent editor = pickTwoClips(camera);
        assertEquals(CollageViewManager.COLLAGE_TYPE_2CUT_1, editor.getIntExtra("EXTRA_COLLAGE_TYPE", -1));
        assertEquals(Arrays.asList(1, 1), editor.getIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE"));
        // Back from the editor, the next collage starts without the last one's content types.
        assertEquals(Arrays.asList(1, 1), pickTwoClips(camera).getIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE"));
    }

    /** Fills the cells from the album with two clips; returns the editor's start intent. */
    private static Intent pickTwoClips(CollageActivity camera) throws Exception {
        assertTrue(waitFor(() -> {
            nextTap();
            camera.findViewById(R.id.btn_album).performClick();
            return shadowOf(camera).peekNextStartedActivityForResult() != null;
        }));
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        shadowOf(camera).getNextStartedActivity();
        assertEquals(0, pick.getIntExtra("SELECTED_ITEM_COUNT", -1));
        ArrayList<BaseFile> picked = new ArrayList<>(Arrays.asList(
                CollageHost.clipFile("a.mp4", null), CollageHost.clipFile("b.mp4", null)));
        shadowOf(camera).receiveResult(pick, 1002, new Intent().putParcelableArrayListExtra("EXTRA_DATA", picked));

        Intent[] editor = new Intent[1];
        assertTrue(waitFor(() -> (editor[0] = shadowOf(camera).getNextStartedActivity()) != null));
        assertEquals(CollageEditorActivity.class.getName(), editor[0].getComponent().getClassName());
        return editor[0];
    }
}
