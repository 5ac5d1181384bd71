package com.cyrono.gommix.editors;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionAspectRatioLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSpeedLayout;
import com.cyrono.gommix.editors.functions.FunctionSubDecoMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSubMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.FunctionTransitionLayout;
import com.cyrono.gommix.editors.functions.FunctionVideoEditorLayout;
import com.cyrono.gommix.editors.functions.FunctionVolumeLayout;
import com.cyrono.gommix.editors.functions.TransitionItem;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import java.util.Arrays;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;
import sticker.VideoSticker;

public class EditorActivity extends BaseActivity
        implements Player.Listener, View.OnClickListener, FunctionLayoutListener, OnExternalSoundFileSelected
        , EncodingOptionsDialog.OnEncodingOptionsListener, TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {
    private final EditHistory mEditHistory = EditHistory.getInstance();
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();

    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;

    private Toaster mToaster = new Toaster();
    private GExoPlayer mGExoPlayer;
    private StickerView mStickerView;
    private EPlayerView mEPlayerView;
    private AspectFrameLayout mMovieWrapperView;

    private View mLayoutFunctions;
    private TrackLayouts mTrackLayouts;
    private FunctionSubMenuLayout mFunctionSubMenuLayout;
    private FunctionSubDecoMenuLayout mFunctionSubDecoMenuLayout;


    private FunctionSpeedLayout mFunctionSpeedLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionAspectRatioLayout mFunctionAspectRatioLayout;

    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionAddStickerLayout mFunctionAddStickerLayout;

    private FunctionTransitionLayout mFunctionTransitionLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionSwapLayout mFunctionSwapLayout;
    private boolean isFromDraftFragment;

    private String mLoadDraftPath;
    private String mTitleDraft;
    private EditorGuideView mEditorGuideView;

    /**
     * back pressed key
     *
     * @return return true 면 back key 동작(프로그램 종료)
     */
    private boolean closeFunctionLayout() {
        if (mEditorGuideView.getVisibility() == View.VISIBLE) {
            // 항목 boarding 시에 back key 는 항목 종료
            return mEditorGuideView.back();
        } else if (!(mLayoutFunctions.getVisibility() == View.VISIBLE)) {
            if (mFunctionSpeedLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(7, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionVolumeLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(5, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionFilterLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(6, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                // The sound and video editors get their own cancel() before the shared cancel path
                // runs.
                mFunctionSoundEditorLayout.cancel();
                onFunctionFinish(3, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionVideoEditorLayout.getVisibility() == View.VISIBLE) {
                mFunctionVideoEditorLayout.cancel();
                onFunctionFinish(1, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                // The text layout serves more than one function code, so its current type is
                // passed instead of a fixed code.
                onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionAddStickerLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(301, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionTransitionLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(14, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if(mFunctionSwapLayout.getVisibility() == View.VISIBLE) {
                // The swap layout can refuse to close. When finish() returns false, it stays open
                // and nothing is cancelled.
                if(mFunctionSwapLayout.finish()) {
                    onFunctionFinish(13, FunctionLayoutListener.FunctionConfirm.cancel());
                }
            } else if(mFunctionAspectRatioLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(15, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if(mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
                onFunctionFinish(103, FunctionLayoutListener.FunctionConfirm.cancel());
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else if (mFunctionSubMenuLayout.isShow() || mFunctionSubDecoMenuLayout.isShow()) {
                //sub menu visible...
                hideSubMenus(0, true);
                hideSubMenus(1, true);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFunctionSoundEditorLayout.onResume();
        mFunctionVideoEditorLayout.onResume();
        mFunctionPIPEditorLayout2.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused first, so nothing keeps playing while the editor layouts pause.
        pause();

        mFunctionSoundEditorLayout.onPause();
        mFunctionVideoEditorLayout.onPause();
        mFunctionPIPEditorLayout2.onPause();
    }


    @Override
    public void onPlaybackStateChanged(@Player.State int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
        switch (state) {
            case Player.STATE_READY:
                LOG.i("EditorActivity", "onPlaybackStateChanged STATE_READY:" + mGExoPlayer.getCurrentPosition());
                break;
            case Player.STATE_ENDED:
                LOG.e("EditorActivity", "onPlaybackStateChanged STATE_ENDED mCurrentTrackIndex:" + mCurrentTrackIndex + " currentPosition:" + mGExoPlayer.getCurrentPosition());
                // In loop mode, reaching the end pauses and jumps back to mOffsetDuration rather
                // than stopping. Any open video or sound editor is then given the new position so
                // its time display matches.
                if(mGExoPlayer.isLoop()) {
                    pause();
                    seekTo(mOffsetDuration);
                    if(mFunctionVideoEditorLayout.getVisibility()==View.VISIBLE) {
                        mFunctionVideoEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
                    }
                    if(mFunctionSoundEditorLayout.getVisibility()==View.VISIBLE) {
                        mFunctionSoundEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
                    }
                } else {
                    // Without looping, playback restarts only when the reported position is
                    // exactly 0.
                    if (mGExoPlayer.getCurrentPosition() == 0) start();
                }
                break;
            default:
                LOG.e("EditorActivity", "onPlaybackStateChanged :" + state + " mGExoPlayer.isLoop():" + mGExoPlayer.isLoop());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 200 ms of the last accepted click are dropped. The time is recorded only
        // for accepted clicks, so a burst of taps counts once.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if (id == R.id.btn_undo) {
            if(mEditHistory.existsUndo()) {
                mToaster.showToast(getApplicationContext(), R.string.undo);
                mEditHistory.undo();
            }
        } else if (id == R.id.btn_redo) {
            if(mEditHistory.existsRedo()) {
                mToaster.showToast(getApplicationContext(), R.string.redo);
                mEditHistory.redo();
            }
        } else if (id == R.id.btn_goto_first) {
            gotoFirst();
        } else if (id == R.id.btn_play_pause) {
            if (mGExoPlayer.isPlaying()) {
                pause();
            } else {
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                // A 30 ms margin treats a position just short of the track's play end as the end.
                // For example, with the end at 5000, a position of 4975 becomes 5005, which is at
                // or past the end. If there is no loop and no next item, playback then goes back
                // to the first track before starting.
                int currentPosition = mGExoPlayer.getCurrentPosition() + 30;
                LOG.i("EditorActivity", "currentPosition[" + currentPosition + "] >= getPlayEndTime[" + trackItem.getPlayEndTime() + "]");
                if(currentPosition >= trackItem.getPlayEndTime()) {
                    boolean isLoop = mGExoPlayer.isLoop();
                    boolean hasNext = mGExoPlayer.getExoPlayer().hasNext();
                    if(!isLoop && !hasNext) {
                        gotoFirst();
                    }
                }

                start();
            }
        } else if (id == R.id.btn_cutter) {
            showFunctionLayout(1);
        } else if (id == R.id.btn_add_sound) {
            int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
            int trackIndex = mTrackLayouts.findAddSoundTrackIndex(currentVideoPosition);
            LOG.i("EditorActivity", "FUNCTION_ADD_SOUND trackIndex:" + trackIndex + " size:" + mTrackLayouts.getPIPItems().size());
            // A negative index means no sound track has room at the current position.
            if(trackIndex>=0) {
                showFunctionLayout(2);
            } else {
                mToaster.showToast(this, R.string.error_add_audio_current_position);
            }
        } else if (id == R.id.btn_volume_control) {
            showFunctionLayout(5);
        } else if (id == R.id.btn_filters) {
            showFunctionLayout(6);
        } else if (id == R.id.btn_speed_playback) {
            showFunctionLayout(7);
        } else if (id == R.id.btn_rotate) {
            showFunctionLayout(8);
        } else if (id == R.id.btn_flip) {
            showFunctionLayout(9);
        } else if (id == R.id.btn_add_text) {
            showFunctionLayout(10);
        } else if (id == R.id.btn_transition) {
            showFunctionLayout(14);
        } else if (id == R.id.btn_aspect_ratio) {
            showFunctionLayout(15);
        } else if (id == R.id.btn_copy) {
            copyTrack();
        } else if (id == R.id.btn_done) {
            // Encoding options open only when there is at least one track.
            if (mTrackItems != null && mTrackItems.size() > 0) {
                showEncodingOptionsFragment();
            }
        } else if (id == R.id.btn_add_track) {
            showAddTrack();
        } else if (id == R.id.btn_add_pip) {
            showAddPIP();
        } else if (id == R.id.btn_add_sticker) {
            showFunctionLayout(301);
        } else if (id == R.id.btn_ratio_original) {
            // This button only logs the duration and position.
            int pos = mGExoPlayer.getCurrentPosition();
            LOG.i("EditorActivity", "============ TEST duration:" + mGExoPlayer.getDuration() + " currentPosition:"+pos);
        } else if (id == R.id.btn_timeline_expand) {
            toggleExpandTimeline();
        }
    }


    private void toggleExpandTimeline() {
        boolean expanded = mTrackLayouts.isExpandTimeline();
        mTrackLayouts.setExpandTimeline(!expanded);
    }

    private void setExpandTimeline(boolean expanded) {
        mTrackLayouts.setExpandTimeline(expanded);
        LOG.i("EditorActivity", "setExpandTimeline:"+expanded);
    }

    private void copyTrack() {
        int size = mTrackItems.size();
        // Copying stops at the same limit as adding files, so the copy can never push the count
        // past it.
        if(size< Utils.getMaximumFileAddCount()) {
            // The "before" list is captured before any change and the "after" list after
            // addVideoTrack. Keep that order so undo and redo restore the right states.
            VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(201, mCurrentTrackIndex + 1).beforeTrackItemList(mTrackItems);
            pause();
            ArrayList<TrackItem> trackList = new ArrayList<>();
            TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);

            // The last transition is removed from the source track before copying, so the copy
            // never inherits it. Afterwards, every transition on the copy is stripped.
            TransitionItem.removeTransitionLast(trackItem);
            TrackItem pipItem = trackItem.copy();
            // The copy is placed right after the current track. For example, a source ending at
            // 8000 with a current duration of 3000 gives a copy spanning 8000 to 11000.
            pipItem.setStartOffset(mTrackItems.get(mCurrentTrackIndex).getEndOffset());
            pipItem.setEndOffset(pipItem.getStartOffset() + pipItem.getCurrentDuration());
            TransitionItem.removeTransitions(pipItem);
            trackList.add(pipItem);
            addVideoTrack(trackList);
            builder.afterTrackItemList(mTrackItems);
            addHistory(builder.build());
            // An open swap layout is cancelled after the copy.
            if(mFunctionSwapLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(13, FunctionLayoutListener.FunctionConfirm.cancel());
            }
            SplunkClient.getInstance().sendCopyVideo(getApplicationContext());
        } else {
            mToaster.showToast(getApplicationContext(), R.string.copy_error);
        }
    }

    private void changeAspectRatio(int aspectRatio, int scaleType) {
        int height = 0, width = 0;
        for(TrackItem trackItem : mTrackItems) {
            trackItem.setAspectRatio(aspectRatio);
            trackItem.setScaleType(scaleType);

            // Only the first track with a nonzero size sets the dimensions passed on. Every track
            // still gets the new ratio and scale type. With no tracks, 0 and 0 are passed.
            if(height == 0) {
                // For rotations of 0 or 180 the stored width and height are swapped into height
                // and width. For 90 or 270 they are kept as stored.
                if(trackItem.videoRotation % 180 != 0) {
                    // 90, 270
                    height = trackItem.height;
                    width = trackItem.width;
                } else {
                    height = trackItem.width;
                    width = trackItem.height;
                }
            }
        }
        mMovieWrapperView.initAspectRatio(aspectRatio, height, width);
        mEPlayerView.initAspectRatio(aspectRatio, height, width, scaleType);
        mStickerView.initAspectRatio(aspectRatio, height, width);
    }

    private void showAddTrack() {
        int currentFileCount = mTrackItems.size();
        // Nothing happens at or above the file limit. The picker is told how many items already
        // exist.
        if (currentFileCount < Utils.getMaximumFileAddCount()) {
            Intent intent = new Intent(this, ExternalStorageActivity.class);
            intent.putExtra("SELECTED_ITEM_COUNT", currentFileCount);
            startActivityForResult(intent, 1000);
        }
    }

    private void showAddPIP() {
        int currentPosition = getCurrentVideoPosition(mCurrentTrackIndex);
        int pipTrackIndex = mTrackLayouts.findAddPIPTrackIndex(currentPosition);
        LOG.i("EditorActivity", "showAddPIP pipTrackIndex:" + pipTrackIndex + " size:" + mTrackLayouts.getPIPItems().size());
        // A negative index means no picture-in-picture track has room at the current position, so
        // a toast is shown instead.
        if (pipTrackIndex >= 0) {
            Intent intent = new Intent(this, ExternalStorageActivity.class);
            intent.putExtra("PIP_CONTENT", true);

            startActivityForResult(intent, 1001);
        } else {
            mToaster.showToast(this, R.string.error_add_pip_current_position);
        }

    }


    private void showFinishDialog() {
        // The draft is saved through a posted task with no delay. It therefore runs after finish()
        // has been called, not before.
        saveDraft(0);
        // The main screen is opened only when the editor was not entered from the draft list.
        if (!isFromDraftFragment) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    public void showNoAudioDialog() {
        CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setIcon(R.drawable.img_audio_x);
        dialogFragment.setTitle(R.string.no_audio);
        dialogFragment.setMessage(R.string.can_not_be_adjusted_volume);
        dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), null);
    }


    private void saveDraft(int delay) {
        LOG.i("EditorActivity", "saveDraft delay:" + delay);
        // Posting to the sticker view's queue means even a zero delay runs later on the UI thread.
        mStickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 빠져나가는 시점에서 값들을 모두 복사해 버린다.
                int stickerCount = mStickerView.getStickerCount();
                for(int index=0; index < stickerCount; index++) {
                    Sticker sticker = mStickerView.getSticker(index);
                    if(sticker!=null) {
                        if(sticker instanceof TextSticker) {
                            sticker.getMatrix().getValues(((TextSticker)sticker).getTextItem().getMatrixValue());
                        } else if(sticker instanceof VideoSticker) {
                            sticker.getMatrix().getValues(((VideoSticker)sticker).getTrackItem().getMatrixValue());
                        } else if(sticker instanceof ImageSticker) {
                            sticker.getMatrix().getValues(((ImageSticker)sticker).getStickerItem().getMatrixValue());
                        }
                    }
                }

                // These loops only log what is about to be saved.
                for(DecoItem decoItem : mTrackLayouts.getDecoItems()) {
                    LOG.i("EditorActivity", "saveDraft deco matrix:"+ Arrays.toString(decoItem.getMatrixValue()));
                }
                for(TrackItem trackItem : mTrackLayouts.getPIPItems()) {
                    LOG.i("EditorActivity", "saveDraft pip matrix:"+ Arrays.toString(trackItem.getMatrixValue()));
                }
                for(SoundItem soundItem : mTrackLayouts.getSoundItems()) {
                    LOG.i("EditorActivity", "saveDraft sound trackIndex:"+ soundItem.getTrackIndex() + "]" + soundItem.title);
                }

                // A null or empty draft title is replaced by a generated one.
                String title = TextUtils.isEmpty(mTitleDraft) ? DraftUtils.generateDraftTitle() : mTitleDraft;
                DraftUtils.saveDraft(getApplicationContext(), mTrackItems, mTrackLayouts.getSoundItems(), mTrackLayouts.getDecoTextItems()
                        , mTrackLayouts.getPIPItems(), mTrackLayouts.getDecoStickerItems(), mLoadDraftPath, title, mTrackLayouts.isExpandTimeline());
            }
        }, delay);
    }

    private void clearDraft() {
        // Removes the draft stored at the loaded draft path.
        DraftUtils.removeDraft(getApplicationContext(), mLoadDraftPath);
    }

}
