/*
 * Holds one listed media file, its modification time read at construction, the duration supplied
 * by the caller, and a checked flag that the two-argument constructor leaves false.
 */
package com.cyrono.gommix.album;

import java.io.File;

public class AlbumItem {
    public File file;
    public long date;
    public long duration;
    public boolean isChecked;

    public AlbumItem(File file, long duration) {
        this.file = file;
        this.date = file.lastModified();
        this.duration = duration;
    }

    public AlbumItem(File file, long duration, boolean isChecked) {
        this.file = file;
        this.date = file.lastModified();
        this.duration = duration;
        this.isChecked = isChecked;
    }
}
