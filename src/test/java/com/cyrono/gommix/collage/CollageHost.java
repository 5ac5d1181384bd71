package com.cyrono.gommix.collage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.externalstorage.PickerTestSupport;
import com.cyrono.gommix.loader.entity.VideoFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Host data shared by the collage job tests: permissions, an AVC encoder, media metadata. */
final class CollageHost {

    private CollageHost() {
    }

    /** Camera and media permissions granted, and an H.264 encoder in the codec list. */
    static Application deviceWithCamera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS_COLLAGE);

        PickerTestSupport.addAvcEncoder(app);
        return app;
    }

    /** Metadata the retriever and the extractor report for an H.264 clip at path. */
    static void clip(String path, int width, int height, int durationMs) {
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        track.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        track.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "30");
    }

    /** Lets taps through the screens' 200 ms double-tap guard. */
    static void nextTap() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
    }

    /** Runs the main looper until the condition holds or 20 s of wall time pass. */
    static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** A clip file in the collage folder, as the camera or the picker leaves it, with metadata. */
    static VideoFile clipFile(String name, String imagePath) throws IOException {
        File file = new File(com.cyrono.gommix.common.Config.SAVE_4CUT_DIR, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{0});
        clip(file.getAbsolutePath(), 720, 1280, 5000);
        VideoFile video = new VideoFile();
        video.setPath(file.getAbsolutePath());
        video.setImagePath(imagePath);
        video.setWidth(720);
        video.setHeight(1280);
        return video;
    }

    /** Lays the screen out at 1080 x 1920 so that lists bind their rows and cells have a size. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps a row of a list by its position. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout((Activity) list.getContext());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
