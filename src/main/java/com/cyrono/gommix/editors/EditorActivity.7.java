package com.cyrono.gommix.editors;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.DecoTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.LOG;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;
import sticker.VideoSticker;

/**
 * Editor screen that keeps the video timeline, the track layouts, the sticker overlay and the
 * player in step. Undo entries are built from item lists snapshotted before an edit.
 */
public class EditorActivity extends BaseActivity
        implements Player.Listener, View.OnClickListener, FunctionLayoutListener, OnExternalSoundFileSelected,
        EncodingOptionsDialog.OnEncodingOptionsListener,
        TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener,
        EditHistory.OnHistoryListener,
        StickerImageFragment.OnStickerImageClick {

    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * Timeline time (ms) before the current clip. It is added to clip-local positions to get
     * timeline positions.
     */
    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;


    private GExoPlayer mGExoPlayer;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;


    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };

    private TrackLayouts mTrackLayouts;
    private StickerView mStickerView;

    @Override
    public void onFunctionTransitionChanged(int code, boolean rewind, boolean isPlaying, boolean reverse) {
        LOG.i("EditorActivity", "onFunctionTransitionChanged:" + code + " transitionFirstOnly:" + rewind);
        int duration = 0;
        // Switch clips before reading mTrackItems, so code must be a valid index into it.
        changeTrackIndex(code);
        TrackItem trackItem = mTrackItems.get(code);
        if (rewind) {
            if (!reverse) {
                start();
                duration = trackItem.getTransitionDelay();
            }
        } else {
            // A play end time of 0 means no end was set, so the clip's full length is used.
            int endTime = trackItem.getPlayEndTime() == 0 ?
                    trackItem.getMaxDuration() :
                    trackItem.getPlayEndTime();
            // Seeks to just before the outgoing transition: the clip's played length scaled by
            // speedRatio, plus the clip offset, minus the transition delay and a further 100 ms.
            // Example: start 1000, end 5000, ratio 1.0, offset 2000, delay 500 gives 4000 + 2000 -
            // 500 - 100 = 5400.
            seekTo(Math.round((endTime - trackItem.getPlayStartTime()) * trackItem.speedRatio) + mOffsetDuration - trackItem.getTransitionDelay() - 100);

            if (!reverse) {
                start();
                // Covers the lead-in and lead-out of the transition plus 400 ms. A delay of 500
                // gives 1400 ms.
                duration = (trackItem.getTransitionDelay() * 2) + 400;
            }
        }
        if (!reverse) {
            // Cleared first so only one pending transition callback exists, even on repeated
            // calls.
            mAnimationHandler.removeCallbacks(mTransitionRunnable);
            mAnimationHandler.postDelayed(mTransitionRunnable, duration);
            LOG.i("EditorActivity", "mTransitionRunnable postDelayed:" + duration);

        }
    }

    // type 0: sound track, 1: deco track, 2: PIP track
    @Override
    public void onTrackClick(int type, int index, Parcelable item, boolean scroll) {
        LOG.i("EditorActivity", "onTrackClick DecoTrack type:" + type + " seeking:" + scroll + " item:" + (item != null) + " index:" + index);
        if (type == 0) {
            if (item != null) {
                // Only the clicked track type stays in edit mode. The other types are cleared.
                mTrackLayouts.setDecoEditMode(null);
                mTrackLayouts.setPIPEditMode(null);
                mStickerView.removeHandlingSticker();
                // Snapshot taken before editing starts, used later as the "before" list of an undo
                // entry.
                mTrackLayouts.saveBeforeSoundItems();
                showSubMenus(1, item);

                if (scroll) {
                    int offset = ((SoundItem) item).getPlayOffset();
                    int duration = getTotalVideoPlayTime();
                    // Clamp to the total play time so the clip lookup and the seek stay in range.
                    if (offset >= duration) {
                        offset = duration;
                    }
                    int trackIndex = getCurrentTrackIndex(offset);
                    if (mCurrentTrackIndex != trackIndex) {
                        changeTrackIndex(trackIndex);
                    }

                    seekTo(offset);
                    TrackItem trackItem = mTrackItems.get(trackIndex);
                    float speedRatio = trackItem.speedRatio;
                    // Converts timeline ms to scroll units at 16.67 ms each, which is 60 units per
                    // second. Example: offset 2000, position 3000, start 1000, ratio 1.0 gives
                    // 4000 ms, which is 240 units, passed as -240.
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / 16.666666F));

                    LOG.i("EditorActivity", "onTrackClick seekTo:" + offset);
                    // Drops any pending progress update so it does not override the position just
                    // set.
                    mAnimationHandler.removeCallbacks(mAnimationRunnable);
                }

                mTrackLayouts.updateScrollPosition(item);
            } else {
                // A null item means deselection, so both sub menus are closed.
                hideSubMenus(0, true);
                hideSubMenus(1, true);
            }
        } else if (type == 1) {
            if (item != null) {
                mTrackLayouts.setPIPEditMode(null);
                mTrackLayouts.setSoundEditMode(null);

                int count = mStickerView.getStickerCount();
                // Only the first sticker whose item equals the clicked item becomes the handled
                // one. If none matches, the handled sticker is left as it was.
                for (int i = 0; i < count; i++) {
                    Sticker sticker = mStickerView.getSticker(i);
                    if (sticker instanceof TextSticker) {
                        if (((TextSticker) sticker).getTextItem().equals(item)) {
                            mStickerView.setHandlingSticker(sticker);
                            break;
                        }
                    } else if (sticker instanceof ImageSticker) {
                        if (((ImageSticker) sticker).getStickerItem().equals(item)) {
                            mStickerView.setHandlingSticker(sticker);
                            break;
                        }
                    }
                }
                mTrackLayouts.saveBeforeDecoItems();
                showSubMenus(1, item);

                if (scroll) {
                    int offset = ((DecoItem) item).getPlayOffset();
                    int duration = getTotalVideoPlayTime();
                    if (offset >= duration) {
                        offset = duration;
                    }
                    int trackIndex = getCurrentTrackIndex(offset);
                    if (mCurrentTrackIndex != trackIndex) {
                        changeTrackIndex(trackIndex);
                    }

                    seekTo(offset);
                    TrackItem trackItem = mTrackItems.get(trackIndex);
                    float speedRatio = trackItem.speedRatio;
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / 16.666666F));

                    LOG.i("EditorActivity", "onTrackClick seekTo:" + offset);
                    mAnimationHandler.removeCallbacks(mAnimationRunnable);
                }
                mTrackLayouts.updateScrollPosition(item);
            } else {
                hideSubMenus(0, true);
                hideSubMenus(1, true);
            }
        } else if (type == 2) {
            LOG.i("EditorActivity", "onTrackClick TRACK_TYPE_PIP index:" + index);
            if (item != null) {
                mTrackLayouts.setDecoEditMode(null);
                mTrackLayouts.setSoundEditMode(null);

                int count = mStickerView.getStickerCount();
                for (int i = 0; i < count; i++) {
                    Sticker sticker = mStickerView.getSticker(i);
                    if (sticker instanceof VideoSticker) {
                        VideoSticker videoSticker = (VideoSticker) sticker;
                        if (videoSticker.getTrackItem().equals(item)) {
                            mStickerView.setHandlingSticker(sticker);
                            break;
                        }
                    }
                }
                mTrackLayouts.saveBeforePIPItems();
                // Sub index i is the item's position among PIP items sharing this z-order index.
                // If it is not found, the PIP editor is not updated.
                ArrayList<TrackItem> sameZOrderTrackItems = mTrackLayouts.getPIPItems(index);
                for (int i = 0; i < sameZOrderTrackItems.size(); i++) {
                    if (sameZOrderTrackItems.get(i).equals(item)) {
                        LOG.i("EditorActivity", "onTrackClick TRACK_TYPE_PIP sub index:" + i);
                        mFunctionPIPEditorLayout2.setTrackItems(sameZOrderTrackItems, i);
                        break;
                    }
                }
                showSubMenus(1, item);

                if (scroll) {
                    // PIP items are located by start offset, not play offset.
                    int offset = ((TrackItem) item).getStartOffset();
                    int duration = getTotalVideoPlayTime();
                    if (offset >= duration) {
                        offset = duration;
                    }
                    int trackIndex = getCurrentTrackIndex(offset);
                    if (mCurrentTrackIndex != trackIndex) {
                        changeTrackIndex(trackIndex);
                    }

                    seekTo(offset);
                    TrackItem trackItem = mTrackItems.get(trackIndex);
                    float speedRatio = trackItem.speedRatio;
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / 16.666666F));

                    LOG.i("EditorActivity", "onTrackClick seekTo:" + offset);
                    mAnimationHandler.removeCallbacks(mAnimationRunnable);
                }
                mTrackLayouts.updateScrollPosition(item);
            } else {
                hideSubMenus(0, true);
                hideSubMenus(1, true);
                LOG.e("EditorActivity", "removeHandlingSticker pip");
            }
        } else {
            hideSubMenus(0, true);
            hideSubMenus(1, true);
        }
    }

    @Override
    public void onTrackDragStart(int type) {
        LOG.d("EditorActivity", "onTrackDragStart type:" + type);
        if (type == 1) {
            // Sticker matrices are stored before the deco snapshot so the snapshot reflects them.
            mStickerView.setMatrixItems();
            mTrackLayouts.saveBeforeDecoItems();
        } else if (type == 2) {
            mTrackLayouts.saveBeforePIPItems();
        } else if (type == 0) {
            mTrackLayouts.saveBeforeSoundItems();
        }
    }

    @Override
    public void onTrackHandleDragged(int type) {
        LOG.d("EditorActivity", "onTrackHandleDragged type:" + type);
        if (type == 1) {
            DecoTrackHistory history = new DecoTrackHistory(302,
                    mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
            history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
            history.setAfterItemList(mTrackLayouts.getDecoItems());
            addHistory(history);
        } else if (type == 0) {
            SoundTrackHistory history = new SoundTrackHistory(3);
            history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
            LOG.d("EditorActivity", "onTrackHandleDragged before:" + history.getBeforeItemList().size());
            history.setAfterItemList(mTrackLayouts.getSoundItems());
            LOG.d("EditorActivity", "onTrackHandleDragged after:" + history.getAfterItemList().size());
            addHistory(history);

            // After a sound handle drag, audio time is re-synced to the current video position,
            // then seeked there.
            int position = getCurrentVideoPosition(mCurrentTrackIndex);
            mGExoPlayer.setAudioUpdateCurrentTime(position);
            seekTo(position);
        } else if (type == 2) {
            PIPTrackHistory history = new PIPTrackHistory(100,
                    mStickerView, mTrackLayouts.isExpandTimeline());
            history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
            LOG.d("EditorActivity", "onTrackHandleDragged before:" + history.getBeforeItemList().size());
            history.setAfterItemList(mTrackLayouts.getPIPItems());
            LOG.d("EditorActivity", "onTrackHandleDragged after:" + history.getAfterItemList().size());
            addHistory(history);
        }
    }

    @Override
    public void onTrackMoved(int type) {
        // Width is captured now, and the deco undo entry uses this value rather than the width
        // when the posted code runs.
        final int view = mStickerView.getWidth();
        // Posted to the view's queue, so the seek, draft save and history run after this callback
        // returns.
        mStickerView.post(new Runnable() {
            @Override
            public void run() {
                LOG.d("EditorActivity", "onTrackMoved type:" + type + " addNow view:" + view + " mStickerView:" + mStickerView.getWidth());
                scrollComputeSeekTo();
                // The draft is saved before the undo entry is added.
                saveDraft(0);
                if (type == 2) {
                    PIPTrackHistory history = new PIPTrackHistory(103,
                            mStickerView, mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(history);
                } else if (type == 1) {
                    DecoTrackHistory history = new DecoTrackHistory(302, view,
                            mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                    history.setAfterItemList(mTrackLayouts.getDecoItems());
                    addHistory(history);
                } else if (type == 0) {
                    SoundTrackHistory history = new SoundTrackHistory(3);
                    history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                    history.setAfterItemList(mTrackLayouts.getSoundItems());
                    addHistory(history);
                }
            }
        });
    }


    @Override
    public void onFunctionAspectRatioChange(int width, int height) {
        // The lock is set first so it is already in effect while the aspect ratio changes.
        mStickerView.lockTransform(true);
        changeAspectRatio(width, height);
    }
}
