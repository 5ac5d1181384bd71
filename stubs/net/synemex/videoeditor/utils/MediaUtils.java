/*
 * Stand-in for net.synemex.videoeditor.utils.MediaUtils, part of the in-house video engine whose
 * source is not in the tree and that no registry serves. It does its real work: reads the file's
 * tracks with MediaExtractor and returns the format of the first one whose MIME type starts with
 * the given prefix ("video", "video/avc"). Callers use the result without a null check, so a file
 * without such a track throws IOException.
 */
package net.synemex.videoeditor.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaUtils {

    public static MediaFormat getMediaFormat(String path, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    return format;
                }
            }
        } finally {
            extractor.release();
        }
        throw new IOException("No " + mimePrefix + " track in " + path);
    }
}
