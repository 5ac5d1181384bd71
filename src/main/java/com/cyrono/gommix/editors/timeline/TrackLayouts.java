/*
 * Groups up to three timeline track layouts (sound, PIP and deco) behind one object and forwards
 * add, set, update, remove, edit-mode, scroll and play-offset calls to whichever layouts have been
 * set, skipping absent ones. The setters install the layouts first; listener and thumbnail wiring
 * then reach only the layouts present at that moment. Methods that set, update or remove items
 * then call updateBottomViewState, which decides which layouts show a bottom view and whether the
 * shared expand button is visible. The isExpand flag is the one piece of shared state; it is
 * pushed to every layout and shown by the button's icon and top margin.
 */
package com.cyrono.gommix.editors.timeline;

import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.deco.DecoTrackLayout;
import com.cyrono.gommix.editors.timeline.pip.PIPTrackLayout;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.timeline.sound.SoundTrackLayout;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;

import java.util.ArrayList;

public class TrackLayouts {
    public static final int TRACK_TYPE_SOUND = 0;
    public static final int TRACK_TYPE_DECO = 1;
    public static final int TRACK_TYPE_PIP = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_STICKER = 4;

    /**
     * One instance is handed to every layout that is set, so the trackType argument is the only
     * way a callback can tell which track it came from.
     */
    public interface OnTrackClickListener {
        void onTrackClick(int trackType, int trackIndex, Parcelable item, boolean isAdd);
        void onTrackHandleDragged(int trackType);
        void onTrackMoved(int trackType);
        void onTrackDragStart(int trackType);
    }
    private SoundTrackLayout mSoundTrackLayout;
    private PIPTrackLayout mPIPTrackLayout;
    private DecoTrackLayout mDecoTrackLayout;
    private ImageButton mBtnExpandTrack;
    /**
     * Starts as true, so the timeline counts as expanded until setExpandTimeline is called.
     */
    private boolean isExpand = true;

    /**
     * The button must sit inside a RelativeLayout, because updateBtnExpand casts its layout params
     * to RelativeLayout.LayoutParams.
     */
    public TrackLayouts(ImageButton imageButton) {
        mBtnExpandTrack = imageButton;
    }

    public void setSoundTrackLayout(SoundTrackLayout soundTrackLayout) {
        mSoundTrackLayout = soundTrackLayout;
    }

    public void setPIPTrackLayout(PIPTrackLayout pipTrackLayout) {
        mPIPTrackLayout = pipTrackLayout;
    }

    public void setDecoTrackLayout(DecoTrackLayout decoTrackLayout) {
        mDecoTrackLayout = decoTrackLayout;
    }

