/*
 * Walks one editor session on a 2-cut collage through each panel in turn, reading state back from
 * the widgets. Cells are checked through the EPlayerView each ActionCollageView holds as its first
 * child, text and stickers through the StickerView, and the background through the collage group's
 * drawable. Order matters: the drag swap comes first, so the later filter and camera checks refer
 * to cells by their swapped content. The camera step pauses the editor and runs CollageActivity on
 * the capture intent. It then feeds the camera's result back and restarts the editor before
 * checking cell 2.
 */
package com.cyrono.gommix.collage;

import static com.cyrono.gommix.collage.CollageHost.layout;
import static com.cyrono.gommix.collage.CollageHost.nextTap;
import static com.cyrono.gommix.collage.CollageHost.tapRow;
import static com.cyrono.gommix.collage.CollageHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.collage.widget.ActionCollageView;
import com.cyrono.gommix.collage.widget.CollageViewGroup;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.daasuu.epf.EPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import sticker.ImageSticker;
import sticker.StickerView;
import sticker.TextSticker;

/** The edit job: the collage editor as the camera screen opens it, for a 2-cut collage. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void swapFilterBackgroundTextStickerAndReplaceACellFromTheCamera() throws Exception {
        CollageHost.deviceWithCamera();
        String dir = com.cyrono.gommix.common.Config.SAVE_4CUT_DIR;
        // The first cell carries an image path and the second none, with content types 0, 0 for
        // both.
        ArrayList<BaseFile> files = new ArrayList<>(Arrays.asList(
                CollageHost.clipFile("photo.mp4", dir + "/photo.jpeg"),
                CollageHost.clipFile("clip.mp4", null)));
        // The collage lasts as long as its shortest cell: 3053 ms.
        ShadowMediaMetadataRetriever.addMetadata(files.get(1).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3053");
        Intent intent = new Intent().putIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE", new ArrayList<>(Arrays.asList(0, 0)))
                .putParcelableArrayListExtra("EXTRA_DATA", files)
                .putExtra("EXTRA_COLLAGE_TYPE", CollageViewManager.COLLAGE_TYPE_2CUT_1);
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), CollageEditorActivity.class);
        // The controller is kept so the editor can be paused, stopped and later restarted around
        // the camera round trip.
        ActivityController<CollageEditorActivity> controller = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup();
        CollageEditorActivity editor = controller.get();
        layout(editor);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // 3053 ms shows as seconds to one decimal: 3.053 s gives "03.0".
        assertEquals("03.0", ((TextView) editor.findViewById(R.id.txt_duration)).getText().toString());

        // One player per cell, in the order of the files.
        ActionCollageView cell1 = editor.findViewById(R.id.view_step1);
        ActionCollageView cell2 = editor.findViewById(R.id.view_step2);
        assertEquals(files.get(0).getPath(), player(cell1).getTrackItem().path);
        assertEquals(files.get(1).getPath(), player(cell2).getTrackItem().path);

        // Long press on cell 1 and drop it on cell 2: the two cells swap.
        layout(editor);
        // Screen coordinates of cell 2; the drop point is its centre.
        int[] to = new int[2];
        cell2.getLocationOnScreen(to);
        long down = SystemClock.uptimeMillis();
        // The press starts at (10, 10) in cell 1's own coordinates.
        cell1.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One second of looper time lets the long-press timeout fire before the move, whose event
        // time of down plus 1100 ms is likewise past it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        float x = to[0] + cell2.getWidth() / 2f, y = to[1] + cell2.getHeight() / 2f;
        // Move and up go to cell 1 with coordinates at cell 2's centre; the asserts below show the
        // drop landing on cell 2.
        cell1.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        cell1.dispatchTouchEvent(MotionEvent.obtain(down, down + 1200, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(files.get(1).getPath(), player(cell1).getTrackItem().path);
        assertEquals(files.get(0).getPath(), player(cell2).getTrackItem().path);

        // Filter on the selected cell only, then on all cells.
        FunctionFilterLayout filters = editor.findViewById(R.id.layout_function_filter);
        nextTap();
        editor.findViewById(R.id.btn_filters).performClick();
        assertEquals(View.VISIBLE, filters.getVisibility());
        // The filter stored on a track equals the tapped row position, 3 here and 5 below, as the
        // asserts show.
        tapRow(filters.findViewById(R.id.recyclerView_filter), 3);
        nextTap();
        // Save changes only the selected cell, which after the drag is cell 1.
        filters.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, filters.getVisibility());
        assertEquals(3, player(cell1).getTrackItem().filter);
        assertEquals(0, player(cell2).getTrackItem().filter);
        nextTap();
        editor.findViewById(R.id.btn_filters).performClick();
        tapRow(filters.findViewById(R.id.recyclerView_filter), 5);
        nextTap();
        // Save all gives every cell the tapped filter, overwriting cell 1's earlier one.
        filters.findViewById(R.id.btn_save_all).performClick();
        assertEquals(5, player(cell1).getTrackItem().filter);
        assertEquals(5, player(cell2).getTrackItem().filter);

        // Background colour: the collage takes it and the matching logo is written out.
        View background = editor.findViewById(R.id.layout_function_background);
        nextTap();
        editor.findViewById(R.id.btn_background).performClick();
        tapRow(background.findViewById(R.id.recyclerView), 3);
        nextTap();
        background.findViewById(R.id.btn_save).performClick();
        // A cell's grandparent is the CollageViewGroup that holds the background.
        CollageViewGroup collage = (CollageViewGroup) cell1.getParent().getParent();
        assertEquals(Color.parseColor("#FE9689"), ((ColorDrawable) collage.getBackground()).getColor());
        // Choosing a colour also writes a logo file under the watermark folder of the collage
        // folder.
        assertTrue(new File(dir + "/watermark/img_mix_logo_04.png").isFile());

        // Text: a text sticker with the typed words.
        View text = editor.findViewById(R.id.layout_function_addtext);
        nextTap();
        editor.findViewById(R.id.btn_add_text).performClick();
        ((EditText) text.findViewById(R.id.edit_add_text)).setText("Hello");
        nextTap();
        text.findViewById(R.id.btn_save).performClick();
        StickerView stickers = editor.findViewById(R.id.layout_sticker);
        assertEquals(1, stickers.getStickerCount());
        assertEquals("Hello", ((TextSticker) stickers.getSticker(0)).getTextItem().getTitle());

        // Sticker: the first one of the first page, kept with Save.
        View stickerLayout = editor.findViewById(R.id.layout_function_add_sticker);
        nextTap();
        editor.findViewById(R.id.btn_add_sticker).performClick();
        // Layout, idle and layout again let the sticker pages create their fragments and bind
        // their first rows.
        layout(editor);
        ShadowLooper.idleMainLooper();
        layout(editor);
        RecyclerView page = null;
        // The first StickerImageFragment with a view is taken as the first page.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StickerImageFragment && fragment.getView() != null) {
                page = (RecyclerView) fragment.getView();
                break;
            }
        }
        tapRow(page, 0);
        nextTap();
        stickerLayout.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, stickerLayout.getVisibility());
        // The image sticker is added after the text sticker, so it sits at index 1.
        assertEquals(2, stickers.getStickerCount());
        assertTrue(stickers.getSticker(1) instanceof ImageSticker);

        // Replace cell 2 from the camera: tap it, then its camera button.
        long tap = SystemClock.uptimeMillis();
        // A 50 ms press is a plain tap that selects cell 2 and shows its menu, unlike the long
        // press above.
        cell2.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell2.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        FrameLayout menus = editor.findViewById(R.id.layout_menus);
        nextTap();
        menus.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Pausing and stopping the editor mirrors a device, where the camera screen covers it.
        controller.pause().stop();
        assertTrue(capture.getBooleanExtra("RECORD_CAPTURE_ONLY", false));
        // The index is zero-based, so 1 is the second cell.
        assertEquals(1, capture.getIntExtra("COLLAGE_INDEX", -1));

        ActivityController<CollageActivity> cameraController = Robolectric.buildActivity(CollageActivity.class, capture).setup();
        CollageActivity camera = cameraController.get();
        nextTap();
        camera.findViewById(R.id.btn_record_progress).performClick();
        // In capture-only mode a single shot finishes the camera screen.
        assertTrue(waitFor(camera::isFinishing));
        assertEquals(CollageActivity.REQUEST_COLLAGE_CAMERA_CODE, shadowOf(camera).getResultCode());
        ArrayList<BaseFile> shot = shadowOf(camera).getResultIntent().getParcelableArrayListExtra("EXTRA_DATA");
        // Host metadata for the shot path, so the editor can read its size and length.
        CollageHost.clip(shot.get(0).getPath(), 720, 1280, 5000);
        // The result is delivered against the original request intent, then the editor is
        // restarted and resumed.
        shadowOf(editor).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        controller.restart().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(shot.get(0).getPath(), player(cell2).getTrackItem().path);
        assertTrue(shot.get(0).getImagePath().endsWith(".jpeg"));
        // Cell 1 still holds the clip it got from the swap.
        assertEquals(files.get(1).getPath(), player(cell1).getTrackItem().path);
    }

    /**
     * Each cell's player is its first child.
     */
    private static EPlayerView player(ActionCollageView cell) {
        return (EPlayerView) cell.getChildAt(0);
    }
}
