package com.cyrono.gommix.loader;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.cyrono.gommix.loader.callback.FileLoaderCallbacks;
import com.cyrono.gommix.loader.callback.FilterResultCallback;
import com.cyrono.gommix.loader.entity.BaseFile;

/**
 * Starts the MediaStore loads of the picker. The loader id is the FileLoaderCallbacks type, so
 * callers destroy a load with that id (2 = all media, 3 = newest media only).
 */
public class FileFilter {

    /**
     * Every image and video, grouped by folder; the first directory holds all of them.
     */
    public static void getAllMedias(FragmentActivity activity, FilterResultCallback<BaseFile> callback) {
        startLoader(activity, callback, FileLoaderCallbacks.TYPE_ALL);
    }

    /**
     * Only the newest accepted image or video (for a thumbnail).
     */
    public static void getAllFirstMedias(FragmentActivity activity, FilterResultCallback<BaseFile> callback) {
        startLoader(activity, callback, FileLoaderCallbacks.TYPE_ALL_FIRST);
    }

    public static void destroyLoader(FragmentActivity activity, int id) {
        LoaderManager.getInstance(activity).destroyLoader(id);
    }

    /**
     * restartLoader rather than initLoader: onAllResult closes the cursor it read, so a loader
     * kept from an earlier call would hand the new callback a closed cursor.
     */
    private static void startLoader(FragmentActivity activity, FilterResultCallback<BaseFile> callback, int type) {
        LoaderManager.getInstance(activity).restartLoader(type, null,
                new FileLoaderCallbacks(activity, callback, type));
    }
}
