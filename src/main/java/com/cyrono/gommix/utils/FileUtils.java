/*
 * Helpers for local file paths and for the MediaStore. String helpers split names and extensions
 * at the last '/' and '.'. generateFileName builds timestamp names that do not exist yet. Several
 * delete overloads remove local files or MediaStore rows: on API 30 and above the removal goes
 * through a system confirmation started from an Activity, and below that through a direct
 * ContentResolver delete. Extension checks (jpg, jpeg, png; m4a, mp3, wav) choose which MediaStore
 * table is queried, and the video table is the default.
 */
package com.cyrono.gommix.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String FORMAT_FILENAME = "yyyyMMdd_HHmmssSSS";

    /**
     * False for a null or empty path, without touching the file system.
     */
    public static boolean isExists(String path) {
        boolean isExists = false;
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists())
                isExists = true;
        }
        return isExists;
    }

    /**
     * Name is the current time to the millisecond plus ext, which must carry its own dot or prefix
     * (".dat", "_index_0.mp4"). If that file already exists the method recurses, recomputing the
     * time until the clock yields an unused name.
     */
    public static String generateFileName(String dirPath, String ext) {
        String time = FormatUtils.formatDate(FORMAT_FILENAME, System.currentTimeMillis());
        File file = new File(dirPath, time + ext);
        if(file.exists())
            return generateFileName(dirPath, ext);
        return file.getAbsolutePath();
    }

    /**
     * lastDot > 0 leaves names that only start with a dot unchanged; "dir/clip.mp4" gives
     * "dir/clip".
     */
    public static String removeExt(String path) {
        int lastDot = path.lastIndexOf(".");
        if(lastDot > 0) {
            path = path.substring(0, lastDot);
        }
        return path;
    }

    /**
     * With no dot after the first character the whole path comes back, which matches none of the
     * extension checks; "x/a.MP4" gives "MP4", kept in its original case.
     */
    public static String getExt(String path) {
        int lastDot = path.lastIndexOf(".");
        if(lastDot > 0) {
            path = path.substring(lastDot + 1);
        }
        return path;
    }

    /**
     * "/a/b/clip.mp4" gives "clip"; a path with no slash comes back unchanged, extension included.
     */
    public static String getNameFromPath(String path) {
        int lastSlash = path.lastIndexOf("/") + 1;
        int lastDot = path.lastIndexOf(".");
        if(lastSlash > 0) {
            if(lastDot > lastSlash)
                path = path.substring(lastSlash, lastDot);
            else
                path = path.substring(lastSlash);
        }
        return path;
    }

    /**
     * "/a/clip.mp4" gives "clip.mp4"; a path with no slash comes back unchanged.
     */
    public static String getNameExtFromPath(String path) {
        int lastSlash = path.lastIndexOf("/") + 1;
        if(lastSlash > 0) {
            path = path.substring(lastSlash);
        }
        return path;
    }

    /**
     * For a directory, deletes every file beneath it, recursing into subdirectories, but leaves
     * the directories themselves in place; each delete result is only logged.
     */
    public static void delete(String path) {
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            if (subFile.isDirectory())
                                delete(subFile.getAbsolutePath());
                            else
                                LOG.e(TAG, "delete :" + subFile.getPath() + " // " + subFile.delete());
                        }
                    }
                } else
                    LOG.e(TAG, "delete :" + file.getPath() + " // " + file.delete());
            }
        }
    }

    /**
     * Deletes matching rows from the external video table and returns the number of rows removed.
     */
    public static int delete(Context context, String selection, String[] selectionArgs) {
        Uri tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        int deleted = resolver.delete(tableUri, selection, selectionArgs);
        LOG.d(TAG, "deleted : " + deleted);
        return deleted;
    }

    /**
     * Builds one "_data = ?" clause per path joined by " OR ", so three paths give "_data = ? OR
     * _data = ? OR _data = ?" with three arguments; an empty list returns 0 without a query.
     */
    private static int delete(Context context, ArrayList<String> paths) {
        if(paths.isEmpty())
            return 0;
        String selection = "";
        String[] path_id = new String[paths.size()];
        for(int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            selection += "_data = ?";
            if(i < (paths.size() - 1))
                selection += " OR ";
            path_id[i] = String.valueOf(path);
        }
        return delete(context, selection, path_id);
    }

    /**
     * Build.VERSION_CODES.R is API level 30.
     */
    private static boolean isAndroidAPI30Over() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Null paths do nothing. On API 30 and above, paths with no MediaStore row are skipped and the
     * rest go into one system delete request started with request code 54321. The user's answer
     * reaches the Activity's result callback, not this method. The cast to Activity is inside the
     * try, so a non-Activity context is only printed.
     */
    public static void delete(Context context, ContentResolver resolver, ArrayList<String> paths) {
        Uri tableUri;
        if (paths != null) {
           if(isAndroidAPI30Over()) {
               tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

               List<Uri> deleteItems = new ArrayList<>();
               for(String path : paths) {
                   Uri item = getPathToUri(resolver, path);
                   if(item != null)
                       deleteItems.add(item);
               }

               LOG.d(TAG, "delete:" + deleteItems);
               if(deleteItems.size() > 0) {
                   PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, deleteItems);
                   try {
                       ActivityCompat.startIntentSenderForResult((Activity)context, pendingIntent.getIntentSender(), 54321, null, 0, 0, 0, null);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           } else {
               delete(context, paths);
           }
        }
    }

    /**
     * Chooses the images or audio table by extension, else video, and looks up the row whose DATA
     * column equals path. If several rows match, the last one read wins. Returns the table URI
     * with the row id appended, or null when nothing matches.
     */
    private static Uri getPathToUri(ContentResolver resolver, String path) {
        Uri tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String ext = FileUtils.getExt(path);
        if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")) {
            tableUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if(ext.equalsIgnoreCase("m4a")
                || ext.equalsIgnoreCase("mp3")
                || ext.equalsIgnoreCase("wav")) {
            tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        String[] projection = new String[]{
                MediaStore.MediaColumns._ID
        };

        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = {
                path
        };
        Cursor cursor = resolver.query(tableUri, projection, selection, selectionArgs, null);
        Uri deleteUri = null;
        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                long id = cursor.getLong(0);
                deleteUri = Uri.withAppendedPath(tableUri, String.valueOf(id));
            }
        }
        cursor.close();
        LOG.i(TAG, "getPathToUri:" + tableUri);
        return deleteUri;
    }

    /**
     * Reads the DURATION column from the audio table for audio extensions and from the video table
     * otherwise, including images; returns 0 when no row matches, and the last row when several
     * do.
     */
    public static long getMediaDuration(ContentResolver resolver, String path) {
        Uri tableUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if(FileUtils.isAudio(path))
            tableUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        String[] projection = new String[] {
                MediaStore.MediaColumns.DURATION
        };

        String selection = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = {
                path
        };
        Cursor cursor = resolver.query(tableUri, projection, selection, selectionArgs, null);
        long duration = 0;
        if(cursor.getCount() > 0) {
            while(cursor.moveToNext()) {
                duration = cursor.getLong(0);
            }
        }
        cursor.close();
        return duration;
    }

    /**
     * Refuses to overwrite: an existing file returns false. True is returned once compress has
     * been called, whatever compress itself reports; an IOException closes the stream and returns
     * false.
     */
    public static boolean saveBitmapToFile(File dir, String fileName, Bitmap bm, Bitmap.CompressFormat format, int quality) {
        File imgFile  = new File(dir, fileName);
        if(imgFile.exists())
            return false;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            bm.compress(format, quality, fos);
            fos.close();
            return true;
        } catch (IOException e) {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Extension match ignores case, so "a.JPG" counts as an image.
     */
    public static boolean isImage(String path) {
        String ext = FileUtils.getExt(path);
        return ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png");
    }

    public static boolean isAudio(String path) {
        String ext = FileUtils.getExt(path);
        return ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("wav");
    }

    /**
     * Looks in the asset folder that holds path for an asset named "<name>_preview.<ext>" and
     * returns its asset path, or null if none exists. For "fx/glow.png" it lists "fx" and matches
     * "fx/glow_preview.png", ignoring case. A path with no slash is looked up at the assets root.
     */
    public static String getPreviewAssets(Context context, String path) {
        int lastSlash = path.lastIndexOf("/");
        String childDir;
        if(lastSlash > 0)
            childDir = path.substring(0, lastSlash);
        else
            childDir = "";
        String previewPath = FileUtils.removeExt(path) + "_preview." + FileUtils.getExt(path);
        try {
            String[] previewList = context.getAssets().list(childDir);
            for (String preview : previewList) {
                String tmp = childDir.isEmpty() ? preview : childDir + "/" + preview;
                if (tmp.equalsIgnoreCase(previewPath)) {
                    return tmp;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
