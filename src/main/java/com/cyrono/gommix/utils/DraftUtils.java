/*
 * Saves, loads, copies and repairs editor drafts kept as Gson JSON files with the .dat extension
 * in the draft directory. Each writing path (saveDraft, updateDraft, copyDraft) calls checkDirs,
 * gathers the titles of the other drafts through draftTitles, and lets checkDraftTitleDuplicated
 * rewrite the draft's title before the JSON is written. loadDraft returns an empty DraftSaveItem
 * when the path is empty or reading or parsing throws. checkTrackItems prunes items whose media
 * files are gone. imageProcessing converts image-only track items to video on a background thread
 * and reports through OnDraftProcessingListener.
 */
package com.cyrono.gommix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.daasuu.imagetovideo.EncodeListener;
import com.cyrono.gommix.album.DraftItem;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.editors.functions.TransitionItem;
import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class DraftUtils {

    /**
     * Counter shared by the imageProcessing worker thread and the encoder callbacks; volatile so
     * the polling loop sees updates, while increments and decrements are done under synchronized
     * on this object.
     */
    public static class CountObject {
        public CountObject(int count) {
            super();
            this.count = count;
        }
        public volatile int count;
    }
    /**
     * Called from the imageProcessing thread, not the caller's thread: showLoading once per image
     * that starts converting, finish once after every started conversion has reported back.
     */
    public interface OnDraftProcessingListener {
        void showLoading();
        void finish();
    }

    private static final String TAG = "DraftUtils";

    /**
     * EXT is compared against FileUtils.getExt output, which has no dot; DOT_EXT is appended when
     * a new file name is generated.
     */
    public static final String EXT = "dat";
    public static final String DOT_EXT = ".dat";

    /**
     * Date-only pattern, so every draft titled on the same day starts with the same title and
     * relies on the duplicate check for a suffix.
     */
    private static final String FORMAT_PROJECT_NAME = "yyyyMMdd";

    /**
     * Creates each of the five configured directories if missing; a failed mkdirs is only logged,
     * so later writes into that directory can still fail.
     */
    public static void checkDirs() {
        File save_Dir = new File(Config.SAVE_DIR);
        if(!save_Dir.exists())
            LOG.d(TAG, "checkDirs save_Dir:" + save_Dir.mkdirs());
        File save_Img_Dir = new File(Config.SAVE_IMG_DIR);
        if(!save_Img_Dir.exists())
            LOG.d(TAG, "checkDirs save_Img_Dir:" + save_Img_Dir.mkdirs());
        File save_Audio_Dir = new File(Config.SAVE_AUDIO_DIR);
        if(!save_Audio_Dir.exists())
            LOG.d(TAG, "checkDirs save_Audio_Dir:" + save_Audio_Dir.mkdirs());
        File tempDir = new File(Config.SAVE_TEMP_DIR);
        if(!tempDir.exists())
            LOG.d(TAG, "checkDirs tempDir:" + tempDir.mkdirs());
        File draftDir = new File(Config.SAVE_DRAFT_DIR);
        if(!draftDir.exists())
            LOG.d(TAG, "checkDirs draftDir:" + draftDir.mkdirs());
    }

    /**
     * Timestamp-based name in the draft directory; FileUtils.generateFileName retries until the
     * name does not exist yet.
     */
    public static String generateDraftPath() {
        return FileUtils.generateFileName(Config.SAVE_DRAFT_DIR, DOT_EXT);
    }

    public static String generateDraftTitle() {
        return FormatUtils.formatDate(FORMAT_PROJECT_NAME, System.currentTimeMillis());
    }

    /**
     * The remembered last-saved path is cleared first when it matches, ignoring case, so
     * Preferences never points at the file deleted below.
     */
    public static void removeDraft(Context context, String path) {
        checkDirs();
        String lastDraftPath = Preferences.getLastSaveDraftPath(context);
        if(!TextUtils.isEmpty(lastDraftPath)
                && lastDraftPath.equalsIgnoreCase(path))
            Preferences.setLastSaveDraftPath(context, null);

        LOG.e(TAG, "removeDraft:" + path);
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
    }

    /**
     * Byte-copies a draft file to a fresh path, reloads the copy and rewrites it with a title that
     * does not clash with any other draft. The source file is among those other drafts, so the
     * copy of a draft titled "A" becomes "A_(1)", or "A_(2)" if "A_(1)" is taken.
     */
    public static void copyDraft(String path) {
        checkDirs();

        if(!TextUtils.isEmpty(path)) {
            File before = new File(path);
            File after = new File(generateDraftPath());

            // A failed copy is only printed; the reload and rewrite below still run on whatever
            // was written to the new path.
            try (InputStream inputStream = new FileInputStream(before);
                 OutputStream outputStream = new FileOutputStream(after)) {

                byte[] buffer = new byte[1024];
                int length;

                // read returns -1 at end of stream, which ends the loop.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            DraftSaveItem draft = loadDraft(after.getAbsolutePath());
            ArrayList<String> titles = draftTitles(after.getAbsolutePath());
            // The returned title is ignored; the method stores the chosen title into draft.title,
            // which the JSON below then carries.
            checkDraftTitleDuplicated(titles, draft, draft.title, 1);
            try {
                File file = new File(after.getAbsolutePath());

                Gson gson = new Gson();
                try (FileWriter writer = new FileWriter(file)) {
                    String json = gson.toJson(draft);
                    writer.write(json);
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the titles of every non-empty .dat file in the draft directory except the one at
     * path, matched by exact absolute path, so a draft being re-saved never clashes with its own
     * title. Each file is fully loaded and parsed just to read its title.
     */
    private static ArrayList<String> draftTitles(String path) {
        String tmpPath = path;
        File directory = new File(Config.SAVE_DRAFT_DIR);
        if(!directory.exists())
            directory.mkdirs();

        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File file = new File(dir, name);
                String ext = FileUtils.getExt(file.getAbsolutePath());

                if(!tmpPath.equals(file.getAbsolutePath())) {
                    LOG.i(TAG, "checkDraftTitleDuplicated fileName:" + file.getName());
                    if (ext.equalsIgnoreCase(EXT) && file.length() > 0)
                        return true;
                }
                return false;
            }
        });
        ArrayList<String> titles = new ArrayList<>();
        // listFiles returns null when the directory cannot be listed, which yields an empty title
        // list.
        if(files != null) {
            for(File tmpFile : files) {
                DraftSaveItem tmpItem = loadDraft(tmpFile.getAbsolutePath());
                titles.add(tmpItem.title);
            }
        }
        return titles;
    }

    /**
     * Recursively picks the first free title: the suffix is always appended to
     * draftSaveItem.title, which is not changed until a title is accepted, so suffixes don't stack
     * ("A", "A_(1)", "A_(2)", never "A_(1)_(2)"). The check uses List.contains and so is
     * case-sensitive. The accepted title is stored into draftSaveItem.title and returned.
     */
    private static String checkDraftTitleDuplicated(ArrayList<String> titles, DraftSaveItem draftSaveItem, String title, int idx) {
        LOG.d(TAG, "checkDraftTitleDuplicated:" + titles);
        if(titles.contains(title)) {
            LOG.d(TAG, "checkDraftTitleDuplicated:" + title);
            return checkDraftTitleDuplicated(titles, draftSaveItem, draftSaveItem.title + String.format(Locale.getDefault(), "_(%d)", idx), (idx + 1));
        } else {
            draftSaveItem.title = title;
            LOG.i(TAG, "checkDraftTitleDuplicated:" + draftSaveItem.title);
            return draftSaveItem.title;
        }
    }

    /**
     * Rewrites an existing draft file in place with its de-duplicated title, then restores the
     * file's previous modification time.
     */
    public static void updateDraft(DraftItem draft) {
        checkDirs();
        String path = draft.file.getAbsolutePath();

        if(!TextUtils.isEmpty(path)) {
            ArrayList<String> titles = draftTitles(draft.file.getAbsolutePath());
            checkDraftTitleDuplicated(titles, draft.getDraftSaveItem(), draft.getDraftSaveItem().title, 1);
            try {
                File file = new File(path);

                // Read before the write, because opening the FileWriter truncates the file and
                // updates its modification time.
                long oldTime = file.lastModified();

                Gson gson = new Gson();
                try (FileWriter writer = new FileWriter(file)) {
                    String json = gson.toJson(draft.getDraftSaveItem());
                    LOG.i(TAG, "updateDraft:" + json);
                    writer.write(json);
                    writer.flush();
                }
                file.setLastModified(oldTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a DraftSaveItem from the editor's lists, de-duplicates its title against the other
     * drafts and writes it as JSON over path. The path becomes the last saved draft only when the
     * write did not throw; an empty path writes nothing.
     */
    public static void saveDraft(Context context,
                                 ArrayList<TrackItem> trackItems,
                                 ArrayList<SoundItem> soundItems,
                                 ArrayList<TextItem> textItems,
                                 ArrayList<TrackItem> pipTrackItems,
                                 ArrayList<StickerItem> stickerItems,
                                 String path, String title, boolean isUndoMode) {
        checkDirs();

        if(!TextUtils.isEmpty(path)) {
            try {
                DraftSaveItem tmpItem = new DraftSaveItem(title, trackItems, soundItems, textItems, pipTrackItems, stickerItems, isUndoMode);

                ArrayList<String> titles = draftTitles(path);
                checkDraftTitleDuplicated(titles, tmpItem, title, 1);

                File file = new File(path);

                Gson gson = new Gson();
                try (FileWriter writer = new FileWriter(file)) {
                    String json = gson.toJson(tmpItem);
                    writer.write(json);
                    writer.flush();
                }

                Preferences.setLastSaveDraftPath(context, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file line by line, rejoins the lines with '\n' and parses the text with Gson.
     */
    public static DraftSaveItem loadDraft(String path) {
        LOG.v(TAG, "loadDraft path:" + path);
        checkDirs();

        DraftSaveItem tmpItem;

        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);

            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                StringBuilder builder = new StringBuilder();

                String str;

                while ((str = br.readLine()) != null) {
                    builder.append(str);
                    builder.append('\n');
                }
                br.close();

                String json = builder.toString();
                tmpItem = new Gson().fromJson(json, DraftSaveItem.class);
            } catch (Exception e) {
                // Any read or parse failure gives an empty item rather than an exception.
                tmpItem = new DraftSaveItem();
                e.printStackTrace();
            }

        } else
            tmpItem = new DraftSaveItem();

        return tmpItem;
    }

    /**
     * Drops track items whose media file is gone, fixing transitions and timing around each one,
     * then drops sound items with missing files and pulls sound play offsets back within the
     * remaining track length. Returns true only when a track item was removed; sound removals do
     * not change the result.
     */
    public static boolean checkTrackItems(DraftSaveItem draftSaveItem) {
        boolean isRemoveCheck = false;
        int trackItemsDuration = 0;
        if(draftSaveItem.trackItems != null && draftSaveItem.trackItems.size() > 0) {
            Iterator<TrackItem> it = draftSaveItem.trackItems.iterator();
            while(it.hasNext()) {
                TrackItem tmpItem = it.next();
                String path = tmpItem.getImagePath();
                // The image path is preferred and the item path is the fallback; an item with
                // neither gets a fixed relative name, so it is treated as a missing file and
                // removed.
                if(TextUtils.isEmpty(path))
                    path = tmpItem.path;
                if(TextUtils.isEmpty(path))
                    path = "empty_file_path";
                File file = new File(path);
                if(!file.exists()) {
                    LOG.e(TAG, file.toString());

                    // Size and index are taken before it.remove below, so both still count the
                    // item being removed.
                    int trackItemsSize = draftSaveItem.trackItems.size();
                    int currentIdx = draftSaveItem.trackItems.indexOf(tmpItem);
                    // The previous item loses its trailing transition and the next item loses its
                    // leading one, since neither neighbour stays adjacent to the removed item.
                    if((currentIdx - 1) >= 0)
                        TransitionItem.removeTransitionLast(draftSaveItem.trackItems.get(currentIdx - 1));

                    if((currentIdx + 1) < trackItemsSize)
                        TransitionItem.removeTransitionFirst(draftSaveItem.trackItems.get(currentIdx + 1));

                    // shift the following items back by the removed item's duration
                    if(it.hasNext()) {
                        // For example, removing a 3000-long item makes a later item running 5000
                        // to 8000 run 2000 to 5000.
                        int tmpDuration = tmpItem.getCurrentDuration();
                        for (int i = currentIdx + 1; i < trackItemsSize; i++) {
                            draftSaveItem.trackItems.get(i).setStartOffset(draftSaveItem.trackItems.get(i).getStartOffset() - tmpDuration);
                            draftSaveItem.trackItems.get(i).setEndOffset(draftSaveItem.trackItems.get(i).getEndOffset() - tmpDuration);
                        }
                    }

                    LOG.e(TAG, "remove trackItem:" + path);
                    isRemoveCheck = true;
                    it.remove();
                }
            }
            // Sum of the surviving items' durations, used below to clamp sound offsets.
            for (TrackItem tmpItem : draftSaveItem.trackItems) {
                LOG.i(TAG, tmpItem.toString());
                trackItemsDuration += tmpItem.getCurrentDuration();

                LOG.d(TAG, "---------------------");
            }
        }

        if(draftSaveItem.soundItems != null && draftSaveItem.soundItems.size() > 0) {
            Iterator<SoundItem> it = draftSaveItem.soundItems.iterator();
            while(it.hasNext()) {
                SoundItem tmpItem = it.next();
                String path = tmpItem.path;
                File file = new File(path);
                if(!file.exists()) {
                    LOG.e(TAG, file.toString());
                    it.remove();
                } else {
                    // A sound starting beyond the track total is moved to the end: with a total of
                    // 10000, an offset of 12000 becomes 10000.
                    if(tmpItem.getPlayOffset() > trackItemsDuration)
                        tmpItem.setPlayOffset(trackItemsDuration);
                }
            }
            for (SoundItem tmpItem : draftSaveItem.soundItems) {
                LOG.i(TAG, tmpItem.toString());
                LOG.d(TAG, "---------------------");
            }
        }
        return isRemoveCheck;
    }

    /**
     * Runs on a new thread. Each track or PIP item whose image file exists but whose video path
     * does not is copied to the temp directory and encoded into an mp4 of the item's maximum
     * duration. The thread then polls until every encode has reported back and calls finish. If no
     * item qualifies, finish is called at once and showLoading never is.
     */
    public static void imageProcessing(DraftSaveItem draftSaveItem, OnDraftProcessingListener onDraftProcessingListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CountObject count = new CountObject(0);
                ArrayList<TrackItem> tempItems = new ArrayList<>();
                // Track items come first, so the index of a PIP item in this list is offset by the
                // number of track items.
                tempItems.addAll(draftSaveItem.trackItems);
                tempItems.addAll(draftSaveItem.pipItems);
                for(TrackItem tmpItem : tempItems) {
                    String path = tmpItem.getImagePath();

                    if(!TextUtils.isEmpty(path) && FileUtils.isExists(path) && !FileUtils.isExists(tmpItem.path)) {
                        if(onDraftProcessingListener != null)
                            onDraftProcessingListener.showLoading();

                        // Turns the combined index back into an index within the item's own list:
                        // with 3 track items, the second PIP item has combined index 4 and gets 1.
                        int tempIdx = tempItems.indexOf(tmpItem);
                        if(tempIdx >= draftSaveItem.trackItems.size())
                            tempIdx -= draftSaveItem.trackItems.size();
                        String outputPath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", tempIdx, ".mp4"));
                        String copyPath = FileUtils.generateFileName(Config.SAVE_TEMP_DIR, String.format(Locale.getDefault(), "_index_%d%s", tempIdx, ".jpeg"));

                        // The returned array is read as width, height and rotation of the copied
                        // image, and these are passed to the encoder.
                        int[] copyPathInfoArray = Utils.imageFileCopyToTempDir(path, copyPath);
                        int width = copyPathInfoArray[0];
                        int height = copyPathInfoArray[1];
                        int rotation = copyPathInfoArray[2];

                        // Incremented before the encode starts, so a callback that arrives
                        // immediately cannot drive the counter below zero or let the wait loop see
                        // zero too early.
                        synchronized (count) {
                            count.count += 1;
                        }
                        ImageToVideo.handleImage(copyPath, rotation, outputPath, width, height, tmpItem.getMaxDuration(), new EncodeListener() {
                            @Override
                            public void onProgress(float progress) {

                            }

                            @Override
                            public void onCompleted() {
                                // Once path points at the encoded mp4, the item no longer meets
                                // the conversion condition on a later run.
                                tmpItem.path = outputPath;
                                synchronized (count) {
                                    count.count -= 1;
                                }
                            }

                            @Override
                            public void onFailed(Exception exception) {
                                synchronized (count) {
                                    count.count -= 1;
                                }
                                // On failure the item keeps its old video path and its image path
                                // is set to "error".
                                tmpItem.setImagePath("error");
                            }
                        });
                    }
                }
                // wait until all image-to-video conversions have finished
                while(count.count > 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // finish runs on this background thread, after every started encode has called
                // onCompleted or onFailed.
                if(onDraftProcessingListener != null)
                    onDraftProcessingListener.finish();
            }
        }).start();
    }
}
