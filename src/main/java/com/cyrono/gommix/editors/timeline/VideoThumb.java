/*
 * Holds the data for one video thumbnail: its track index, position, width and path, plus which
 * border style it takes.
 */
package com.cyrono.gommix.editors.timeline;

public class VideoThumb {
    public enum ThumbType
    {
        START,
        MIDDLE,
        END,
        COMBINED
    }
    public int trackIndex;
    public long currentPosition;
    public String path;
    public int width;
    /**
     * Defaults to END unless another type is assigned after construction.
     */
    public ThumbType thumbBorderType = ThumbType.END;


    public VideoThumb(int trackIndex, long currentPosition, int width, String path) {
        super();
        this.trackIndex = trackIndex;
        this.currentPosition = currentPosition;
        this.width = width;
        this.path = path;
    }
}
