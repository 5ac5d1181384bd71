package sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.cyrono.gommix.utils.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for StickerView: saving its picture and the hit-test rectangle.
 */
public class StickerUtils {
    private static final String TAG = "StickerUtils";

    private StickerUtils() {
    }

    /**
     * Writes the bitmap to file as PNG. Throws IllegalArgumentException for a missing or recycled
     * bitmap, IllegalStateException when the file cannot be written.
     */
    public static File saveImageToGallery(@NonNull File file, @NonNull Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap cannot be null or recycled");
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot make " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LOG.e(TAG, "saveImageToGallery " + e);
            throw new IllegalStateException(e);
        }
        LOG.i(TAG, "saveImageToGallery " + file.getAbsolutePath());
        return file;
    }

    /**
     * Asks the media scanner to pick the file up, so it shows in the gallery.
     */
    public static void notifySystemGallery(@NonNull Context context, @NonNull File file) {
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("file does not exist: " + file);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Sets r to the smallest rectangle that holds the given x,y pairs.
     */
    public static void trapToRect(@NonNull RectF r, @NonNull float[] points) {
        r.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            float x = Math.round(points[i - 1] * 10) / 10.f;
            float y = Math.round(points[i] * 10) / 10.f;
            r.left = Math.min(x, r.left);
            r.top = Math.min(y, r.top);
            r.right = Math.max(x, r.right);
            r.bottom = Math.max(y, r.bottom);
        }
        r.sort();
    }
}
