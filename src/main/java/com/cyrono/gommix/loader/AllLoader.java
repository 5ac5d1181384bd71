package com.cyrono.gommix.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * Every image and video row of the external MediaStore Files table, newest first. The columns are
 * the ones FileLoaderCallbacks.onAllResult / onAllFirstResult read; those methods also drop rows
 * by extension, size and duration.
 */
public class AllLoader extends CursorLoader {

    private static final String[] ALL_PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Images.Media.ORIENTATION
    };

    private static final String SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";

    private static final String[] SELECTION_ARGS = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    public AllLoader(Context context) {
        super(context);
        setUri(MediaStore.Files.getContentUri("external"));
        setProjection(ALL_PROJECTION);
        setSelection(SELECTION);
        setSelectionArgs(SELECTION_ARGS);
        // Newest first: TYPE_ALL_FIRST keeps only the first accepted row as the latest media.
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
