/*
 * Configures a CursorLoader once in its constructor; running the query off the main thread,
 * delivering the cursor and reloading when the MediaStore changes all come from CursorLoader
 * itself.
 */
package com.cyrono.gommix.loader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * JPEG and PNG rows of the external MediaStore Images table, newest first, with the columns
 * FileLoaderCallbacks.onImageResult reads.
 */
public class ImageLoader extends CursorLoader {

    /**
     * ORIENTATION is the image-only column here, where VideoLoader asks for DURATION instead.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.MediaColumns.TITLE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * The two placeholders are filled in order from SELECTION_ARGS; any other image MIME type,
     * such as GIF or WebP, is not returned.
     */
    private static final String SELECTION = MediaStore.MediaColumns.MIME_TYPE + "=? OR "
            + MediaStore.MediaColumns.MIME_TYPE + "=?";

    private static final String[] SELECTION_ARGS = {"image/jpeg", "image/png"};

    public ImageLoader(Context context) {
        super(context);
        setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        setProjection(IMAGE_PROJECTION);
        setSelection(SELECTION);
        setSelectionArgs(SELECTION_ARGS);
        // DATE_ADDED holds seconds since the epoch; DESC puts the latest picture first in the
        // cursor.
        setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
