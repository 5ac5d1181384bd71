package com.cyrono.gommix.editors;
import android.graphics.Matrix;
import android.view.View;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionAspectRatioLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSpeedLayout;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.FunctionTransitionLayout;
import com.cyrono.gommix.editors.functions.FunctionVideoEditorLayout;
import com.cyrono.gommix.editors.functions.FunctionVolumeLayout;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.DecoTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import java.util.Arrays;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;

public class EditorActivity extends BaseActivity
        implements Player.Listener, View.OnClickListener, FunctionLayoutListener,
        OnExternalSoundFileSelected, EncodingOptionsDialog.OnEncodingOptionsListener,
        TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener,
        StickerImageFragment.OnStickerImageClick {
    private FunctionAddStickerLayout mFunctionAddStickerLayout;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionAspectRatioLayout mFunctionAspectRatioLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionSpeedLayout mFunctionSpeedLayout;
    private FunctionSwapLayout mFunctionSwapLayout;
    private FunctionTransitionLayout mFunctionTransitionLayout;
    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private GExoPlayer mGExoPlayer;
    private View mLayoutFunctions;
    private MaxHeightScrollView mMaxHeightScrollView;
    private StickerView mStickerView;
    private TrackLayouts mTrackLayouts;
    private VideoThumbAdapter mVideoThumbAdapter;
    private VideoThumbItemDecoration mVideoThumbItemDecoration;
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    private int mThumbTotalCount = 0;
    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;
    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();
   @Override
    public void onFunctionFinish(int function, FunctionConfirm conf) {
        LOG.i("EditorActivity", "onFunctionFinish:" + function);

        stopPreviewMode();
        // Read before the lock call and kept in a local so cases 10 and 11 use the sticker that
        // was current when the panel closed. In case 11 that includes the layout listener, which
        // may run much later.
        Sticker sticker = mStickerView.getCurrentSticker();
        lockSticker(false, true);
        mLayoutFunctions.setVisibility(View.VISIBLE);
        mStickerView.show();
        getSupportActionBar().show();
        setTransitionEnabled(true);

        switch (function) {
            case 1: {
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                // The history entry is added only after the divide or the thumbnail refresh, so
                // its after-list holds the updated track list.
                if (conf.save) {
                    if (trackItem.getEnabledDivide()) {
                        // The divide flag is cleared on save and on cancel, so the item never
                        // keeps it after the panel closes.
                        trackItem.setEnabledDivide(false);

                        videoCutDivide(mCurrentTrackIndex, trackItem.getPlayStartTime(), trackItem.getPlayEndTime(),
                                trackItem.getPlayStartTime2(), trackItem.getPlayEndTime2(), true);
                    } else {
                        updateThumbnails(mCurrentTrackIndex);
                        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
                        checkTransition();
                    }

                    addHistory(new VideoTrackHistory.Builder(1, mFunctionVideoEditorLayout.getIndex())
                            .beforeTrackItemList(mFunctionVideoEditorLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());

                } else {
                    trackItem.setEnabledDivide(false);

                    // On cancel, the play range is put back from the seek values captured when the
                    // panel opened.
                    onFunctionVideoTrackPlayTime(mFunctionVideoEditorLayout.getIndex(), mFunctionVideoEditorLayout.getBeforeSeekTo(),
                            mFunctionVideoEditorLayout.getBeforeSeekFrom(), false, true);
                }
                mFunctionVideoEditorLayout.setVisibility(View.GONE);
                updateTotalPlayTime();
                mGExoPlayer.setAudioEnabled(true);
            }
            break;
            case 3: {
                mFunctionSoundEditorLayout.setVisibility(View.GONE);
                SoundItem soundItem = mFunctionSoundEditorLayout.getSoundItem();

                if (conf.save) {
                    if (conf.delete) {
                        mTrackLayouts.removeSoundItem(soundItem);
                        mGExoPlayer.removeAudioSource(soundItem);
                    } else {
                        // The sound offset is clamped to the total video time so the track lookup
                        // and seek never go past the last clip.
                        int currentPlayTime = soundItem.getPlayOffset();
                        int totalVideoPlayTime = getTotalVideoPlayTime();
                        if (currentPlayTime >= totalVideoPlayTime) {
                            currentPlayTime = totalVideoPlayTime;
                        }
                        int index = getCurrentTrackIndex(currentPlayTime);
                        if (mCurrentTrackIndex != index) {
                            changeTrackIndex(index);
                        }
                        seekTo(currentPlayTime);
                        TrackItem trackItem = mTrackItems.get(index);
                        float videoFrameRatio = trackItem.speedRatio;

                        // The offset is scaled by the clip's speedRatio. For example,
                        // mOffsetDuration 2000, position 3000, start 1000 and ratio 1.5 give 2000
                        // + 2000 * 1.5 = 5000.
                        float scrollX = mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * videoFrameRatio;
                        // The value is rounded once, divided, then rounded again, and passed
                        // negated. 5000 / 16.666666 gives 300, so scrollRecyclerView receives
                        // -300.
                        scrollRecyclerView(-Math.round(Math.round(scrollX) / 16.666666F));
                    }

                    SoundTrackHistory history = (SoundTrackHistory) new SoundTrackHistory(3);
                    history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                    history.setAfterItemList(mTrackLayouts.getSoundItems());
                    addHistory(history);

                    // The sound views are refreshed after the before and after lists are read into
                    // the history.
                    mTrackLayouts.updateSoundViews();
                    hideSubMenus(1, false);
                } else {
                    onFunctionSoundVolumeChange(soundItem, mFunctionSoundEditorLayout.getBeforeVolume());
                    onFunctionSoundTrackPlayTime(soundItem, mFunctionSoundEditorLayout.getBeforeSeekTo(), mFunctionSoundEditorLayout.getBeforeSeekFrom());
                }
                mVideoThumbAdapter.notifyDataSetChanged();

                // This case returns, so the draft is saved here instead of in the shared tail, and
                // initPreviewMode is not called.
                saveDraft(500);
            }
            return;
            case 301: {
                if (conf.save) {

                    // The deco list is snapshotted before the pending stickers are added, so the
                    // history's before-list excludes them.
                    mTrackLayouts.saveBeforeDecoItems();
                    for (ImageSticker imageSticker : mDrawableStickerBeforeApply) {
                        StickerImageData stickerImageData = imageSticker.getStickerImageData();
                        SplunkClient.getInstance().sendAddSticker(getApplicationContext(), stickerImageData.getFolder(), stickerImageData.getFile());
                        mTrackLayouts.setDecoItem(imageSticker.getStickerItem());
                        imageSticker.confirm(getApplicationContext());
                    }
                    // The history is built after a 100 ms delay. setMatrixItems and getWidth then
                    // read the sticker view after the confirmed stickers are applied.
                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStickerView.setMatrixItems();

                            DecoTrackHistory history = (DecoTrackHistory) new DecoTrackHistory(301, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                            history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                            history.setAfterItemList(mTrackLayouts.getDecoItems());
                            addHistory(history);

                            if (!mTrackLayouts.isExpandTimeline()) {
                                toggleExpandTimeline();
                            }
                            // This assumes at least one sticker was pending on save; an empty list
                            // throws here. The list is cleared only after the last sticker's line
                            // offset is read.
                            ImageSticker currentSticker = mDrawableStickerBeforeApply.get(mDrawableStickerBeforeApply.size() - 1);
                            mMaxHeightScrollView.scrollBy(0, mTrackLayouts.getTrackLineOffsetY(currentSticker.getStickerItem()));
                            mDrawableStickerBeforeApply.clear();

                            saveDraft(100);
                        }
                    }, 100);
                } else {
                    // On cancel, the pending stickers are removed and no history entry is
                    // recorded.
                    mFunctionAddStickerLayout.clearStickerTrackData();
                    for (ImageSticker imageSticker : mDrawableStickerBeforeApply) {
                        LOG.e("EditorActivity", "FUNCTION_ADD_STICKER REMOVE:" + imageSticker.toString());
                        mStickerView.remove(imageSticker, false);
                    }
                    mDrawableStickerBeforeApply.clear();
                    updateUndoRedoViewState();
                    updateCurrentPlayTime(getCurrentVideoPosition(mCurrentTrackIndex));
                }
                mFunctionAddStickerLayout.setVisibility(View.GONE);
            }
            return;
            case 6: {
                mFunctionFilterLayout.setVisibility(View.GONE);
                if (conf.save) {
                    int filterId = mTrackItems.get(mCurrentTrackIndex).filter;
                    // With saveAll, the current clip's filter is copied to every clip before the
                    // history captures the after-list.
                    if (conf.saveAll) {
                        for (TrackItem trackItem : mTrackItems) {
                            trackItem.filter = filterId;
                        }
                    }

                    SplunkClient.getInstance().sendEditVideoFilter(getApplicationContext(), filterId);
                    addHistory(new VideoTrackHistory.Builder(6, mCurrentTrackIndex)
                            .beforeTrackItemList(mFunctionFilterLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                } else {
                    // On cancel, the filter index saved when the panel opened is reapplied.
                    onFunctionFilterChange(mFunctionFilterLayout.getBeforeIndex());
                }
                updateTotalPlayTime();
            }
            break;
            case 14: {
                if (conf.save) {
                    addHistory(new VideoTrackHistory.Builder(14, 0)
                            .beforeTrackItemList(mFunctionTransitionLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                    mVideoThumbAdapter.notifyDataSetChanged();
                } else {
                    // On cancel, the transitions are restored from the layout's saved copy.
                    // Because this case returns, initPreviewMode runs only on this branch.
                    mFunctionTransitionLayout.setBeforeTransitions(mTrackItems);
                    initPreviewMode();
                }

                setTransition(mTrackItems.get(mCurrentTrackIndex));
                mFunctionTransitionLayout.setVisibility(View.GONE);
                // The draft is saved with no delay, unlike the 500 ms used by the shared tail.
                saveDraft(0);
            }
            return;
            case 7: {
                if (conf.save) {
                    updateThumbnails(mCurrentTrackIndex);
                    mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
                    checkTransition();

                    addHistory(new VideoTrackHistory.Builder(7, mCurrentTrackIndex)
                            .beforeTrackItemList(mFunctionSpeedLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());

                    SplunkClient.getInstance().sendEditVideoSpeed(getApplicationContext(), mTrackItems.get(mCurrentTrackIndex).speed);
                } else {
                    // On cancel, the speed from before the panel opened is reapplied.
                    onFunctionVideoSpeedChange(mFunctionSpeedLayout.getBeforeSpeed());
                }
                mFunctionSpeedLayout.setVisibility(View.GONE);
                updateTotalPlayTime();
                mGExoPlayer.setAudioEnabled(true);
            }
            break;
            case 5: {
                mFunctionVolumeLayout.setVisibility(View.GONE);
                if (conf.save) {
                    float volume = mTrackItems.get(mCurrentTrackIndex).volume;
                    // With saveAll, the current clip's volume is copied to every clip before the
                    // history records the after-list.
                    if (conf.saveAll) {
                        for (TrackItem trackItem : mTrackItems) {
                            trackItem.volume = volume;
                        }
                    }
                    SplunkClient.getInstance().sendEditVideoVolume(getApplicationContext(), volume);
                    addHistory(new VideoTrackHistory.Builder(5, mCurrentTrackIndex)
                            .beforeTrackItemList(mFunctionVolumeLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                } else {
                    onFunctionVideoVolumeChange(mFunctionVolumeLayout.getBeforeVolume());
                }
                mGExoPlayer.setAudioEnabled(true);
                updateTotalPlayTime();
            }
            break;
            case 103: {
                if (conf.save) {
                    // The PIP views are refreshed before the history reads the before and after
                    // PIP lists.
                    mTrackLayouts.updatePIPViews();

                    PIPTrackHistory history = (PIPTrackHistory) new PIPTrackHistory(103, mStickerView, mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(history);

                    int currentIndex = mCurrentTrackIndex;
                    int currentPlayTime = getCurrentVideoPosition(currentIndex);
                    scrollRecyclerView(-Math.round(currentPlayTime / 16.666666F));
                } else {
                    ArrayList<TrackItem> beforePIPItems = mTrackLayouts.getBeforePIPItems();

                    // On cancel, the PIP items are restored in the track layouts first. The
                    // sticker view is synced on the next message-loop pass, then the PIP players
                    // are seeked and the timeline is scrolled to the current time.
                    mTrackLayouts.updatePIPItems(beforePIPItems);

                    mStickerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(),"FUNCTION_EDIT_PIP cancel");
                            mStickerView.reorder();

                            int currentPlayTime = getCurrentVideoPosition(mCurrentTrackIndex);
                            mStickerView.seekPIP(currentPlayTime);

                            mStickerView.updateVolume();

                            scrollRecyclerView(-Math.round(currentPlayTime / 16.666666F));
                        }
                    });
                }
                mFunctionPIPEditorLayout2.setVisibility(View.GONE);
                updateTotalPlayTime();
                mGExoPlayer.setAudioEnabled(true);
            }
            return;
            case 104:
                // Closing this function only refreshes the thumbnails. It skips preview reset and
                // draft saving.
                mVideoThumbAdapter.notifyDataSetChanged();
                return;
            case 11: {
                mFunctionAddTextLayout.setVisibility(View.GONE);
                mVideoThumbAdapter.notifyDataSetChanged();
                LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT");

                // Apply or restore the edit once the sticker view is back at its stored height
                mStickerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int height = v.getHeight();
                        // The sticker view's tag must already hold an Integer height; a missing or
                        // non-Integer tag throws on unboxing.
                        int tagHeight = (Integer) mStickerView.getTag();
                        LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT height:" + height + " tagHeight:" + tagHeight);

                        // The listener stays attached until a layout reports the stored height.
                        // Every layout before that does nothing.
                        if (height == tagHeight) {
                            // The listener removes itself first so the save or restore runs at
                            // most once.
                            mStickerView.removeOnLayoutChangeListener(this);
                            if (conf.save) {
                                LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT save");

                                mStickerView.setMatrixItems();

                                // History code 302 marks a text edit. Cases 301 and 10 both use
                                // 301 for additions.
                                DecoTrackHistory history = (DecoTrackHistory) new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                                history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                                TextItem textItem = mFunctionAddTextLayout.getTextItem();
                                // The before-list is set before updateDecoItem, so it keeps the
                                // text item's pre-edit state.
                                mTrackLayouts.updateDecoItem(textItem);
                                history.setAfterItemList(mTrackLayouts.getDecoItems());
                                addHistory(history);

                                saveDraft(500);
                                SplunkClient.getInstance().sendEditText(getApplicationContext(), textItem.getFontNameKO(), textItem.getColorHex(), textItem.getAlignmentIndex());
                            } else {
                                LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT cancel");

                                // On cancel, the matrix and every text attribute are restored from
                                // the item saved when editing began. The text is then resized to
                                // the display width.
                                TextItem textItem = mFunctionAddTextLayout.getRestoredItem();
                                if (sticker != null) {
                                    Matrix matrix = new Matrix();
                                    matrix.setValues(textItem.getMatrixValue());
                                    sticker.setMatrix(matrix);

                                    LOG.e("EditorActivity", "transformSticker restored:" + textItem.getTitle());

                                    if (sticker instanceof TextSticker) {
                                        ((TextSticker) sticker).setText(textItem.getTitle());
                                        ((TextSticker) sticker).setTextColor(textItem.getColor());
                                        ((TextSticker) sticker).setAlpha(textItem.getOpacity());
                                        ((TextSticker) sticker).setTextAlign(textItem.getAlignment());
                                        ((TextSticker) sticker).setTypeface(textItem.getTypeface());
                                        ((TextSticker) sticker).resizeText(Utils.getDisplayWidth(getApplicationContext()));
                                        ((TextSticker) sticker).setTextItem(textItem);
                                    }
                                    mStickerView.invalidate();
                                }
                            }
                        }
                    }
                });
                hideSubMenus(1, false);
            }
            return;
            case 10: {
                if (conf.save) {
                    mTrackLayouts.saveBeforeDecoItems();

                    // The deco snapshot is taken before setDecoItem, so the history's before-list
                    // excludes the new text.
                    TextItem textItem = mFunctionAddTextLayout.getTextItem();
                    mTrackLayouts.setDecoItem(textItem);

                    // As with stickers, history and the timeline scroll wait 100 ms so the sticker
                    // view's matrices are current.
                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.i("EditorActivity", "addNow FUNCTION_ADD_TEXT save:"+ Arrays.toString(textItem.getMatrixValue()));
                            mStickerView.setMatrixItems();

                            DecoTrackHistory history = (DecoTrackHistory) new DecoTrackHistory(301, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                            history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                            history.setAfterItemList(mTrackLayouts.getDecoItems());
                            addHistory(history);

                            SplunkClient.getInstance().sendAddText(getApplicationContext(), textItem.getFontNameKO(), textItem.getColorHex(), textItem.getAlignmentIndex());

                            if (!mTrackLayouts.isExpandTimeline()) {
                                toggleExpandTimeline();
                            }
                            mMaxHeightScrollView.scrollBy(0, mTrackLayouts.getTrackLineOffsetY(textItem));

                            saveDraft(100);
                        }
                    }, 100);

                } else if (sticker != null) {
                    mStickerView.remove(sticker, false);
                }
                mFunctionAddTextLayout.setVisibility(View.GONE);
                mVideoThumbAdapter.notifyDataSetChanged();
            }
            return;
            case 13:
                // This only closes the panel and then reaches the shared tail; no history is
                // recorded.
                mFunctionSwapLayout.setVisibility(View.GONE);
                break;
            case 15: {
                if (conf.save) {
                    addHistory(new VideoTrackHistory.Builder(15, 0)
                            .beforeTrackItemList(mFunctionAspectRatioLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                } else {
                    // On cancel, the aspect ratio and scale type captured when the panel opened
                    // are restored.
                    onFunctionAspectRatioChange(mFunctionAspectRatioLayout.getBeforeAspectRatio(), mFunctionAspectRatioLayout.getBeforeScaleType());
                }
                // Sticker transforms are unlocked on both save and cancel.
                mStickerView.lockTransform(false);
                mFunctionAspectRatioLayout.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
        // The shared tail, reached only by cases that end in break.
        initPreviewMode();
        mVideoThumbAdapter.notifyDataSetChanged();

        saveDraft(500);
    }

}
