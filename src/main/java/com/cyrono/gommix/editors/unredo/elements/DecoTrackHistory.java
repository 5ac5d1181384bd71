/*
 * Records a decoration edit (text and image stickers) as copies of the deco item list before and
 * after the change, plus the viewer width and timeline-expansion flag at that moment. modifyItem
 * diffs the two lists to find the removed or added items. addDecoItem takes that difference,
 * registers copies with the TrackLayouts and rebuilds the matching stickers on the StickerView.
 * Both lists must be filled through the setters first, since the diff reads only the stored
 * copies.
 */
package com.cyrono.gommix.editors.unredo.elements;

import android.graphics.Matrix;

import com.cyrono.gommix.editors.EditorActivity;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;

import java.util.ArrayList;

import sticker.ImageSticker;
import sticker.StickerView;
import sticker.TextSticker;

public class DecoTrackHistory extends HistoryItem {
    private static final String TAG = "DecoTrackHistory";

    /**
     * Snapshots hold copies, so later edits to the live items do not change what an undo or redo
     * restores.
     */
    private final ArrayList<DecoItem> beforeItemList  = new ArrayList<>();
    private final ArrayList<DecoItem> afterItemList = new ArrayList<>();
    private int  width;
    private boolean expandTimeline;

    public DecoTrackHistory(int function, int width, boolean expandTimeline) {
        super(function);
        this.width = width;
        this.expandTimeline = expandTimeline;
    }

    public ArrayList<DecoItem> getBeforeItemList() {
        return beforeItemList;
    }

    public ArrayList<DecoItem> getAfterItemList() {
        return afterItemList;
    }

    public void setBeforeItemList(ArrayList<DecoItem> list) {
        beforeItemList.clear();
        for(DecoItem item : list) {
            beforeItemList.add(item.copy());
        }

        LOG.i(TAG, "FUNCTION_REMOVE_STICKER beforeSize:"+beforeItemList.size());
    }

    public void setAfterItemList(ArrayList<DecoItem> list) {
        afterItemList.clear();
        for(DecoItem item : list) {
            afterItemList.add(item.copy());
        }

        LOG.i(TAG, "FUNCTION_REMOVE_STICKER afterSize:"+afterItemList.size());
    }

    public int getWidth() {
        return width;
    }

    public boolean isExpandTimeline() {
        return expandTimeline;
    }

    /**
     * True when no width was recorded (0) or the viewer still has the recorded width; for example,
     * a recorded 1080 against a viewer now 720 wide gives false.
     */
    public static boolean addNow(int width, StickerView viewer) {
        return width == 0 || width == viewer.getWidth();
    }

    /**
     * Restores the timeline-expansion flag only when a TrackLayouts is given; passing null skips
     * that step.
     */
    public static ArrayList<DecoItem> modifyItem(DecoTrackHistory history, TrackLayouts trackLayouts) {
        if (trackLayouts != null) {
            boolean expandTimeline = history.isExpandTimeline();
            if (trackLayouts.isExpandTimeline() != expandTimeline) {
                trackLayouts.setExpandTimeline(expandTimeline);
            }
        }

        ArrayList<DecoItem> beforeItemList = history.getBeforeItemList();
        ArrayList<DecoItem> afterItemList = history.getAfterItemList();
        ArrayList<DecoItem> modifyItemList = new ArrayList<>();

        for(DecoItem decoItem : beforeItemList) {
            LOG.i(TAG, "TrackLine Before:" + decoItem.getTrackIndex());
        }
        LOG.i(TAG, "TrackLine ----------------------------");

        for(DecoItem decoItem : afterItemList) {
            LOG.i(TAG, "TrackLine After:" + decoItem.getTrackIndex());
        }
        LOG.i(TAG, "TrackLine ----------------------------");

        // 비교한다
        if (beforeItemList.size() > afterItemList.size()) {
            // When before holds more items than after, the edit removed items, and the result is
            // every before item with no equal item in after, judged by DecoItem.equals; before [A,
            // B, C] and after [A, C] yields [B].
            for (DecoItem decoItem:beforeItemList) {
                boolean add = true;
                for (DecoItem afterItem:afterItemList) {
                    // 이전과 다음 비교
                    if (afterItem.equals(decoItem)) {
                        add = false;
                        break;
                    }
                }

                if(add) {
                    modifyItemList.add(decoItem);
                }
            }
        } else {
            // Otherwise, including equal sizes, the result is every after item with no equal item
            // in before, i.e. the added items; before [A] and after [A, D] yields [D].
            for (DecoItem decoItem:afterItemList) {
                boolean add = true;
                for (DecoItem beforeItem:beforeItemList) {
                    // 이전과 다음 비교
                    if (decoItem.equals(beforeItem)) {
                        add = false;
                        break;
                    }
                }
                if(add) {
                    modifyItemList.add(decoItem);
                }
            }
        }

        for(DecoItem decoItem : afterItemList) {
            LOG.e(TAG, "TrackLine Modify:" + decoItem.getTrackIndex());
        }

        return modifyItemList;
    }

    /**
     * Each diff item is copied again so the stored snapshot is never shared with the timeline,
     * then registered with trackLayouts at once, while its sticker is built later on the viewer's
     * thread.
     */
    public static void addDecoItem(final EditorActivity activity, DecoTrackHistory history, TrackLayouts trackLayouts, final StickerView viewer) {
        final boolean addNow = addNow(history.getWidth(), viewer);
        boolean expandTimeline = history.isExpandTimeline();
        if (trackLayouts.isExpandTimeline() != expandTimeline) {
            trackLayouts.setExpandTimeline(expandTimeline);
        }

        // Null is passed because the expansion flag was already synced just above.
        ArrayList<DecoItem> modifyList = modifyItem(history, null);
        // sticker add
        final int addSize = modifyList.size();
        final ArrayList<DecoItem> copyItems = new ArrayList<>();
        for (int idx = 0; idx < addSize; idx++) {
            DecoItem decoItem = modifyList.get(idx).copy();
            trackLayouts.setDecoItem(decoItem);
            copyItems.add(decoItem);
        }

        // Sticker creation is posted to the viewer's message queue, so it runs after the current
        // UI work, when the timeline items are already registered.
        viewer.post(new Runnable() { @Override public void run() {
                LOG.i(TAG, "addDecoItem addNow:" + addNow);
                for (DecoItem decoItem : copyItems) {
                    Matrix matrix = new Matrix();
                    matrix.setValues(decoItem.getMatrixValue());
                    // A TextItem becomes a TextSticker styled from its stored fields; every other
                    // item is treated as a StickerItem and shown as an ImageSticker.
                    if (decoItem instanceof TextItem) {
                        TextItem textItem = (TextItem) decoItem;
                        TextSticker textSticker = new TextSticker(activity);
                        textSticker.setText(textItem.getTitle())
                                .setTextColor(textItem.getColor())
                                .setAlpha(textItem.getOpacity())
                                .setTextAlign(textItem.getAlignment())
                                .setTypeface(textItem.getTypeface())
                                .resizeText(Utils.getDisplayWidth(activity))
                                .setTextItem(textItem);
                        viewer.addSticker(textSticker, matrix);
                    } else {
                        StickerItem stickerItem = (StickerItem)decoItem;
                        ImageSticker imageSticker = new ImageSticker(activity, stickerItem);

                        viewer.addSticker(imageSticker, matrix);
                    }
                }

                viewer.reorder();
        } });
    }
}
