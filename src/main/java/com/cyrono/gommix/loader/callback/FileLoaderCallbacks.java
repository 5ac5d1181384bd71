/*
 * Turns a media cursor into folder-grouped lists of image and video entries and hands them to a
 * FilterResultCallback. LoaderManager first calls onCreateLoader, which picks an image, video or
 * combined CursorLoader from the type given at construction. It then calls onLoadFinished, which
 * copies the delivered rows into a MatrixCursor and processes that copy on a new background
 * thread. Each of the four result methods scans the rows, groups files into Directory objects by
 * bucket, leaves out the app's own save folders and calls onResult on that worker thread. The two
 * combined modes also put an "All" directory first that holds every kept file.
 */
package com.cyrono.gommix.loader.callback;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.loader.AllLoader;
import com.cyrono.gommix.loader.ImageLoader;
import com.cyrono.gommix.loader.VideoLoader;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.Directory;
import com.cyrono.gommix.loader.entity.ImageFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.LOG;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three LoaderManager callbacks for Cursor results; only onCreateLoader and
 * onLoadFinished do any work.
 */
public class FileLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final static String TAG = "FileLoaderCallbacks";

    /**
     * Held weakly so this callback does not keep the Context alive; get() returns null once the
     * Context has been collected, and that null is what a loader made afterwards receives.
     */
    private WeakReference<Context> context;

    /**
     * The latest loader built by onCreateLoader, which is also the value that method returns.
     */
    private CursorLoader mLoader;

    private FilterResultCallback resultCallback;

    /**
     * Chooses both the loader class in onCreateLoader and the result method in onLoadFinished;
     * both constructors set it.
     */
    private int mType = TYPE_IMAGE;

    /**
     * Allowed values for mType; TYPE_ALL and TYPE_ALL_FIRST share AllLoader and differ only in how
     * the rows are processed.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_ALL_FIRST = 3;

    /**
     * Suffixes as passed in, with or without a leading dot; mSuffixRegex is built from them only
     * when the array is non-empty and stays null otherwise.
     */
    private String[] mSuffixArgs;
    private String mSuffixRegex;

    /**
     * Same as the four-argument constructor with no suffix list.
     */
    public FileLoaderCallbacks(Context context, FilterResultCallback callback, int type) {
        this(context, callback, type, null);
    }

    public FileLoaderCallbacks(Context context, FilterResultCallback callback, int type, String[] suffixArgs) {
        this.context = new WeakReference<>(context);
        this.resultCallback = callback;
        mType = type;
        mSuffixArgs = suffixArgs;
        if(mSuffixArgs != null && mSuffixArgs.length > 0){
            mSuffixRegex = obtainSuffixRegex(mSuffixArgs);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A type outside the four constants matches no case and leaves mLoader as it was, which is
        // null on the first call.
        switch (mType) {
            case TYPE_IMAGE:
                mLoader = new ImageLoader(context.get());
                break;
            case TYPE_VIDEO:
                mLoader = new VideoLoader(context.get());
                break;
            case TYPE_ALL:
            case TYPE_ALL_FIRST:
                mLoader = new AllLoader(context.get());
                break;
        }
        LOG.i(TAG, "onCreateLoader:" + mLoader);
        return mLoader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or already closed cursor is logged and dropped, so no callback fires for that
        // load.
        if (data == null) {
            LOG.e(TAG, "onLoadFinished 1 :" + loader);
            return;
        }
        if (data.isClosed()) {
            LOG.e(TAG, "onLoadFinished 2 :" + data);
            return;
        }
        LOG.i(TAG, "onLoadFinished:" + loader);
        // Each thread gets its own copy of the rows, because the loader owns the delivered cursor.
        Cursor copy = copyCursor(data);
        // Each load gets a fresh thread, so onResult runs off the delivering thread, and two loads
        // in quick succession can finish in either order.
        switch (mType) {
            case TYPE_IMAGE:
                new Thread(() -> onImageResult(copy)).start();
                break;
            case TYPE_VIDEO:
                new Thread(() -> onVideoResult(copy)).start();
                break;
            case TYPE_ALL:
                new Thread(()-> onAllResult(copy)).start();
                break;
            case TYPE_ALL_FIRST:
                new Thread(()-> onAllFirstResult(copy)).start();
                break;
        }
    }


    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Copies every row of src into an in-memory MatrixCursor, keeping each cell's stored type, and
     * then puts src back at its old position. For example, a row (5, 1.5, null, "a") becomes Long
     * 5, Double 1.5, null, String "a"; the default branch covers string cells.
     */
    private static Cursor copyCursor(Cursor src) {
        // The source row count is used only as the initial capacity.
        MatrixCursor copy = new MatrixCursor(src.getColumnNames(), src.getCount());
        int pos = src.getPosition();
        // Moving to -1 puts the cursor before the first row, so moveToNext visits row 0 first.
        src.moveToPosition(-1);
        while (src.moveToNext()) {
            Object[] row = new Object[src.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                switch (src.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = src.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = src.getDouble(i); break;
                    case Cursor.FIELD_TYPE_BLOB: row[i] = src.getBlob(i); break;
                    case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                    default: row[i] = src.getString(i);
                }
            }
            copy.addRow(row);
        }
        src.moveToPosition(pos);
        return copy;
    }


    /**
     * 이미지
     * 갤러리의 목록화
     * @param data Cursor
     */
    private void onImageResult(Cursor data) {
        LOG.i(TAG, "onImageResult:" + data.getCount());
        // Directories keep the order in which each bucket is first met. List.contains and indexOf
        // rely on Directory's equals, so every row scans the list built so far.
        List<Directory<ImageFile>> directories = new ArrayList<>();

        // Rewinds so the scan starts at the first row, whatever position the cursor was handed
        // over in.
        if( data.getPosition() != -1 ){
            data.moveToPosition(-1);
        }

        while (data.moveToNext()) {
            ImageFile file = new ImageFile();
            file.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            file.setPath(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            file.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            file.setWidth(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
            file.setHeight(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
            file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
            file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
            file.setDate(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
            file.setOrientation(data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));

            // This Directory is built for each row only to probe the list; it is kept only when
            // its bucket is new, and then this file is its first entry.
            Directory<ImageFile> dir = new Directory<>();
            dir.setId(file.getBucketId());
            dir.setName(file.getBucketName());
            // The folder path is the file path cut at its last slash, so /sdcard/DCIM/a.jpg gives
            // /sdcard/DCIM.
            dir.setPath(extractPathWithoutSeparator(file.getPath()));
            // This is a substring test, so any folder whose path contains Config.SAVE_IMG_DIR
            // anywhere, subfolders included, is left out.
            if(!dir.getPath().contains(Config.SAVE_IMG_DIR)){
                if (!directories.contains(dir)) {
                    dir.addFile(file);
                    directories.add(dir);
                } else {
                    directories.get(directories.indexOf(dir)).addFile(file);
                }
            }
        }

        // The field is read once into a local, so the null check and the call use the same
        // reference.
        FilterResultCallback cb = resultCallback;

        if (cb != null) {
            cb.onResult(directories);
        }
    }

    /**
     * 비디오
     * mp4 동영상의 목록화
     *
     * @param data Cursor
     */
    private void onVideoResult(Cursor data) {
        LOG.i(TAG, "onVideoResult:" + data.getCount());
        List<Directory<VideoFile>> directories = new ArrayList<>();

        if( data.getPosition() != -1 ){
            data.moveToPosition(-1);
        }
        while (data.moveToNext()) {
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            // Keeps only rows whose path ends in the letters mp4, matched case-sensitively; an
            // empty or null path is skipped before any other column is read.
            if (TextUtils.isEmpty(path) || !path.endsWith("mp4")) continue;
            VideoFile file = new VideoFile();
            file.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
            file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
            file.setPath(path);
            file.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
            file.setWidth(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
            file.setHeight(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
            file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
            file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
            file.setDate(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
            file.setDuration(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)));

            Directory<VideoFile> dir = new Directory<>();
            dir.setId(file.getBucketId());
            dir.setName(file.getBucketName());
            dir.setPath(extractPathWithoutSeparator(file.getPath()));

            // Videos are checked against Config.SAVE_DIR, while images use Config.SAVE_IMG_DIR.
            if(!dir.getPath().contains(Config.SAVE_DIR)){
                if (!directories.contains(dir)) {
                    dir.addFile(file);
                    directories.add(dir);
                } else {
                    directories.get(directories.indexOf(dir)).addFile(file);
                }
            }
        }
        FilterResultCallback cb = resultCallback;
        if (cb != null) {
            cb.onResult(directories);
        }
    }

    private void onAllResult(Cursor data) {
        // Start time for the elapsed milliseconds that are logged after the scan.
        long st = System.currentTimeMillis();
        LOG.i(TAG, "onAllResult:" + data.getCount());
        List<Directory<BaseFile>> directories = new ArrayList<>();

        if (data.getPosition() != -1) {
            data.moveToPosition(-1);
        }

        /**
         * 기본 전체 ALL 그룹 생성
         */
        Directory<BaseFile> dir = new Directory<>();
        // Index 0 holds the aggregate "All" directory with an empty id and path "/"; each kept
        // file goes into it as well as into its own bucket.
        dir.setId("");
        dir.setName(GOMMixApplication.getInstance().getString(R.string.all));
        dir.setPath("/");
        directories.add(dir);

        while (data.moveToNext()) {
            BaseFile file;
            // 파일 종류별로 제외할 저장 폴더
            String saveDir;
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            // Rows are dropped in this order: empty path, then size of zero or less, then
            // extension and duration.
            if(TextUtils.isEmpty(path)) continue;

            long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            if(size <= 0) continue;
            // The extension is compared case-insensitively: mp4 becomes a VideoFile, jpg, jpeg or
            // png becomes an ImageFile, and anything else is skipped.
            String ext = FileUtils.getExt(path);
            if(ext.equalsIgnoreCase("mp4")){
                long duration = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                int width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                int height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                // DURATION is in milliseconds, so a clip of 999 ms is skipped and one of 1000 ms
                // is kept.
                if(duration < 1000) {
                    continue;
                }
                file = new VideoFile();
                ((VideoFile)file).setDuration(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)));
                file.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                file.setPath(path);
                file.setSize(size);
                file.setWidth(width);
                file.setHeight(height);
                file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                // The excluded save folder depends on the kind of file, and the folder check below
                // uses it.
                saveDir = Config.SAVE_DIR;
            }else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")){
                file = new ImageFile();
                ((ImageFile)file).setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                file.setPath(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                file.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                file.setWidth(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
                file.setHeight(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
                file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                saveDir = Config.SAVE_IMG_DIR;
            }else{
                continue;
            }

            Directory<BaseFile> cmpDir = new Directory<>();
            cmpDir.setId(file.getBucketId());
            cmpDir.setName(file.getBucketName());
            cmpDir.setPath(extractPathWithoutSeparator(file.getPath()));

            // A file in an excluded folder goes into neither the All directory nor its bucket.
            if( !cmpDir.getPath().contains(saveDir)){
                dir.addFile(file);
                if (!directories.contains(cmpDir)) {
                    cmpDir.addFile(file);
                    directories.add(cmpDir);
                } else {
                    directories.get(directories.indexOf(cmpDir)).addFile(file);
                }
            }
        }
        // The copy made in onLoadFinished is closed here once the scan is done.
        data.close();

        LOG.e(TAG, "delay : "+ (System.currentTimeMillis() - st));

        FilterResultCallback cb = resultCallback;
        if (cb != null) {
            cb.onResult(directories);
        }
    }

    private void onAllFirstResult(Cursor data) {
        // Uses the same filters as onAllResult but stops at the first kept file. The result is
        // then the All directory plus the bucket of that file, or only an empty All directory when
        // no row passes.
        LOG.i(TAG, "onAllFirstResult:" + data.getCount());
        List<Directory<BaseFile>> directories = new ArrayList<>();

        if(data.getPosition() != -1){
            data.moveToPosition(-1);
        }

        Directory<BaseFile> dir = new Directory<>();
        dir.setId("");
        dir.setName(GOMMixApplication.getInstance().getString(R.string.all));
        dir.setPath("/");
        directories.add(dir);

        while (data.moveToNext()) {
            BaseFile file;
            // 파일 종류별로 제외할 저장 폴더
            String saveDir;
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            if(TextUtils.isEmpty(path)) continue;

            long size = data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            if(size <= 0) continue;
            String ext = FileUtils.getExt(path);
            if(ext.equalsIgnoreCase("mp4")){
                long duration = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                int width = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                int height = data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                if(duration < 1000) {
                    continue;
                }
                file = new VideoFile();
                ((VideoFile)file).setDuration(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)));
                file.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)));
                file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                file.setPath(path);
                file.setSize(size);
                file.setWidth(width);
                file.setHeight(height);
                file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                // This branch also records the date, and the image branch below also records the
                // orientation.
                file.setDate(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                saveDir = Config.SAVE_DIR;
            }else if(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("png")){
                file = new ImageFile();
                ((ImageFile)file).setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                file.setName(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
                file.setPath(data.getString(data.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
                file.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
                file.setWidth(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)));
                file.setHeight(data.getInt(data.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)));
                file.setBucketId(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)));
                file.setBucketName(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                file.setDate(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                ((ImageFile)file).setOrientation(data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)));
                saveDir = Config.SAVE_IMG_DIR;
            }else{
                continue;
            }
            Directory<BaseFile> cmpDir = new Directory<>();
            cmpDir.setId(file.getBucketId());
            cmpDir.setName(file.getBucketName());
            cmpDir.setPath(extractPathWithoutSeparator(file.getPath()));

            if( !cmpDir.getPath().contains(saveDir)){
                dir.addFile(file);
                if (!directories.contains(cmpDir)) {
                    cmpDir.addFile(file);
                    directories.add(cmpDir);
                } else {
                    directories.get(directories.indexOf(cmpDir)).addFile(file);
                }
            }

            // Rows skipped by continue never reach this check, and rows in an excluded folder
            // leave the All directory empty, so the loop runs until a file is actually kept.
            if(directories.get(0).getFiles().size() > 0) {
                break;
            }
        }

        FilterResultCallback cb = resultCallback;

        if (cb != null) {
            cb.onResult(directories);
        }
    }

    /**
     * Returns everything before the last "/", so /a/b/c.mp4 gives /a/b. A path with no "/" makes
     * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    public String extractPathWithoutSeparator(String fullFilePath) {
        return fullFilePath.substring(0, fullFilePath.lastIndexOf("/"));
    }


    /**
     * Joins the suffixes, with all dots removed, into one alternation: {".jpg", "png"} gives
     * .+(\.jpg|\.png)$, which matches a name with at least one character before a final .jpg or
     * .png.
     */
    private String obtainSuffixRegex(String[] suffixArgs){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=0; i<suffixArgs.length; i++){
            // The first suffix gets no \. prefix because the returned pattern already opens its
            // group with one.
            if( i ==0 ){
                stringBuilder.append(suffixArgs[i].replace(".", ""));
            }else{
                stringBuilder.append("|\\.").append(suffixArgs[i].replace(".", ""));
            }
        }

        // 이름 +(.특정문자열)+ 제일 끝
        return ".+(\\."+stringBuilder.toString()+")$";
    }
}
