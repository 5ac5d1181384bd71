/*
 * Checks selection bookkeeping by reading the numbers shown on the grid cells and the bottom bar's
 * title and strip. Helpers turn a grid into a string of per-cell numbers, with '-' for unselected
 * cells. Another helper plays a raw touch gesture on the strip to drag one item. The recreation
 * test checks that the numbers and the title come back after the activity is rebuilt.
 */
package com.cyrono.gommix.externalstorage;

import static com.cyrono.gommix.externalstorage.PickerTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: selecting in the media picker. A tap numbers the file, the bottom strip shows the
 * selection, reorders it by drag and removes from it, and the title counts videos and images.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerSelectionTest {

    @Before
    public void setUp() {
        setUpDevice();
    }

    private static String number(RecyclerView grid, int position) {
        View cell = cell(grid, position);
        // A cell counts as selected only while its selection overlay is visible; otherwise its
        // index text is not read.
        return cell.findViewById(R.id.view_selected).getVisibility() == View.VISIBLE ? text(cell, R.id.txt_index) : "-";
    }

    /**
     * Uses one character per cell, so the string reads unambiguously only while the numbers stay
     * under 10.
     */
    private static String numbers(RecyclerView grid) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            s.append(number(grid, i));
        }
        return s.toString();
    }

    /**
     * All events of one gesture share the down time taken at ACTION_DOWN, so the view treats them
     * as one gesture.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Long-presses the strip's first cell and drags it right past the next two. */
    private static void dragFirstToThird(RecyclerView strip) {
        View first = cell(strip, 0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(strip, down, MotionEvent.ACTION_DOWN, x, y);
        // The two idles give 600 ms of looper time, so the long press can start the drag before
        // the first move.
        idle();
        idle();
        // Ten moves of 0.3 cell widths each carry the finger 3 widths to the right, past both
        // neighbours, with an idle after each so the strip can swap items step by step.
        for (int step = 1; step <= 10; step++) {
            touch(strip, down, MotionEvent.ACTION_MOVE, x + step * first.getWidth() * 0.3f, y);
            idle();
        }
        touch(strip, down, MotionEvent.ACTION_UP, x + 10 * first.getWidth() * 0.3f, y);
        idle();
        idle();
    }

    @Test
    public void tapsNumberTheStripReordersAndRemoves() throws Exception {
        video(CAMERA, "a.mp4", 3000);
        image(CAMERA, "b.jpg");
        video(CAMERA, "c.mp4", 4000);

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        RecyclerView all = grid(picker, 2);
        View bar = picker.findViewById(R.id.lin_bottom_bar);
        RecyclerView strip = bar.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, bar.getVisibility());

        tap(all, 0);
        tap(all, 1);
        tap(all, 2);
        assertEquals("123", numbers(all));
        // The same selection is numbered on every tab: a and c on the video page, b on the image
        // page.
        assertEquals("13", numbers(grid(picker, 0)));
        assertEquals("2", numbers(grid(picker, 1)));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Video 2, Image 1", text(bar, R.id.txt_selected_files));
        assertEquals(3, strip.getAdapter().getItemCount());

        dragFirstToThird(strip);
        // The strip is now b, c, a, so in grid order a, b, c the numbers read 3, 1, 2.
        assertEquals("312", numbers(all));

        // the strip now holds b, c, a: removing its first cell unselects b
        cell(strip, 0).findViewById(R.id.btn_remove).performClick();
        idle();
        // After b is removed the rest renumber: c becomes 1 and a becomes 2.
        assertEquals("2-1", numbers(all));
        assertEquals("Video 2, Image 0", text(bar, R.id.txt_selected_files));
        assertEquals(2, strip.getAdapter().getItemCount());
    }

    @Test
    public void selectionSurvivesRecreation() throws Exception {
        video(CAMERA, "a.mp4", 3000);
        image(CAMERA, "b.jpg");

        ActivityController<ExternalStorageActivity> controller = open(makeProjectFromHome());
        tap(grid(controller.get(), 2), 1);
        tap(grid(controller.get(), 2), 0);

        // e.g. a rotation: the picker reloads the media and keeps the selection
        controller.recreate();
        ExternalStorageActivity picker = controller.get();
        waitUntil(() -> grid(picker, 2).getAdapter().getItemCount() > 0);
        // The grid order is a, b and b was tapped first, so the numbers read 2 and 1.
        assertEquals("21", numbers(grid(picker, 2)));
        View bar = picker.findViewById(R.id.lin_bottom_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Video 1, Image 1", text(bar, R.id.txt_selected_files));
    }
}
