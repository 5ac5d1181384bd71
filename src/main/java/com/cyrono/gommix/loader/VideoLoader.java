/*
 * Configures a CursorLoader once in its constructor; running the query in the background,
 * delivering the cursor and reloading when the MediaStore changes all come from CursorLoader
 * itself.
 */
package com.cyrono.gommix.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * MP4 rows of the external MediaStore Video table, newest first, with the columns
 * FileLoaderCallbacks.onVideoResult reads.
 */
public class VideoLoader extends CursorLoader {

    /**
     * DURATION, in milliseconds, is the video-only column here, where ImageLoader asks for
     * ORIENTATION instead.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION
    };

    /**
     * Only rows whose MIME type is exactly video/mp4 match; other containers such as WebM or 3GP
     * are not returned.
     */
    private static final String SELECTION = MediaStore.MediaColumns.MIME_TYPE + "=?";

    private static final String[] SELECTION_ARGS = {"video/mp4"};

    public VideoLoader(Context context) {
        super(context);
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        setProjection(VIDEO_PROJECTION);
        setSelection(SELECTION);
        setSelectionArgs(SELECTION_ARGS);
        // DATE_ADDED holds seconds since the epoch; DESC puts the latest video first.
        setSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
    }
}
