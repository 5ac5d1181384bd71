/*
 * Records a sound track edit as copies of the SoundItem list before and after the change, tagged
 * with the base function code; unlike the other records, it keeps no view size or timeline flag.
 */
package com.cyrono.gommix.editors.unredo.elements;

import com.cyrono.gommix.editors.timeline.sound.SoundItem;

import java.util.ArrayList;

public class SoundTrackHistory extends HistoryItem {

    private final ArrayList<SoundItem> beforeItemList  = new ArrayList<>();
    private final ArrayList<SoundItem> afterItemList = new ArrayList<>();

    public SoundTrackHistory(int function) {
        super(function);
    }

    public ArrayList<SoundItem> getBeforeItemList() {
        return beforeItemList;
    }

    public ArrayList<SoundItem> getAfterItemList() {
        return afterItemList;
    }

    /**
     * Each setter clears first, so calling it again replaces the snapshot instead of appending to
     * it.
     */
    public void setBeforeItemList(ArrayList<SoundItem> list) {
        beforeItemList.clear();
        for(SoundItem track : list) {
            beforeItemList.add(track.copy());
        }
    }

    public void setAfterItemList(ArrayList<SoundItem> list) {
        afterItemList.clear();
        for(SoundItem track : list) {
            afterItemList.add(track.copy());
        }
    }
}
