/*
 * Supplies the device state every picker test starts from and the helpers the tests act through.
 * setUpDevice must run first. It grants the permissions, empties the static row list, registers
 * MediaStoreRows under the "media" authority and adds an encoder. video, brokenVideo and image
 * then write a real file and append its row, and open starts the picker and waits for the
 * all-files page. waitUntil and idle advance Robolectric's paused main looper, and grid, cell, tap
 * and text reach the views by pager page and adapter position.
 */
package com.cyrono.gommix.externalstorage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Host side of the picker tests: media files on the emulated storage, their MediaStore rows (a
 * provider for the "media" authority answering from rows the test adds) and their metadata.
 */
public final class PickerTestSupport {

    /** The device's MediaStore: rows added by the test, newest first. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Static and shared by the row writers and the provider, so it outlives a single test and
         * setUpDevice clears it. Adds and reads hold its lock.
         */
        static final List<Map<String, Object>> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every URI and ignores the selection, its arguments and the sort order. It
            // returns all rows in insertion order with the requested columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (ROWS) {
                for (Map<String, Object> row : ROWS) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // A column that a row lacks comes back as null, for example DURATION for
                        // images.
                        values[i] = row.get(projection[i]);
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        /**
         * Only query answers; getType, insert, delete and update do nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Public folders on the emulated external storage. Their last path part becomes the row's
     * bucket name, for example Camera or Download.
     */
    static final File CAMERA = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
    static final File DOWNLOAD = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private PickerTestSupport() {
    }

    /** Storage permissions granted, an H.264 encoder and an empty MediaStore. */
    static void setUpDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(com.cyrono.gommix.common.Config.REQUIRED_PERMISSIONS);
        // Rows from an earlier test would otherwise still be listed, because the list is static.
        MediaStoreRows.ROWS.clear();
        // Registers the provider under "media", the MediaStore authority, so the picker's queries
        // reach it.
        Robolectric.buildContentProvider(MediaStoreRows.class).create("media");

