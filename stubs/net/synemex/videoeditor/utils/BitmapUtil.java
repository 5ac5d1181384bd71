/*
 * Stand-in for net.synemex.videoeditor.utils.BitmapUtil, part of the in-house video engine whose
 * source is not in the tree and that no registry serves. This one does its real work on the JVM:
 * it decodes the file at the path; null when the path is null or the file does not decode.
 */
package net.synemex.videoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapUtil {

    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        // Read through a stream: decodeFile's own close needs java.io opened to Robolectric's
        // native graphics on JDK 17; the result is the same.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