    /**
     * A layout set after this call does not receive the listener, so the layout setters must run
     * first.
     */
    public void setOnTrackClickListener(OnTrackClickListener listener) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setOnTrackClickListener(listener);
        }
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setOnTrackClickListener(listener);
        }
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setOnTrackClickListener(listener);
        }
    }

    /**
     * Like the listener wiring, this reaches only the layouts already set; a later setter call
     * needs this to be repeated.
     */
    public void setVideoThumbnailView(RecyclerView videoThumbnailList, MaxHeightScrollView videoFrameScroll) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setVideoThumbnailView(videoThumbnailList, videoFrameScroll);
        }
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setVideoThumbnailView(videoThumbnailList, videoFrameScroll);
        }
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setVideoThumbnailView(videoThumbnailList, videoFrameScroll);
        }
    }

    /**
     * A layout that was never set counts as not dragging, so the result is true as soon as any one
     * present layout reports a drag.
     */
    public boolean isDragging() {
        boolean isDragging = false;
        if(mSoundTrackLayout != null) {
            isDragging = mSoundTrackLayout.isDragging();
        }
        boolean isPIPDragging = false;
        if(mPIPTrackLayout != null) {
            isPIPDragging = mPIPTrackLayout.isDragging();
        }
        boolean isDecoDragging = false;
        if(mDecoTrackLayout != null) {
            isDecoDragging = mDecoTrackLayout.isDragging();
        }
        return isDragging || isPIPDragging || isDecoDragging;
    }

    /**
     * Passes on whatever canAddItem returns for the position; -1 means only that no sound layout
     * is set.
     */
    public int findAddSoundTrackIndex(int position) {
        if(mSoundTrackLayout != null) {
            return mSoundTrackLayout.canAddItem(position);
        }
        return -1;
    }
    public int findAddPIPTrackIndex(int position) {

        if(mPIPTrackLayout != null) {
            return mPIPTrackLayout.canAddItem(position);
        }
        return -1;
    }
    public int findAddDecoTrackIndex(int position) {
        if(mDecoTrackLayout != null) {
            return mDecoTrackLayout.canAddItem(position);
        }
        return -1;
    }

    /**
     * These three overloads call their layout with no null check, so the matching layout must have
     * been set before they are used.
     */
    public boolean canNextAddItem(DecoItem deco) {
        return mDecoTrackLayout.canNextAddItem(deco);
    }

    public boolean canNextAddItem(TrackItem pip) {
        return mPIPTrackLayout.canNextAddItem(pip);
    }

    public boolean canNextAddItem(SoundItem sound) {
        return mSoundTrackLayout.canNextAddItem(sound);
    }

    public ArrayList<ArrayList<DecoItem>> getDecoTrackItems() {
        return mDecoTrackLayout.getTrackItems();
    }

    /**
     * Unlike setSoundItem, this does not call updateBottomViewState, so the bottom views and
     * expand button stay as they were until a later set, update or remove call.
     */
    public void addSoundItem(SoundItem soundItem) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.addItem(soundItem.getTrackIndex(), soundItem);
        }
    }

    public void setSoundItem(SoundItem soundItem) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setItem(soundItem.getTrackIndex(), soundItem);
            updateBottomViewState();
        }
    }

    public SoundItem getSoundItem(int trackIndex) {
        if(mSoundTrackLayout != null) {
            return mSoundTrackLayout.getSoundItem(trackIndex);
        }
        return null;
    }

    public void addDecoItem(DecoItem decoItem) {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.addItem(decoItem.getTrackIndex(), decoItem);
        }
    }

    public void setDecoItem(DecoItem decoItem) {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setItem(decoItem.getTrackIndex(), decoItem);
            updateBottomViewState();
        }
    }

    /**
     * The bottom views are refreshed even when updateItems returns false; with no deco layout the
     * result is false and nothing is refreshed.
     */
    public boolean updateDecoItems(ArrayList<DecoItem> modifyDecoList) {
        boolean result = false;
        if(mDecoTrackLayout != null) {
            result = mDecoTrackLayout.updateItems(modifyDecoList);
            updateBottomViewState();
        }
        return result;
    }

    public void updateDecoItem(DecoItem deco) {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.updateItem(deco.getTrackIndex(), deco);
            updateBottomViewState();
        }
    }

    public void updateDecoViews() {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.updateViews();
            updateBottomViewState();
        }
    }

    public void setSoundEditMode(SoundItem soundItem) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setEditMode(soundItem);
        }
    }

    public void setDecoEditMode(DecoItem decoItem) {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setEditMode(decoItem);
        }
    }

    /**
     * PIP items are placed by getPipTrackIndex, not by a generic track index as sound and deco
     * items are.
     */
    public void addPIPItem(TrackItem trackItem) {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.addItem(trackItem.getPipTrackIndex(), trackItem);
        }
    }

    public void setPIPItem(TrackItem trackItem) {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setItem(trackItem.getPipTrackIndex(), trackItem);
            updateBottomViewState();
        }
    }

    public boolean updatePIPItems(ArrayList<TrackItem> modifyTrackItems) {
        boolean result = false;
        if(mPIPTrackLayout != null) {
            result = mPIPTrackLayout.updateItems(modifyTrackItems);
            updateBottomViewState();
        }
        return result;
    }

    public void swapPIPItem(int trackIndex, int fromIndex, int toIndex) {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.swapPIPItem(trackIndex, fromIndex, toIndex);
        }
    }

    /**
     * Only resets the PIP views; unlike updateDecoViews it does not refresh the bottom views or
     * the expand button.
     */
    public void updatePIPViews() {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.resetView();
        }
    }

    public void setPIPEditMode(TrackItem trackItem) {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setEditMode(trackItem);
        }
    }

    /**
     * The same horizontal offset goes to every layout that is set, so all tracks scroll together
     * with the video.
     */
    public void setPlayOffset(int videoOffsetX) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setPlayOffset(videoOffsetX);
        }
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setPlayOffset(videoOffsetX);
        }
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setPlayOffset(videoOffsetX);
        }
    }

    public void removeSoundItem(SoundItem soundItem) {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.removeSoundItem(soundItem);
            updateBottomViewState();
        }
    }

    public void removeSoundItems() {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.removeSoundItems();
            updateBottomViewState();
        }
    }

    public void removeDecoItem(DecoItem deco) {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.removeItem(deco);
            updateBottomViewState();
        }
    }

    public void removeDecoItems() {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.removeItems();
            updateBottomViewState();
        }
    }
    public void removePIPItem(TrackItem trackItem) {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.remove(trackItem);
            updateBottomViewState();
        }
    }
    public void removePIPItems() {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.removePIPItems();
            updateBottomViewState();
        }
    }

    /**
     * The deco bottom view is shown only when sound items exist, and the PIP bottom view when
     * sound or deco items exist. For example, with only deco items the deco bottom view is hidden,
     * the PIP bottom view is shown, and the expand button becomes visible. With nothing anywhere
     * the button is set to GONE and its icon and margin are left unchanged.
     */
    private void updateBottomViewState() {
        boolean hasSound = false;
        if(mSoundTrackLayout != null) {
            hasSound = mSoundTrackLayout.getSoundItems().size() > 0;
        }
        boolean hasDeco = false;
        if(mDecoTrackLayout != null) {
            hasDeco = mDecoTrackLayout.getItems().size() > 0;
            mDecoTrackLayout.setVisibleBottomView(hasSound);
        }
         boolean hasPIP = false;
        if(mPIPTrackLayout != null) {
            hasPIP = mPIPTrackLayout.getTrackItems().size() > 0;
            mPIPTrackLayout.setVisibleBottomView(hasSound || hasDeco);
        }

        if(hasSound || hasDeco || hasPIP) {
            mBtnExpandTrack.setVisibility(View.VISIBLE);
            updateBtnExpand();

        } else {
            mBtnExpandTrack.setVisibility(View.GONE);
        }
    }

    /**
     * Expanded shows the collapse icon with a top margin of 10. Collapsed shows the expand icon,
     * with a margin of -1 when there is at most one timeline and 10 otherwise. Both values go
     * through Utils.getDimensionToPixel before use.
     */
    private void updateBtnExpand() {
        int timeLineCount = getTimelineCount();
        boolean isExpandTimeline = isExpandTimeline();
        LOG.i("TrackLayout", "updateBtnExpand expandTimeline:"+isExpandTimeline+" timeLineCount:"+timeLineCount);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnExpandTrack.getLayoutParams();
        if(isExpandTimeline) {
            mBtnExpandTrack.setImageResource(R.drawable.btn_timeline_collapse);
            params.topMargin = Utils.getDimensionToPixel(mBtnExpandTrack.getContext(), 10);
        } else {
            mBtnExpandTrack.setImageResource(R.drawable.btn_timeline_expand);
            float marginTop = timeLineCount <= 1 ? -1.f : 10.f;
            params.topMargin = Utils.getDimensionToPixel(mBtnExpandTrack.getContext(), marginTop);
        }
        // The params must be set back on the button for the new margin to be applied to the
        // layout.
        mBtnExpandTrack.setLayoutParams(params);
    }

    public void updateSoundViews() {
        if(mSoundTrackLayout != null) {
            // Always passes 0 to notifyDataSetChanged, whatever items have changed.
            mSoundTrackLayout.notifyDataSetChanged(0);
        }
    }

    public void saveBeforeSoundItems() {
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.saveBeforeItems();
        }
    }

    /**
     * With no sound layout this returns a new empty list, so anything added to it is not kept.
     */
    public ArrayList<SoundItem> getBeforeSoundItems() {
        if(mSoundTrackLayout != null) {
            return mSoundTrackLayout.getBeforeItems();
        }
        return new ArrayList<>();
    }

    public ArrayList<SoundItem> getSoundItems() {
        if(mSoundTrackLayout != null) {
            return mSoundTrackLayout.getSoundItems();
        }
        return new ArrayList<>();
    }

    public void saveBeforeDecoItems() {
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.saveBeforeItems();
        }
    }

    public ArrayList<DecoItem> getBeforeDecoItems() {
        if(mDecoTrackLayout != null) {
            return mDecoTrackLayout.getBeforeItems();
        }
        return new ArrayList<>();
    }

    /**
     * Looks up a deco item by player offset and track row; it returns null when no deco layout is
     * set.
     */
    public DecoItem getDecoItem(int playerOffsetX, int trackIndex) {
        if(mDecoTrackLayout != null) {
            return mDecoTrackLayout.getItem(playerOffsetX, trackIndex);
        }
        return null;
    }

    public ArrayList<DecoItem> getDecoItems() {
        if(mDecoTrackLayout != null) {
            return mDecoTrackLayout.getItems();
        }
        return new ArrayList<>();
    }

    /**
     * When a deco layout is set, the result is the same list that getDecoItems returns; otherwise
     * it is a new empty list.
     */
    public ArrayList<DecoItem> getModifyDecoItems() {
        if(mDecoTrackLayout != null) {
            ArrayList<DecoItem> beforeItems = getBeforeDecoItems();
            ArrayList<DecoItem> afterItems = getDecoItems();
            ArrayList<DecoItem> modify = new ArrayList<>();
            int beforeCount = beforeItems.size();
            int afterCount = afterItems.size();

            return mDecoTrackLayout.getItems();
        }
        return new ArrayList<>();
    }

    /**
     * Keeps the deco order and includes only items that are TextItem instances; it is empty when
     * no deco layout is set.
     */
    public ArrayList<TextItem> getDecoTextItems() {
        ArrayList<DecoItem> items = getDecoItems();
        ArrayList<TextItem> texts = new ArrayList<>();
        for(DecoItem deco : items) {
            if(deco instanceof TextItem) {
                texts.add((TextItem)deco);
            }
        }
        return texts;
    }
    /**
     * Works the same way as getDecoTextItems but keeps StickerItem instances.
     */
    public ArrayList<StickerItem> getDecoStickerItems() {
        ArrayList<DecoItem> items = getDecoItems();
        ArrayList<StickerItem> stickers = new ArrayList<>();
        for(DecoItem deco : items) {
            if(deco instanceof StickerItem) {
                stickers.add((StickerItem)deco);
            }
        }
        return stickers;
    }

    public void saveBeforePIPItems() {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.saveBeforeItems();
        }
    }

    public ArrayList<TrackItem> getBeforePIPItems() {
        if(mPIPTrackLayout != null) {
            return mPIPTrackLayout.getBeforeItems();
        }
        return new ArrayList<>();
    }

    public ArrayList<TrackItem> getPIPItems() {
        if(mPIPTrackLayout != null) {
            return mPIPTrackLayout.getTrackItems();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the items of one PIP track row, or a new empty list when no PIP layout is set.
     */
    public ArrayList<TrackItem> getPIPItems(int trackIndex) {
        if(mPIPTrackLayout != null) {
            return mPIPTrackLayout.getTrackItems(trackIndex);
        }
        return new ArrayList<>();
    }

    public boolean isExpandTimeline() {
        return isExpand;
    }

    /**
     * Sound adds one per item, deco adds one per track row, and PIP adds at most one however many
     * items it holds. For example, 2 sound items, 3 deco rows and any PIP items give 6.
     * updateBtnExpand uses this count to choose the collapsed margin.
     */
    public int getTimelineCount() {
        int timeLineCount = 0;
        if(mSoundTrackLayout != null) {
            timeLineCount += mSoundTrackLayout.getSoundItems().size();
        }
        if(mDecoTrackLayout != null) {
            timeLineCount += mDecoTrackLayout.getTrackItems().size();
        }
        if(mPIPTrackLayout != null && mPIPTrackLayout.getTrackItems().size() > 0) {
            timeLineCount++;
        }
        return timeLineCount;
    }

    /**
     * The icon and margin are updated right away, but the button's visibility is left to
     * updateBottomViewState.
     */
    public void setExpandTimeline(boolean isExpand) {
        this.isExpand = isExpand;
        if(mDecoTrackLayout != null) {
            mDecoTrackLayout.setExpand(isExpand);
        }
        if(mSoundTrackLayout != null) {
            mSoundTrackLayout.setExpand(this.isExpand);
        }
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.setExpand(this.isExpand);
        }

        updateBtnExpand();
    }

    /**
     * Passing null clears edit mode in each layout, in the order deco, PIP, then sound.
     */
    public void removeEditMode() {
        setDecoEditMode(null);
        setPIPEditMode(null);
        setSoundEditMode(null);
    }

    /**
     * Chooses the layout by the item's runtime type; a null or any other type gives 0. The
     * matching layout must be set, since it is called with no null check.
     */
    public int getTrackLineOffsetY(Parcelable track) {
        if(track instanceof DecoItem) {
            return mDecoTrackLayout.getTrackLineOffsetY((DecoItem) track);
        } else if(track instanceof TrackItem) {
            return mPIPTrackLayout.getTrackLineOffsetY((TrackItem) track);
        } else if(track instanceof SoundItem) {
            return mSoundTrackLayout.getTrackLineOffsetY((SoundItem)track);
        }

        return 0;
    }

    /**
     * Sends the item to the layout that matches its runtime type; a null or any other type is
     * ignored.
     */
    public void updateScrollPosition(Parcelable tracks) {
        if(tracks instanceof DecoItem) {
            mDecoTrackLayout.updateScrollPosition((DecoItem)tracks);
        } else if(tracks instanceof TrackItem) {
            mPIPTrackLayout.updateScrollPosition((TrackItem)tracks);
        } else if(tracks instanceof SoundItem) {
            mSoundTrackLayout.updateScrollPosition((SoundItem) tracks);
        }
    }

    public void debugPIP() {
        if(mPIPTrackLayout != null) {
            mPIPTrackLayout.debug();
        }
    }
}
