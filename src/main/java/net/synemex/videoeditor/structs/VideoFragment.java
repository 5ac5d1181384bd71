/*
 * Describes a clip by file path and a start and end position, with "us" marking microseconds.
 */
package net.synemex.videoeditor.structs;

import android.media.MediaFormat;

import java.io.IOException;

import net.synemex.videoeditor.utils.MediaUtils;

public class VideoFragment {
    public String path;

    public long start; //us

    public long end; //us

    /**
     * Reads the end from the file's video format duration, so the fragment runs from zero to the
     * clip's end; MediaUtils failures surface as IOException.
     */
    public VideoFragment(String path) throws IOException {
        this.path = path;
        this.start = 0L;
        MediaFormat mf = MediaUtils.getMediaFormat(path, "video");
        this.end = mf.getLong(MediaFormat.KEY_DURATION);
    }

    public VideoFragment(String path, long start) throws IOException {
        this.path = path;
        this.start = start;
        MediaFormat mf = MediaUtils.getMediaFormat(path, "video");
        this.end = mf.getLong(MediaFormat.KEY_DURATION);
    }

    /**
     * Takes both bounds as given with no file access, so it cannot throw IOException.
     */
    public VideoFragment(String path, long start, long end) {
        this.path = path;
        this.start = start;
        this.end = end;
    }
}
