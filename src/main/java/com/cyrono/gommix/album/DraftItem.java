/*
 * Wraps one draft file for the album list. It loads the saved draft, takes the file's
 * last-modified time as its date, and sums the track durations. It also picks a thumbnail from the
 * tracks' files that exist. Both constructors do the same work; the second also sets the initial
 * checked state.
 */
package com.cyrono.gommix.album;

import android.text.TextUtils;

import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FileUtils;

import java.io.File;

public class DraftItem {
    public File file;
    public String thumbnail;
    public long date;
    public long duration;
    public boolean isChecked;

    private DraftSaveItem draftSaveItem;

    public DraftItem(File file) {
        this.file = file;
        // File.lastModified gives milliseconds since the epoch, or 0 when the file does not exist.
        date = file.lastModified();
        draftSaveItem = DraftUtils.loadDraft(file.getAbsolutePath());

        duration = 0;
        // Duration adds each track's getCurrentDuration, so tracks of 3000 and 2000 give 5000 in
        // those units.
        for (TrackItem trackItem : draftSaveItem.trackItems) {
            duration += trackItem.getCurrentDuration();

            // The first track with an existing image path, or failing that an existing media path,
            // sets the thumbnail. Later tracks leave it alone, and it stays null when no track
            // file exists.
            if (TextUtils.isEmpty(thumbnail)) {
                if (FileUtils.isExists(trackItem.getImagePath())) {
                    thumbnail = trackItem.getImagePath();
                } else if (FileUtils.isExists(trackItem.path)) {
                    thumbnail = trackItem.path;
                }
            }
        }
    }

    public DraftItem(File file, boolean isChecked) {
        this.file = file;
        date = file.lastModified();
        this.isChecked = isChecked;
        draftSaveItem = DraftUtils.loadDraft(file.getAbsolutePath());

        duration = 0;
        for (TrackItem trackItem : draftSaveItem.trackItems) {
            duration += trackItem.getCurrentDuration();

            if (TextUtils.isEmpty(thumbnail)) {
                if (FileUtils.isExists(trackItem.getImagePath())) {
                    thumbnail = trackItem.getImagePath();
                } else if (FileUtils.isExists(trackItem.path)) {
                    thumbnail = trackItem.path;
                }
            }
        }
    }

    public DraftSaveItem getDraftSaveItem() {
        return draftSaveItem;
    }
}
