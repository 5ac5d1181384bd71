/*
 * Records a text track edit as copied TextItem lists from before and after the change, together
 * with the view size and timeline-expansion flag taken when the record is created.
 */
package com.cyrono.gommix.editors.unredo.elements;

import android.view.View;

import com.cyrono.gommix.editors.timeline.TextItem;

import java.util.ArrayList;

public class TextTrackHistory extends HistoryItem {
    private final ArrayList<TextItem> beforeItemList  = new ArrayList<>();
    private final ArrayList<TextItem> afterItemList = new ArrayList<>();
    private int  width, height;
    private boolean expandTimeline;

    /**
     * Size is read from the view immediately, so a view that has not been laid out yet yields 0
     * for both.
     */
    public TextTrackHistory(int function, View view, boolean expandTimeline) {
        super(function);
        this.width = view.getWidth();
        this.height = view.getHeight();
        this.expandTimeline = expandTimeline;
    }

    public ArrayList<TextItem> getBeforeItemList() {
        return beforeItemList;
    }

    public ArrayList<TextItem> getAfterItemList() {
        return afterItemList;
    }

    /**
     * Stores copies and replaces any earlier snapshot, so later changes to the live items do not
     * alter it.
     */
    public void setBeforeItemList(ArrayList<TextItem> list) {
        beforeItemList.clear();
        for(TextItem item : list) {
            beforeItemList.add(item.copy());
        }
    }

    public void setAfterItemList(ArrayList<TextItem> list) {
        afterItemList.clear();
        for(TextItem item : list) {
            afterItemList.add(item.copy());
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isExpandTimeline() {
        return expandTimeline;
    }
}
