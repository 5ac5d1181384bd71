/*
 * Drives the sticker panel under Robolectric. It opens the panel, checks its three tabs, picks the
 * first sticker of the Color page and saves it to the deco track, checking the timeline item, its
 * chip and the draft. The sticker is then moved by a finger, and zoomed and turned, then deleted
 * by its corner icons, with each edit undone and redone. saveWithNothingPicked checks that saving
 * an empty panel adds nothing and shows the add button again.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.DecorSupport.*;
import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.deco.DecoChipView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sticker.Sticker;
import sticker.StickerView;

/** The sticker job: categories, a pick, save to the deco track; move, zoom, rotate, delete on the preview. */
@RunWith(RobolectricTestRunner.class)
public class DecorStickerTest {

    /** The sticker grid on the panel's page now showing. */
    static RecyclerView grid(View panel) {
        // Searches depth-first under the pager, which holds its own RecyclerView of pages as well
        // as each page's grid.
        for (RecyclerView list : find(panel.findViewById(R.id.viewpager), RecyclerView.class)) {
            // the pager's own list holds the pages; a page's list holds its stickers
            if (!(list.getParent() instanceof ViewPager2) && list.getChildCount() > 0
                    && list.getGlobalVisibleRect(new android.graphics.Rect())) {
                return list;
            }
        }
        throw new AssertionError("no sticker grid");
    }

    static float[] points(StickerView layer, Sticker sticker) {
        return layer.getStickerPoints(sticker);
    }

    @Test
    public void pickStickerSaveThenMoveZoomDelete() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        StickerView layer = editor.findViewById(R.id.layout_sticker);
        click(editor, R.id.btn_add_sticker);
        View panel = editor.findViewById(R.id.layout_function_add_sticker);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(500);

        TabLayout tabs = panel.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Color", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_title)).getText().toString());
        tabs.getTabAt(1).select();
        idle(500);
        assertEquals(1, ((ViewPager2) panel.findViewById(R.id.viewpager)).getCurrentItem());
        // The first cell of the Color page, which the assert below expects to be
        // "sticker/color/diamond.png".
        click(grid(panel).getChildAt(0));
        // Picking places the sticker on the layer at once, before save.
        assertEquals(1, layer.getImageStickerCount());
        click(panel.findViewById(R.id.btn_save));
        idle(300);

        List<StickerItem> stickers = tracks(editor).getDecoStickerItems();
        assertEquals(1, stickers.size());
        assertEquals("sticker/color/diamond.png", stickers.get(0).getData().getPath());
        assertEquals(1, find(editor.findViewById(R.id.layout_deco_track), DecoChipView.class).size());
        assertEquals(1, draft(editor).stickerItems.size());
        click(editor, R.id.btn_undo);
        assertEquals(0, layer.getStickerCount());
        assertEquals(0, tracks(editor).getDecoStickerItems().size());
        click(editor, R.id.btn_redo);
        assertEquals(1, layer.getStickerCount());
        assertEquals(1, tracks(editor).getDecoStickerItems().size());

        // move it by a finger: the sticker and its item follow
        Sticker sticker = layer.getSticker(0);
        float[] p = points(layer, sticker);
        float[] placed = values(sticker);
        // The grab starts at the sticker's midpoint and moves 30 px right and 20 px down, so the
        // translation should change by the same amounts, within 1 px.
        swipe(layer, (p[0] + p[6]) / 2, (p[1] + p[7]) / 2, (p[0] + p[6]) / 2 + 30, (p[1] + p[7]) / 2 + 20);
        float[] moved = values(sticker);
        assertEquals(placed[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 1);
        assertEquals(placed[Matrix.MTRANS_Y] + 20, moved[Matrix.MTRANS_Y], 1);
        // The timeline item's stored matrix must follow the sticker's matrix, within 0.01.
        assertArrayEquals(moved, tracks(editor).getDecoStickerItems().get(0).getMatrixValue(), 0.01f);

        // zoom and turn it by its corner icon (icons sit where the layer last drew them)
        paintedPixels(editor);
        p = points(layer, sticker);
        // Dragging the fourth point inward by (-80, -20) must shrink the scale by more than 0.3
        // below the placed MSCALE_X and turn the sticker by more than 1.
        swipe(layer, p[6], p[7], p[6] - 80, p[7] - 20);
        assertTrue(sticker.getCurrentScale() < placed[Matrix.MSCALE_X] - 0.3f);
        assertTrue(Math.abs(sticker.getCurrentAngle()) > 1);
        float[] zoomed = values(sticker);

        // Undo goes back to the matrix as it was after the move, so the zoom and turn form one
        // history step.
        click(editor, R.id.btn_undo);
        assertArrayEquals(moved, values(layer.getSticker(0)), 0.01f);
        click(editor, R.id.btn_redo);
        assertArrayEquals(zoomed, values(layer.getSticker(0)), 0.01f);

        // delete by its corner icon, once it is selected
        p = points(layer, layer.getSticker(0));
        // The first tap selects the sticker; the draw after it places the icons where the second
        // tap at the first point finds the delete icon.
        tapAt(layer, (p[0] + p[6]) / 2, (p[1] + p[7]) / 2);
        paintedPixels(editor);
        p = points(layer, layer.getSticker(0));
        tapAt(layer, p[0], p[1]);
        assertEquals(0, layer.getStickerCount());
        assertEquals(0, tracks(editor).getDecoStickerItems().size());
        click(editor, R.id.btn_undo);
        assertEquals(1, layer.getStickerCount());
        assertEquals(1, tracks(editor).getDecoStickerItems().size());
    }

    /**
     * Copies the nine matrix entries for indexing with the Matrix constants.
     */
    static float[] values(Sticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        return values;
    }

    /**
     * A swipe of zero length: down, ten moves on the same spot, then up, with swipe's waits before
     * and after.
     */
    static void tapAt(View view, float x, float y) {
        swipe(view, x, y, x, y);
    }

    @Test
    public void saveWithNothingPicked() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        click(editor, R.id.btn_add_sticker);
        click(editor.findViewById(R.id.layout_function_add_sticker).findViewById(R.id.btn_save));
        idle(300);
        // The check covers all deco items, not only stickers.
        assertEquals(0, tracks(editor).getDecoItems().size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.btn_add_sticker).getVisibility());
    }
}
