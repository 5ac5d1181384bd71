/*
 * Drives the picker's long-press preview and its per-image duration dialog through their views.
 * Previews are looked up by tag in the all-files page's child fragment manager and are closed by
 * sending a finger-up event to the activity, so a null lookup means the preview has gone. One test
 * makes loading fail through ShadowMediaPlayer, then checks that the error is reported and that
 * the preview still closes.
 */
package com.cyrono.gommix.externalstorage;

import static com.cyrono.gommix.externalstorage.PickerTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Jobs: previewing a file by long press (image and video), and the per-image duration dialog
 * (1 to 10 s; 5 s fixed in collage mode).
 */
@RunWith(RobolectricTestRunner.class)
public class PickerPreviewTest {

    @Before
    public void setUp() {
        setUpDevice();
    }

    /**
     * Returns null when no preview is showing, which the tests use as their check that the preview
     * closed.
     */
    private static DialogFragment preview(ExternalStorageActivity picker) {
        return (DialogFragment) page(picker, 2).getChildFragmentManager().findFragmentByTag("DIALOG_PREVIEW");
    }

    /**
     * The up event goes to the whole activity rather than to the pressed cell. The idle lets the
     * dismissal run.
     */
    private static void lift(ExternalStorageActivity picker) {
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0);
        picker.dispatchTouchEvent(up);
        idle();
    }

    @Test
    public void longPressPreviewsImageAndVideoUntilTheFingerLifts() throws Exception {
        video(CAMERA, "a.mp4", 3000);
        image(CAMERA, "b.jpg");

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        RecyclerView all = grid(picker, 2);

        // Position 1 is the image b, so its preview shows the picture view.
        cell(all, 1).performLongClick();
        idle();
        View view = preview(picker).getView();
        assertEquals("b.jpg", text(view, R.id.txt_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageView).getVisibility());
        lift(picker);
        assertNull(preview(picker));

        // a video is first probed by the player, then shown
        cell(all, 0).performLongClick();
        // The video preview appears only after the probe finishes, so it is awaited rather than
        // checked after one idle.
        waitUntil(() -> preview(picker) != null);
        view = preview(picker).getView();
        assertEquals("a.mp4", text(view, R.id.txt_title));
        assertEquals(View.VISIBLE, view.findViewById(R.id.textureView).getVisibility());
        lift(picker);
        assertNull(preview(picker));
    }

    @Test
    public void aVideoThePreviewPlayerCannotOpenIsReportedAndStillCloses() throws Exception {
        String path = video(CAMERA, "a.mp4", 3000);
        // Any player given this path throws IOException when its source is set.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unsupported"));
        // the player refuses every call that its state does not allow
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        cell(grid(picker, 2), 0).performLongClick();
        waitUntil(() -> preview(picker) != null);
        TextureView texture = preview(picker).getView().findViewById(R.id.textureView);
        // The test calls the surface listener itself with a 100x100 texture. The error toast is
        // expected straight after this callback.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        assertEquals(picker.getString(R.string.error_not_support_format), latestToast());
        lift(picker);
        // Even after the failure, lifting the finger must remove the preview.
        assertNull(preview(picker));
    }

    /**
     * Unlike the preview, the duration dialog lives in the activity's own fragment manager.
     */
    private static DialogFragment durationDialog(ExternalStorageActivity picker) {
        return (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("DIALOG_IMAGE_DURATION");
    }

    @Test
    public void imageDurationIsOneToTenSecondsAndFiveInCollage() throws Exception {
        image(CAMERA, "b.jpg");

        ExternalStorageActivity picker = open(makeProjectFromHome()).get();
        RecyclerView all = grid(picker, 2);
        tap(all, 0);
        View label = cell(all, 0).findViewById(R.id.txt_image_duration);
        // A freshly selected image shows 4 s.
        assertEquals("4s", ((android.widget.TextView) label).getText().toString());
        label.performClick();
        idle();
        View dialog = durationDialog(picker).getView();
        SeekBar seekBar = dialog.findViewById(R.id.seek_speed);
        // Max is 9 and the top value is 10 s, so the shown seconds are progress + 1, and 0..9
        // gives 1..10 s.
        assertEquals(9, seekBar.getMax());
        seekBar.setProgress(9);
        assertEquals("10s", text(dialog, R.id.txt_speed));
        dialog.findViewById(R.id.btn_save).performClick();
        idle();
        // Saving writes the chosen length back to the cell's label.
        assertEquals("10s", text(cell(all, 0), R.id.txt_image_duration));

        // collage: every image lasts 5 s and the dialog goes no further
        Intent collage = new Intent(RuntimeEnvironment.getApplication(), ExternalStorageActivity.class);
        collage.putExtra("MAXIMUM_ITEM_COUNT", 4);
        collage.putExtra("SELECTED_ITEM_COUNT", 0);
        collage.putExtra("COLLAGE_CONTENT", true);
        ExternalStorageActivity collagePicker = open(collage).get();
        RecyclerView cells = grid(collagePicker, 2);
        tap(cells, 0);
        assertEquals("5s", text(cell(cells, 0), R.id.txt_image_duration));
        cell(cells, 0).findViewById(R.id.txt_image_duration).performClick();
        idle();
        seekBar = durationDialog(collagePicker).getView().findViewById(R.id.seek_speed);
        // In collage mode the bar tops out at 4, which is 5 s by the progress + 1 rule, and it
        // starts at that top.
        assertEquals(4, seekBar.getMax());
        assertEquals(4, seekBar.getProgress());
    }
}