        addAvcEncoder(app);
    }

    /** An H.264 encoder in the codec list, as the application sees it when it starts. */
    public static void addAvcEncoder(Application app) {
        // An AVC encoder for 1920x1080 at High profile, level 5.1, that takes a Surface as input.
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        format.setInteger(MediaFormat.KEY_WIDTH, 1920);
        format.setInteger(MediaFormat.KEY_HEIGHT, 1080);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The application read the (then empty) codec list when it started: drop the platform's
        // cache and start it again, as on a device with this encoder.
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sRegularCodecInfos", null);
        ReflectionHelpers.setStaticField(MediaCodecList.class, "sAllCodecInfos", null);
        ((GOMMixApplication) app).onCreate();
    }

    private static Map<String, Object> row(File file, int mediaType) {
        Map<String, Object> row = new HashMap<>();
        File dir = file.getParentFile();
        // IDs run 1, 2, 3 in order of addition.
        row.put(MediaStore.Files.FileColumns._ID, (long) (MediaStoreRows.ROWS.size() + 1));
        row.put(MediaStore.MediaColumns.TITLE, file.getName());
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // The bucket ID is the folder path's hash, so files in one folder share a bucket.
        row.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(dir.getAbsolutePath().hashCode()));
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, dir.getName());
        // DATE_ADDED falls by one per row, so the first file a test writes is the newest. This
        // matches the query's insertion order, newest first.
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L - MediaStoreRows.ROWS.size());
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        row.put(MediaStore.MediaColumns.ORIENTATION, 0);
        synchronized (MediaStoreRows.ROWS) {
            MediaStoreRows.ROWS.add(row);
        }
        // The stored map itself is returned, so columns the callers put afterwards show up in
        // later queries.
        return row;
    }

    /** An mp4 file with one video track of the given length and its MediaStore row; added newest first. */
    static String video(File dir, String name, long durationMs) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The duration is narrowed to int for the file, while the row keeps the long.
            out.write(mp4((int) durationMs));
        }
        Map<String, Object> row = row(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        row.put(MediaStore.MediaColumns.DURATION, durationMs);
        // 176x144 is the size of the track written by mp4.
        row.put(MediaStore.MediaColumns.WIDTH, 176);
        row.put(MediaStore.MediaColumns.HEIGHT, 144);
        return file.getAbsolutePath();
    }

    /**
     * The smallest ISO media file a player can prepare: one H.263 track of 176x144 with a single
     * 16-byte sample lasting the whole duration (ms timescale).
     */
    private static byte[] mp4(int durationMs) throws IOException {
        byte[] ftyp = box("ftyp", ints(str("isom"), 0x200, str("isom"), str("mp42")));
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, durationMs, 0x10000, 0x01000000, 0, 0,
                0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 0, 0, 0, 0, 0, 0, 2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, durationMs, 0, 0, 0, 0,
                0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 176 << 16, 144 << 16));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, 1000, durationMs, 0x55c40000));
        byte[] hdlr = box("hdlr", concat(ints(0, 0, str("vide"), 0, 0, 0), new byte[1]));
        byte[] d263 = box("d263", concat(ints(str("test")), new byte[]{0, 10, 0}));
        byte[] s263 = box("s263", concat(ints(0, 1, 0, 0, 0, 0, (176 << 16) | 144, 0x480000, 0x480000, 0, 1 << 16),
                new byte[30], ints(0x18ffff), d263));
        byte[] stsd = box("stsd", concat(ints(0, 1), s263));
        byte[] stts = box("stts", ints(0, 1, 1, durationMs));
        byte[] stsc = box("stsc", ints(0, 1, 1, 1, 1));
        byte[] stsz = box("stsz", ints(0, 16, 1));
        // Size of moov computed before stco exists: five 8-byte headers (moov, trak, mdia, minf,
        // stbl), the leaf boxes, and 20 for stco itself (an 8-byte header plus 3 ints).
        int moovSize = 8 + mvhd.length + 8 + tkhd.length + 8 + mdhd.length + hdlr.length + 8 + 8
                + stsd.length + stts.length + stsc.length + stsz.length + 20;
        // The chunk offset points past ftyp, moov and mdat's 8-byte header, at the 16 sample
        // bytes.
        byte[] stco = box("stco", ints(0, 1, ftyp.length + moovSize + 8));
        byte[] stbl = box("stbl", concat(stsd, stts, stsc, stsz, stco));
        // Nesting is moov > (mvhd, trak > (tkhd, mdia > (mdhd, hdlr, minf > stbl))), which matches
        // the header count in moovSize.
        byte[] moov = box("moov", concat(mvhd, box("trak", concat(tkhd, box("mdia", concat(mdhd, hdlr, box("minf", stbl)))))));
        return concat(ftyp, moov, box("mdat", new byte[16]));
    }

    private static int str(String fourCc) {
        // Packs a four-character code big-endian, as box types are stored. fourCc must be exactly
        // 4 bytes, because a shorter one throws and a longer one keeps only its first four.
        return ByteBuffer.wrap(fourCc.getBytes()).getInt();
    }

    private static byte[] ints(int... values) {
        // ByteBuffer's default order is big-endian, which matches the file format.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        // The header holds the total size including itself (8 + body), then the type. For example,
        // mdat with 16 bytes of body becomes 24 bytes.
        return concat(ints(8 + body.length, str(type)), body);
    }

    /** A file named .mp4 that holds no video, with a row as the media scanner would make. */
    static String brokenVideo(File dir, String name) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a video at all, just some text".getBytes());
        }
        Map<String, Object> row = row(file, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // The length and size are made up so the row passes the listing's filters. Only an attempt
        // to read the file shows that it is not a video.
        row.put(MediaStore.MediaColumns.DURATION, 3000L);
        row.put(MediaStore.MediaColumns.WIDTH, 640);
        row.put(MediaStore.MediaColumns.HEIGHT, 360);
        return file.getAbsolutePath();
    }

    /** A 64x48 JPEG (written by the host's Java image encoder) with its MediaStore row. */
    static String image(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // The host JVM's ImageIO writes the bytes, and the row's 64x48 matches the picture.
        ImageIO.write(picture, "jpg", file);
        Map<String, Object> row = row(file, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put(MediaStore.MediaColumns.WIDTH, 64);
        row.put(MediaStore.MediaColumns.HEIGHT, 48);
        return file.getAbsolutePath();
    }

    /**
     * Metadata of the clips the image converter is about to write in dir: their names are the
     * time of the conversion (yyyyMMdd_HHmmssSSS.mp4), so every name of the next 20 s is covered.
     */
    static void convertedClipsIn(String dir, long durationMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        long now = System.currentTimeMillis();
        // One name per millisecond, from 100 ms before now to 20 s after, giving about 20,100
        // paths, each with a duration, width and height.
        for (long t = now - 100; t < now + 20000; t++) {
            String path = new File(dir, format.format(t) + ".mp4").getAbsolutePath();
            // The shadow retriever answers only for registered paths, so a clip written outside
            // this window would report no metadata.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        }
    }

    /** "Make project" on the home screen: the intent it starts. */
    static Intent makeProjectFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the home screen's startup tasks run before the button is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.btn_make_project).performClick();
        // The intent the home screen started is reused to open the picker, so its extras match a
        // real new project.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Starts the picker with the intent and waits until the all-files page has been filled. */
    static ActivityController<ExternalStorageActivity> open(Intent intent) {
        ActivityController<ExternalStorageActivity> controller =
                Robolectric.buildActivity(ExternalStorageActivity.class, intent).setup();
        // Setup alone is not enough, because the media load finishes later, so the all-files page
        // is polled until it has items.
        waitUntil(() -> grid(controller.get(), 2).getAdapter().getItemCount() > 0);
        return controller;
    }

    /**
     * Lets waitUntil take a lambda, which is checked on the test thread between looper runs.
     */
    interface Condition {
        boolean holds();
    }

    /** Lets background threads and the main looper run until the condition holds (at most 5 s). */
    static void waitUntil(Condition condition) {
        // Each round runs 50 ms of looper time, then sleeps 50 ms of real time so that background
        // threads advance. 100 rounds bound the wait at about 5 s of sleeping.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.holds()) {
                // Runs an extra 200 ms so that work posted as a result of the condition also
                // settles before the test checks it.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more so that a late success still passes; otherwise the test fails with
        // "timed out".
        assertTrue("timed out", condition.holds());
    }

    static void idle() {
        // Runs 300 ms of main-looper time. Unlike waitUntil, it does not wait for background
        // threads.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Page 0 videos, 1 images, 2 all files. */
    static Fragment page(ExternalStorageActivity activity, int position) {
        // This is the tag FragmentPagerAdapter gives each page, built from the pager's id and the
        // position. The lookup is null if that page has not been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    static RecyclerView grid(ExternalStorageActivity activity, int position) {
        return page(activity, position).getView().findViewById(R.id.recyclerView);
    }

    static View cell(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Only laid-out positions have holders, so an off-screen cell fails here rather than
        // later.
        assertNotNull("no view at " + position, holder);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        // Fails with ClassCastException if the view with that id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a grid cell and lets the pages redraw. */
    static void tap(RecyclerView list, int position) {
        cell(list, position).performClick();
        idle();
    }

    /** Advances the clock past the screens' 200 ms double-tap guard, then clicks. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the app's custom toast layout, or returns null when no toast has
        // been shown.
        return toast == null ? null : text(toast.getView(), R.id.txt_toast);
    }
}
