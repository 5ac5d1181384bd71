/*
 * Records a picture-in-picture track edit as copies of the track item lists before and after the
 * change, with the view size and timeline-expansion flag captured when the record is made.
 * modifyItem diffs the two lists into the removed or added items. addPIPItem registers copies of
 * those items with the TrackLayouts, builds a VideoSticker for each on the StickerView and seeks
 * the PIP videos to the given position.
 */
package com.cyrono.gommix.editors.unredo.elements;

import android.graphics.Matrix;
import android.view.View;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.utils.LOG;

import java.util.ArrayList;

import sticker.StickerView;
import sticker.VideoSticker;

public class PIPTrackHistory extends HistoryItem {
    private static final String TAG = "PIPTrackHistory";

    private final ArrayList<TrackItem> beforeItemList  = new ArrayList<>();
    private final ArrayList<TrackItem> afterItemList = new ArrayList<>();
    private int  width, height;
    private boolean expandTimeline;

    /**
     * Width and height are read from the view right away, so an unmeasured view gives 0, which
     * addNow treats as a match.
     */
    public PIPTrackHistory(int function, View view, boolean expandTimeline) {
        super(function);
        this.width = view.getWidth();
        this.height = view.getHeight();
        this.expandTimeline = expandTimeline;
    }

    public ArrayList<TrackItem> getBeforeItemList() {
        return beforeItemList;
    }

    public ArrayList<TrackItem> getAfterItemList() {
        return afterItemList;
    }

    public void setBeforeItemList(ArrayList<TrackItem> list) {
        beforeItemList.clear();
        for(TrackItem item : list) {
            beforeItemList.add(item.copy());
        }
    }

    public void setAfterItemList(ArrayList<TrackItem> list) {
        afterItemList.clear();
        for(TrackItem item : list) {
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

    /**
     * Logs each snapshot entry with its index, PIP track index and path; modifyItem calls it on
     * every diff.
     */
    public void debug() {
        LOG.i(TAG, "DEBUG START ----------------------------");
        int i=0;
        for(TrackItem trackItem : beforeItemList) {
            LOG.i(TAG, "TrackLine Before[" + i + "] trackIndex" + trackItem.getPipTrackIndex() + "/" + trackItem.path);
            i++;
        }
        LOG.i(TAG, "----------------------------------------");
        i=0;
        for(TrackItem trackItem : afterItemList) {
            LOG.i(TAG, "TrackLine After[" + i + "] trackIndex" + trackItem.getPipTrackIndex() + "/" + trackItem.path);
            i++;
        }
        LOG.i(TAG, "DEBUG END -------------------------------");
    }

    /**
     * Follows the same rule as DecoTrackHistory.modifyItem: if before is longer, it returns the
     * before items with no equal in after (removed); otherwise it returns the after items with no
     * equal in before (added). For example, before [P, Q] and after [Q] yields [P].
     */
    public static ArrayList<TrackItem> modifyItem(PIPTrackHistory history, TrackLayouts trackLayouts) {
        if (trackLayouts != null) {
            boolean expandTimeline = history.isExpandTimeline();
            if (trackLayouts.isExpandTimeline() != expandTimeline) {
                trackLayouts.setExpandTimeline(expandTimeline);
            }
        }
        history.debug();

        ArrayList<TrackItem> beforeItemList =history.getBeforeItemList();
        ArrayList<TrackItem> afterItemList = history.getAfterItemList();
        ArrayList<TrackItem> modifyItemList = new ArrayList<>();

        // 비교한다
        if (beforeItemList.size() > afterItemList.size()) {
            for (TrackItem trackItem:beforeItemList) {
                boolean add = true;
                for (TrackItem afterItem:afterItemList) {
                    // 이전과 다음 비교
                    if (afterItem.equals(trackItem)) {
                        add = false;
                        break;
                    }
                }

                if(add) {
                    modifyItemList.add(trackItem);
                }
            }
        } else {
            for (TrackItem trackItem:afterItemList) {
                boolean add = true;
                for (TrackItem beforeItem:beforeItemList) {
                    // 이전과 다음 비교
                    if (trackItem.equals(beforeItem)) {
                        add = false;
                        break;
                    }
                }

                if(add) {
                    modifyItemList.add(trackItem);
                }
            }
        }

        LOG.i(TAG, "ModifyItem:" + modifyItemList.size());
        return modifyItemList;
    }

    /**
     * currentVideoPosition is captured for the posted task, which seeks the PIP videos to it after
     * the stickers are added and reordered.
     */
    public static void addPIPItem(final EditorActivity activity, PIPTrackHistory history, TrackLayouts trackLayouts, final StickerView viewer, final int currentVideoPosition) {
        final boolean addNow = DecoTrackHistory.addNow(history.getWidth(), viewer);
        boolean expandTimeline = history.isExpandTimeline();
        if (trackLayouts.isExpandTimeline() != expandTimeline) {
            trackLayouts.setExpandTimeline(expandTimeline);
        }

        // Null skips the expansion step, which was already done above.
        ArrayList<TrackItem> modifyList = modifyItem(history, null);
        // sticker add
        final int addSize = modifyList.size();
        final ArrayList<TrackItem> copyItems = new ArrayList<>();
        for (int idx = 0; idx < addSize; idx++) {
            // Copied again so the timeline never shares objects with the stored snapshot.
            TrackItem trackItem = modifyList.get(idx).copy();
            trackLayouts.setPIPItem(trackItem);
            copyItems.add(trackItem);
        }

        // Runs on the viewer's thread after the current work; each VideoSticker is placed with the
        // transform loaded from getMatrixValue.
        viewer.post(new Runnable() { @Override public void run() {
                LOG.i(TAG, "addPIPItem addNow:" + addNow);
                for (TrackItem trackItem : copyItems) {
                    Matrix matrix = new Matrix();
                    matrix.setValues(trackItem.getMatrixValue());
                    VideoSticker videoSticker = new VideoSticker(activity, trackItem);
                    viewer.addSticker(videoSticker, matrix);
                }
                viewer.reorder();
                viewer.seekPIP(currentVideoPosition);
        } });
    }
}
