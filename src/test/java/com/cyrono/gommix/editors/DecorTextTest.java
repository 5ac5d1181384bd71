/*
 * Robolectric tests that add a text to the editor through its text panel, then edit, copy and
 * delete it. They check the same change in several places at once: the timeline's deco items, the
 * chips on the deco track, the saved draft, the sticker layer and the pixels painted on screen.
 * Undo and redo are checked after each change. Each test opens a fresh editor through open, which
 * clears the shared edit history first; addText is reused as the quick way to get one plain text.
 */
package com.cyrono.gommix.editors;

import static com.cyrono.gommix.editors.DecorSupport.*;
import static com.cyrono.gommix.editors.EditorTestSupport.*;
import static org.junit.Assert.*;

import android.text.Layout;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.deco.DecoChipView;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import sticker.StickerView;

/** The text job: a text with font, colour and alignment, shown only in its time; edit, copy, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorTextTest {

    /**
     * Every chip view under the deco track, in the order find returns them; with a single text,
     * index 0 is its chip.
     */
    static List<DecoChipView> chips(EditorActivity editor) {
        return find(editor.findViewById(R.id.layout_deco_track), DecoChipView.class);
    }

    @Test
    public void addTextShownOnlyInItsTime() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        // The playhead moves to 2 s before the text is added, since the new text starts at the
        // current time. blank is the painted-pixel count with no text, used as the baseline.
        drag(editor, 2000);
        int blank = paintedPixels(editor);

        click(editor, R.id.btn_add_text);
        View panel = editor.findViewById(R.id.layout_function_addtext);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((EditText) panel.findViewById(R.id.edit_add_text)).setText("Hello");
        click(panel.findViewById(R.id.btn_fonts));
        RecyclerView fonts = panel.findViewById(R.id.recyclerView_font);
        // The list is measured and laid out by hand at an exact 300 x 600 px, so that its rows
        // exist as child views before one is clicked.
        fonts.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        fonts.layout(0, 0, 300, 600);
        // Third font row, index 2; the saved item must report font index 2.
        click(fonts.getChildAt(2));
        click(panel.findViewById(R.id.btn_color));
        RecyclerView colors = panel.findViewById(R.id.recyclerView_color);
        colors.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 600, 100);
        // Fourth colour swatch, index 3; its hex is checked below.
        click(colors.getChildAt(3));
        // A single tap on the align button is expected to leave the text centred.
        click(panel.findViewById(R.id.btn_align));
        click(panel.findViewById(R.id.btn_save));
        idle(200);

        List<DecoItem> decos = tracks(editor).getDecoItems();
        assertEquals(1, decos.size());
        TextItem text = (TextItem) decos.get(0);
        assertEquals("Hello", text.getTitle());
        assertEquals(2, text.getFontIndex());
        assertEquals("A8A9B2", text.getColorHex());
        assertEquals(Layout.Alignment.ALIGN_CENTER, text.getAlignment());
        // The offset gets 100 ms of leeway around the 2000 ms playhead. The length has none: a new
        // text always lasts 4000 ms here.
        assertEquals(2000, text.getPlayOffset(), 100);
        assertEquals(4000, text.getPlayDuration());
        assertEquals(1, chips(editor).size());
        assertEquals(1, draft(editor).textItems.size());
        assertTrue(paintedPixels(editor) > blank);

        // The text ends at 2000 + 4000 = 6000 ms and the clock then reads 0:06.8, so the screen
        // must be back to the blank count.
        drag(editor, 5000);   // past its 4 s
        assertEquals("0:06.8", currentTime(editor));
        assertEquals(blank, paintedPixels(editor));

        // The layer is fetched first, so undo and redo can be checked on both the model and the
        // drawn stickers.
        StickerView layer = editor.findViewById(R.id.layout_sticker);
        click(editor, R.id.btn_undo);
        assertEquals(0, tracks(editor).getDecoItems().size());
        assertEquals(0, layer.getTextStickerCount());
        click(editor, R.id.btn_redo);
        assertEquals(1, tracks(editor).getDecoItems().size());
        assertEquals(1, layer.getTextStickerCount());
    }

    /** Adds a text at the current time through the panel. */
    static void addText(EditorActivity editor, String title) {
        // No font, colour or alignment is chosen, so the text keeps the panel's defaults and
        // starts at the current playhead.
        click(editor, R.id.btn_add_text);
        View panel = editor.findViewById(R.id.layout_function_addtext);
        ((EditText) panel.findViewById(R.id.edit_add_text)).setText(title);
        click(panel.findViewById(R.id.btn_save));
        idle(200);
    }

    @Test
    public void editCopyDeleteText() throws Exception {
        EditorActivity editor = open(video("a.mp4", 15000, 1280, 720, 0, true));
        addText(editor, "Hello");
        StickerView layer = editor.findViewById(R.id.layout_sticker);

        // Tapping the chip selects the text, and decoMenu then finds the button in the deco
        // submenu.
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_edit_text_submenu));
        View panel = editor.findViewById(R.id.layout_function_addtext);
        EditText edit = panel.findViewById(R.id.edit_add_text);
        assertEquals("Hello", edit.getText().toString());
        edit.setText("World");
        click(panel.findViewById(R.id.btn_save));
        idle(600);
        assertEquals("World", ((TextItem) tracks(editor).getDecoItems().get(0)).getTitle());
        // The edited title must reach the draft as well as the timeline.
        assertEquals("World", draft(editor).textItems.get(0).getTitle());
        click(editor, R.id.btn_undo);
        assertEquals("Hello", ((TextItem) tracks(editor).getDecoItems().get(0)).getTitle());
        click(editor, R.id.btn_redo);
        assertEquals("World", ((TextItem) tracks(editor).getDecoItems().get(0)).getTitle());

        // copy: after the original, 4 s on
        tap(chips(editor).get(0));
        click(decoMenu(editor, R.id.btn_copy_text_submenu));
        List<DecoItem> decos = tracks(editor).getDecoItems();
        assertEquals(2, decos.size());
        // The original runs from 0 to 4000 ms because addText ran at the start, so the copy begins
        // at 4000 ms.
        assertEquals(4000, decos.get(1).getPlayOffset());
        assertEquals(2, layer.getTextStickerCount());

        // Delete acts on the current selection; it must remove one text from both the timeline and
        // the layer. Undo brings both back, and redo removes it again, from the draft too.
        click(decoMenu(editor, R.id.btn_delete_submenu));
        assertEquals(1, tracks(editor).getDecoItems().size());
        assertEquals(1, layer.getTextStickerCount());
        click(editor, R.id.btn_undo);
        assertEquals(2, tracks(editor).getDecoItems().size());
        assertEquals(2, layer.getTextStickerCount());
        click(editor, R.id.btn_redo);
        assertEquals(1, tracks(editor).getDecoItems().size());
        assertEquals(1, draft(editor).textItems.size());
    }
}
