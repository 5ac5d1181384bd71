package com.cyrono.gommix.editors;
import android.view.View;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.DecoTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.HistoryItem;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import java.util.List;

import sticker.ImageSticker;
import sticker.StickerView;

/**
 * Editor screen that listens to the player, the timeline, the function panels and the edit
 * history, and applies undo and redo by rebuilding the affected tracks from the stored item lists.
 */
public class EditorActivity extends BaseActivity implements Player.Listener, View.OnClickListener, FunctionLayoutListener,
        OnExternalSoundFileSelected, EncodingOptionsDialog.OnEncodingOptionsListener,
        TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener,
        EditHistory.OnHistoryListener,
        StickerImageFragment.OnStickerImageClick {

    private FunctionAddStickerLayout mFunctionAddStickerLayout;
    /**
     * Built once; a track item's filter field is used as an index into this list, so its order
     * must match the one used when the filter was chosen.
     */
    private final List<FilterType> filterTypes = FilterType.createFilterList();
    private TrackLayouts mTrackLayouts;
    private StickerView mStickerView;
    private GExoPlayer mGExoPlayer;
    private EPlayerView mEPlayerView;
    /**
     * Video tracks in timeline order; the undo, redo and aspect-ratio code reads index 0 and
     * mCurrentTrackIndex, so it must not be empty while those run.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * Timeline start offset of the current track, refreshed from the track whenever the track list
     * is replaced.
     */
    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;
    private Toaster mToaster = new Toaster();
    /**
     * Stickers added but not yet applied; the current size is the position index given to the next
     * sticker.
     */
    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    /**
     * Restores the "before" lists of a history item. Every branch except the sound one expects the
     * restored lists to still contain mCurrentTrackIndex.
     */
    @Override
    public void onUndo(HistoryItem item) {
        LOG.d("EditorActivity", "------ onUndo");
        if (item != null) {
            pause();
            hideSubMenus(0, false);
            hideSubMenus(1, false);
            int function = item.getFunction();
            // The player is cleared and fed the restored list before the track index changes, and
            // the offset is read only afterwards, because the index may now point at a different
            // track.
            if (function == 7 || function == 1 || function == 200 || function == 201 || function == 202
                    || function == 203) {
                VideoTrackHistory history = (VideoTrackHistory) item;
                int trackIndex = history.getTrackIndex();
                mTrackItems.clear();
                mTrackItems.addAll(history.getBeforeTrackItemList());
                mGExoPlayer.clear();
                mGExoPlayer.setDataSource(mTrackItems);
                changeTrackIndex(trackIndex);
                initThumbnails();
                mOffsetDuration = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                seekTo(mOffsetDuration);
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                float trackSpeedRatio = item1.speedRatio;
                // Timeline time equals the track's start offset plus the time played in the clip,
                // scaled by the speed ratio. Example: offset 3000, position 5000, play start 2000,
                // ratio 1.5 gives 3000 + 3000 * 1.5 = 7500, which scrolls by -450.
                int exceptTime = Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition() - item1.getPlayStartTime()) * trackSpeedRatio);
                // convert the play time to a timeline pixel offset
                scrollRecyclerView(-Math.round(exceptTime / 16.666666F));
            } else if (function == 5 || function == 6) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                mGExoPlayer.setVolume(item1.volume);
                // item1.filter selects from filterTypes, so it must be a valid index into that
                // list.
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(item1.filter), this), item1);
                initThumbnails();
            } else if (function == 8 || function == 9) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                mEPlayerView.setRotate(item1.rotate, item1.hflip);
            } else if (function == 14) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
                setTransition(mTrackItems.get(mCurrentTrackIndex));
                initThumbnails();
            } else if (function == 15) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
            } else if (function == 2 || function == 3 || function == 4) {
                mTrackLayouts.removeSoundItems();
                mGExoPlayer.removeAudioSources();
                ArrayList<SoundItem> items = ((SoundTrackHistory) item).getBeforeItemList();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        // The same copied instance goes to the timeline and to the player, so both
                        // refer to one object per sound.
                        SoundItem inner = items.get(i).copy();
                        mTrackLayouts.setSoundItem(inner);
                        mGExoPlayer.setAudioSource(inner);
                        mGExoPlayer.setAudioVolume(inner);
                    }
                }
                // Seeking afterwards lines the new audio sources up with the current video
                // position.
                int offsetTime = getCurrentVideoPosition(mCurrentTrackIndex);
                seekTo(offsetTime);
            } else if (function == 101 || function == 106) {
                ArrayList<TrackItem> pipItems = PIPTrackHistory.modifyItem((PIPTrackHistory) item, mTrackLayouts);

                for (int i = 0, s = pipItems.size(); i < s; i++) {
                    TrackItem pipItem = pipItems.get(i);
                    mTrackLayouts.removePIPItem(pipItem);
                    mStickerView.removePIPItem(pipItem);
                }
                // Seeking keeps the remaining picture-in-picture layers in step with the video
                // position after the removal.
                mStickerView.seekPIP(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (function == 102 || function == 104) {
                int startOffset = getCurrentVideoPosition(mCurrentTrackIndex);
                PIPTrackHistory.addPIPItem(EditorActivity.this,
                        (PIPTrackHistory) item, mTrackLayouts, mStickerView, startOffset);
            } else if (function == 301 || function == 304) {
                ArrayList<DecoItem> decoItems = DecoTrackHistory.modifyItem((DecoTrackHistory) item, mTrackLayouts);

                for (int i = 0, s = decoItems.size(); i < s; i++) {
                    mTrackLayouts.removeDecoItem(decoItems.get(i));
                    mStickerView.removeDecoItem(decoItems.get(i));
                }
            } else if (function == 303) {
                DecoTrackHistory.addDecoItem(EditorActivity.this, (DecoTrackHistory) item, mTrackLayouts, mStickerView);
            } else if (function == 100) {
                PIPTrackHistory pipTrackHistory = (PIPTrackHistory) item;
                // The timeline expand state is restored before updating the items so the items are
                // laid out in the stored mode. Redo uses this same stored flag.
                boolean isExpandTimelineBefore = pipTrackHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<TrackItem> pipItems = pipTrackHistory.getBeforeItemList();
                mTrackLayouts.updatePIPItems(pipItems);
                // Posted to the view's queue, so it runs after the timeline update. It reads the
                // items back from mTrackLayouts at that point, not from pipItems.
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(), "FUNCTION_CUTTER_PIP undo");
                        mStickerView.reorder();
                    }
                });

            } else if (function == 103) {
                PIPTrackHistory pipTrackHistory = (PIPTrackHistory) item;
                boolean isExpandTimelineBefore = pipTrackHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<TrackItem> pipItems = pipTrackHistory.getBeforeItemList();
                mTrackLayouts.updatePIPItems(pipItems);
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(), "FUNCTION_EDIT_PIP undo");
                        mStickerView.reorder();
                        // The position is read when the runnable runs, after the items have been
                        // replaced.
                        int seekOffsetPIP = getCurrentVideoPosition(mCurrentTrackIndex);
                        mStickerView.seekPIP(seekOffsetPIP);
                        mStickerView.updateVolume();

                    }
                });
            } else if (function == 302) {
                DecoTrackHistory decoHistory = (DecoTrackHistory) item;
                boolean isExpandTimelineBefore = decoHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<DecoItem> decoItems = decoHistory.getBeforeItemList();
                mTrackLayouts.updateDecoItems(decoItems);
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updateDecoItems(mTrackLayouts.getDecoItems(), "undo true");
                        mStickerView.reorder();
                    }
                });
            }

        }

        // Runs even when the item is null, and always uses the first track's aspect ratio and
        // scale type, so mTrackItems needs at least one entry.
        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
        updateTotalPlayTime();
        updateAddTrack();
        updatePreviewSize();
        updateUndoRedoViewState();
    }

    /**
     * Mirror of onUndo that applies the "after" lists; add and remove are swapped for the
     * picture-in-picture and deco codes.
     */
    @Override
    public void onRedo(HistoryItem item) {
        LOG.i("EditorActivity", "------ onRedo");
        if (item != null) {
            pause();
            hideSubMenus(0, false);
            hideSubMenus(1, false);
            int function = item.getFunction();
            if (function == 7 || function == 1 || function == 200 || function == 201 || function == 202
                    || function == 203) {
                VideoTrackHistory history = (VideoTrackHistory) item;
                int trackIndex = history.getTrackIndex();
                mTrackItems.clear();
                mTrackItems.addAll(history.getAfterTrackItemList());
                mGExoPlayer.clear();
                mGExoPlayer.setDataSource(mTrackItems);
                changeTrackIndex(trackIndex);
                initThumbnails();
                mOffsetDuration = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                float trackSpeedRatio = item1.speedRatio;
                // Same mapping as in onUndo. Unlike onUndo, no seekTo is issued before the player
                // position is read here.
                int exceptTime = Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition()
                        - item1.getPlayStartTime()) * trackSpeedRatio);
                // convert the play time to a timeline pixel offset
                scrollRecyclerView(-Math.round(exceptTime / 16.666666F));
            } else if (function == 5 || function == 6) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                mGExoPlayer.setVolume(item1.volume);
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(item1.filter), this), item1);

                initThumbnails();
            } else if (function == 8 || function == 9) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
                TrackItem item1 = mTrackItems.get(mCurrentTrackIndex);
                mEPlayerView.setRotate(item1.rotate, item1.hflip);
            } else if (function == 14) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
                setTransition(mTrackItems.get(mCurrentTrackIndex));
                initThumbnails();
            } else if (function == 15) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
            } else if (function == 2 || function == 3 || function == 4) {
                mTrackLayouts.removeSoundItems();
                mGExoPlayer.removeAudioSources();
                ArrayList<SoundItem> items = ((SoundTrackHistory) item).getAfterItemList();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        // The same copied instance is shared by the timeline and the player, as in
                        // onUndo.
                        SoundItem inner = items.get(i).copy();
                        mTrackLayouts.setSoundItem(inner);
                        mGExoPlayer.setAudioSource(inner);
                        mGExoPlayer.setAudioVolume(inner);
                    }
                }
                int offsetTime = getCurrentVideoPosition(mCurrentTrackIndex);
                seekTo(offsetTime);
            } else if (function == 101 || function == 106) {
                int startOffset = getCurrentVideoPosition(mCurrentTrackIndex);
                PIPTrackHistory.addPIPItem(EditorActivity.this, (PIPTrackHistory) item,
                        mTrackLayouts, mStickerView, startOffset);
            } else if (function == 102 || function == 104) {
                ArrayList<TrackItem> pipItems = PIPTrackHistory.modifyItem((PIPTrackHistory) item, mTrackLayouts);

                for (int i = 0, s = pipItems.size(); i < s; i++) {
                    TrackItem pipItem = pipItems.get(i);
                    mTrackLayouts.removePIPItem(pipItem);
                    mStickerView.removePIPItem(pipItem);
                }
                mStickerView.seekPIP(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (function == 301 || function == 304) {
                DecoTrackHistory.addDecoItem(EditorActivity.this, (DecoTrackHistory) item, mTrackLayouts, mStickerView);
            } else if (function == 303) {
                ArrayList<DecoItem> decoItems = DecoTrackHistory.modifyItem((DecoTrackHistory) item, mTrackLayouts);
                for (int i = 0, s = decoItems.size(); i < s; i++) {
                    mTrackLayouts.removeDecoItem(decoItems.get(i));
                    mStickerView.removeDecoItem(decoItems.get(i));
                }
            } else if (function == 100) {
                PIPTrackHistory pipTrackHistory = (PIPTrackHistory) item;
                boolean isExpandTimelineBefore = pipTrackHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<TrackItem> pipItems = pipTrackHistory.getAfterItemList();
                mTrackLayouts.updatePIPItems(pipItems);
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(), "redo true");
                        mStickerView.reorder();
                    }
                });

            } else if (function == 103) {
                PIPTrackHistory pipTrackHistory = (PIPTrackHistory) item;
                boolean isExpandTimelineBefore = pipTrackHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<TrackItem> pipItems = pipTrackHistory.getAfterItemList();
                mTrackLayouts.updatePIPItems(pipItems);
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(), "FUNCTION_EDIT_PIP redo");
                        mStickerView.reorder();
                        int seekOffsetPIP = getCurrentVideoPosition(mCurrentTrackIndex);
                        mStickerView.seekPIP(seekOffsetPIP);
                        mStickerView.updateVolume();

                    }
                });
            } else if (function == 302) {
                DecoTrackHistory decoHistory = (DecoTrackHistory) item;
                boolean isExpandTimelineBefore = decoHistory.isExpandTimeline();
                boolean isExpand = mTrackLayouts.isExpandTimeline();
                if (isExpand != isExpandTimelineBefore) {
                    mTrackLayouts.setExpandTimeline(isExpandTimelineBefore);
                }
                ArrayList<DecoItem> decoItems = decoHistory.getAfterItemList();
                mTrackLayouts.updateDecoItems(decoItems);
                mStickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mStickerView.updateDecoItems(mTrackLayouts.getDecoItems(), "redo true");
                        mStickerView.reorder();
                    }
                });
            }

        }

        // Same as onUndo, it needs a non-empty track list, even for a null item.
        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
        updateTotalPlayTime();
        updateAddTrack();
        updatePreviewSize();
        updateUndoRedoViewState();
    }

    /**
     * Adds a sticker at the current play time. A negative track index means no track covers that
     * time, and only a toast is shown.
     */
    @Override
    public void onStickerAddImage(StickerImageData stickerImageData) {
        int currentPlayTime = getCurrentVideoPosition(mCurrentTrackIndex);
        int trackIndex = mFunctionAddStickerLayout.findAddStickerTrackIndex(currentPlayTime);
        // The current play time is pushed to the display before the sticker is created, so the
        // sticker and the shown time agree.
        updateCurrentPlayTime(currentPlayTime);

        LOG.i("EditorActivity", "FUNCTION_ADD_STICKER onStickerAddImage trackIndex:" +
                trackIndex + " size:" + mTrackLayouts.getDecoItems().size());

        if (trackIndex >= 0) {
            StickerItem stickerItem = new StickerItem(trackIndex);
            // The sticker starts at the current play time with a fixed initial length of 4000, in
            // the same units as the play offset.
            stickerItem.setPlayOffset(currentPlayTime);
            stickerItem.setPlayDuration(4000);
            stickerItem.setStickerData(stickerImageData);

            mFunctionAddStickerLayout.setStickerItem(stickerItem);

            ImageSticker sticker = new ImageSticker(this, stickerItem, true);
            // The list size is read before the new sticker is appended, so the first pending
            // sticker gets 0, the next 1, and so on. Moving the add above this call would shift
            // every index by one.
            mStickerView.addSticker(sticker, 2,
                    mDrawableStickerBeforeApply.size(), mStickerView.getHeight());
            mDrawableStickerBeforeApply.add(sticker);
            // The whole pending list is handed over again after each add, so the view always sees
            // every unapplied sticker.
            mStickerView.setDrawableStickerBeforeApply(mDrawableStickerBeforeApply);

            mStickerView.checkSticker();
        } else {
            mToaster.showToast(getApplicationContext(), R.string.error_add_sticker_current_position);
        }


    }

    @Override
    public void onFunctionBackGroundColor(int color) {

    }
}
