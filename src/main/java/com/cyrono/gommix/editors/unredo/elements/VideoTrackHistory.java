/*
 * Records a main video track edit as before and after TrackItem lists plus a track index, usually
 * assembled through the nested Builder. The Builder copies each item, while the record itself
 * stores the lists it is given.
 */
package com.cyrono.gommix.editors.unredo.elements;

import com.cyrono.gommix.editors.timeline.TrackItem;

import java.util.ArrayList;

public class VideoTrackHistory extends HistoryItem {
    private int trackIndex;
    private ArrayList<TrackItem> beforeTrackItemList;
    private ArrayList<TrackItem> afterTrackItemList;

    public VideoTrackHistory(int function) {
        super(function);
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public ArrayList<TrackItem> getBeforeTrackItemList() {
        return beforeTrackItemList;
    }

    public ArrayList<TrackItem> getAfterTrackItemList() {
        return afterTrackItemList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through in
     * the record.
     */
    public void setBeforeTrackItemList(ArrayList<TrackItem> list) {
        this.beforeTrackItemList = list;
    }

    public void setAfterTrackItemList(ArrayList<TrackItem> list) {
        this.afterTrackItemList = list;
    }

    public static final class Builder {
        private int function;
        private int trackIndex;
        private ArrayList<TrackItem> beforeTrackItemList;
        private ArrayList<TrackItem> afterTrackItemList;

        public Builder(int function, int trackIndex) {
            this.function = function;
            this.trackIndex = trackIndex;
        }

        /**
         * Copies each item into a new list; a null list throws NullPointerException in the loop.
         */
        public Builder beforeTrackItemList(ArrayList<TrackItem> list) {
            this.beforeTrackItemList = new ArrayList<>();
            for(TrackItem item : list)
                beforeTrackItemList.add(item.copy());

            return this;
        }

        public Builder afterTrackItemList(ArrayList<TrackItem> list) {
            this.afterTrackItemList = new ArrayList<>();
            for(TrackItem item : list)
                afterTrackItemList.add(item.copy());

            return this;
        }

        /**
         * A list that was never set on the builder stays null in the record.
         */
        public VideoTrackHistory build() {
            VideoTrackHistory track = new VideoTrackHistory(function);
            track.trackIndex = trackIndex;
            track.setAfterTrackItemList(afterTrackItemList);
            track.setBeforeTrackItemList(beforeTrackItemList);
            return track;
        }
    }
}
