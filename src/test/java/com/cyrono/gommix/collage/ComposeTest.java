/*
 * Drives a 2-cut collage from the editor's Done button to the finished file. editAndPressDone
 * opens the editor with two cells, adds a text and presses Done. It captures both the service
 * request and the display-screen intent, storing the latter inside the former as an extra.
 * runServiceUntilPlayer then opens that display screen and runs EncodingService on the same
 * request. It pumps the looper and feeds host metadata until the display starts the player, then
 * returns the output path. Native graphics mode lets the JPEG test decode real pixels and compare
 * colours at each track's encoding rectangle.
 */
package com.cyrono.gommix.collage;

import static com.cyrono.gommix.collage.CollageHost.layout;
import static com.cyrono.gommix.collage.CollageHost.nextTap;
import static com.cyrono.gommix.collage.CollageHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.loader.entity.BaseFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The compose job: Done in the collage editor, the export service, the display screen, and the
 * player that it opens on the result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComposeTest {

    @Test
    public void allImageCollageIsDrawnIntoAJpeg() throws Exception {
        Application app = CollageHost.deviceWithCamera();
        // Both cells carry a still image path, which is the case this test expects to come out as
        // a JPEG rather than an MP4.
        Intent encode = editAndPressDone(Arrays.asList(
                CollageHost.clipFile("red.mp4", image("red.jpeg", Color.RED)),
                CollageHost.clipFile("blue.mp4", image("blue.jpeg", Color.BLUE))));

        // The tracks are read from the request before the service runs; their encoding rectangles
        // tell centre where each cell lands in the output.
        ArrayList<TrackItem> tracks = encode.getParcelableArrayListExtra("DATA_TRACK");
        String out = runServiceUntilPlayer(app, encode);
        assertTrue(out, out.startsWith(com.cyrono.gommix.common.Config.SAVE_IMG_DIR) && out.endsWith(".jpg"));

        // 720 x 1080 on the default yellow background, each cell's image in its place.
        Bitmap jpeg;
        try (FileInputStream in = new FileInputStream(out)) {
            jpeg = BitmapFactory.decodeStream(in);
        }
        assertEquals(720, jpeg.getWidth());
        assertEquals(1080, jpeg.getHeight());
        // The corner pixel is expected to show the background, not a cell.
        assertColor(0xFEE498, jpeg.getPixel(3, 3));
        // The centre of each track's rectangle must match its source image's colour within the
        // tolerance of assertColor, which absorbs JPEG compression shifts.
        assertColor(0xFF0000, centre(jpeg, tracks.get(0)));
        assertColor(0x0000FF, centre(jpeg, tracks.get(1)));
    }

    @Test
    public void collageWithVideoIsEncodedIntoAnMp4() throws Exception {
        Application app = CollageHost.deviceWithCamera();
        // One cell with an image and one with a null image path, so the export has to go through
        // the encoder and produce an MP4.
        Intent encode = editAndPressDone(Arrays.asList(
                CollageHost.clipFile("still.mp4", image("still.jpeg", Color.RED)),
                CollageHost.clipFile("video.mp4", null)));

        String out = runServiceUntilPlayer(app, encode);
        assertTrue(out, out.startsWith(com.cyrono.gommix.common.Config.SAVE_DIR) && out.endsWith(".mp4"));
        // A non-empty file is the only check on the MP4's content.
        assertTrue(new File(out).length() > 0);
    }

    /** Opens the editor as the camera screen does, adds a text and presses Done. */
    private static Intent editAndPressDone(java.util.List<BaseFile> cells) {
        // The home screen, passed on the way to the collage, makes the app's output folders.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The same extras the camera screen sends: per-cell content types, the cell files and the
        // layout type.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageEditorActivity.class)
                .putIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE", new ArrayList<>(Arrays.asList(0, 0)))
                .putParcelableArrayListExtra("EXTRA_DATA", new ArrayList<>(cells))
                .putExtra("EXTRA_COLLAGE_TYPE", CollageViewManager.COLLAGE_TYPE_2CUT_1);
        // The layout pass gives the cells a size and the 300 ms idle lets delayed work bind the
        // players before any tap.
        CollageEditorActivity editor = Robolectric.buildActivity(CollageEditorActivity.class, intent).setup().get();
        layout(editor);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        // Every click is preceded by nextTap so it passes the double-tap guard.
        nextTap();
        editor.findViewById(R.id.btn_add_text).performClick();
        ((EditText) editor.findViewById(R.id.edit_add_text)).setText("Hello");
        nextTap();
        // Save is looked up inside the text panel, because other panels have buttons with the same
        // id.
        editor.findViewById(R.id.layout_function_addtext).findViewById(R.id.btn_save).performClick();
        // A second layout pass gives the new text sticker a size before Done draws it.
        layout(editor);

        nextTap();
        editor.findViewById(R.id.btn_done).performClick();
        Intent[] service = new Intent[1];
        // The service start may be posted, so waitFor pumps the looper until it appears.
        assertTrue(waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(EncodingService.class.getName(), service[0].getComponent().getClassName());
        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null));
        Intent display = started[0];
        assertEquals(CollageEncodingDisplayActivity.class.getName(), display.getComponent().getClassName());

        // Text and stickers go as one picture over the whole collage.
        ArrayList<StickerItem> stickers = service[0].getParcelableArrayListExtra("DATA_STICKER");
        assertEquals(1, stickers.size());
        assertTrue(new File(stickers.get(0).getPath()).isFile());
        // The display intent travels inside the service request so that runServiceUntilPlayer
        // opens the same screen the editor started.
        return service[0].putExtra("display", display);
    }

    /** Runs the service on the editor's request with the display screen open; returns the result shown. */
    private static String runServiceUntilPlayer(Application app, Intent encode) {
        Intent displayIntent = encode.getParcelableExtra("display");
        CollageEncodingDisplayActivity display = Robolectric.buildActivity(CollageEncodingDisplayActivity.class, displayIntent).setup().get();
        TextView progress = display.findViewById(R.id.txt_progress);

        // Resets the metadata window, so the first poll covers names from one second before now.
        sMetadataUntil = 0;
        Robolectric.buildService(EncodingService.class, encode).create().startCommand(0, 1);
        Intent[] player = new Intent[1];
        assertTrue(waitFor(() -> {
            // Metadata is refreshed on every poll because the output name depends on when the
            // service finishes.
            exportMetadata();
            return (player[0] = shadowOf(display).getNextStartedActivity()) != null;
        }));
        assertEquals(CollagePlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // The display screen finishes itself once it has started the player.
        assertTrue(display.isFinishing());
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("%"));
        String out = player[0].getStringExtra("EXTRA_DATA");
        assertTrue(new File(out).isFile());
        return out;
    }

    /**
     * End, in wall-clock millis, of the range already given metadata; it is static, so it must be
     * reset before each run.
     */
    private static long sMetadataUntil;

    /**
     * The service names the export after the wall clock when it finishes, and reads its length
     * back: give each name it can take in the next second a 5 s length (host metadata).
     */
    private static void exportMetadata() {
        // The pattern has millisecond precision, so every millisecond is a distinct name and the
        // loop steps one millisecond at a time.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Example: first poll at N with until 0 covers N-1000 to N+999; a poll at N+60 starts at
        // max(N+1000, N-940) = N+1000, so no name is added twice.
        for (long t = Math.max(sMetadataUntil, now - 1000); t < now + 1000; t++) {
            ShadowMediaMetadataRetriever.addMetadata(com.cyrono.gommix.common.Config.SAVE_DIR + "/" + format.format(new Date(t)) + ".mp4",
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        sMetadataUntil = now + 1000;
    }

    /**
     * Writes a solid-colour 720 x 1280 JPEG at quality 100 into the collage folder and returns its
     * path, used as a cell's image path.
     */
    private static String image(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Integer halves pick the middle pixel; for x 0 and width 360 it reads column 180.
     */
    private static int centre(Bitmap bitmap, TrackItem track) {
        return bitmap.getPixel(track.getPipEncodingX() + track.getPipEncodingWidth() / 2,
                track.getPipEncodingY() + track.getPipEncodingHeight() / 2);
    }

    /**
     * Each channel must be within 11 of the expected value: expected FF0000 passes with red 250
     * (difference 5) but fails with red 240 (difference 15). The message masks off alpha.
     */
    private static void assertColor(int rgb, int pixel) {
        String message = String.format("expected %06X, was %06X", rgb, pixel & 0xFFFFFF);
        assertTrue(message, Math.abs(Color.red(pixel) - ((rgb >> 16) & 0xFF)) < 12);
        assertTrue(message, Math.abs(Color.green(pixel) - ((rgb >> 8) & 0xFF)) < 12);
        assertTrue(message, Math.abs(Color.blue(pixel) - (rgb & 0xFF)) < 12);
    }
}
