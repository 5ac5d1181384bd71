package com.cyrono.gommix.editors;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSpeedLayout;
import com.cyrono.gommix.editors.functions.FunctionVideoEditorLayout;
import com.cyrono.gommix.editors.functions.FunctionVolumeLayout;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import sticker.StickerView;

/**
 * <p>Main Editor Activity.</p>
 *
 * @see BaseActivity
 */
public class EditorActivity extends BaseActivity implements
        Player.Listener,
        View.OnClickListener,
        FunctionLayoutListener,
        OnExternalSoundFileSelected,
        EncodingOptionsDialog.OnEncodingOptionsListener,
        TrackLayouts.OnTrackClickListener,
        VideoThumbAdapter.OnVideoThumbClickListener,
        EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {
    
    /**
     * Half the display width in pixels, computed once when the class loads. It is the
     * screen-centre position used as the playhead.
     */
    public static int HALF_DISPLAY_WIDTH = Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2;
    
    private GExoPlayer mGExoPlayer;
    private StickerView mStickerView;

    //==============================================================================================
    // Views
    //==============================================================================================
    
    private ImageButton mBtnGoToFirst;
    private ImageButton mBtnPlayPause;
    private ImageButton mBtnUndo;
    private ImageButton mBtnRedo;
    private ImageButton mBtnAddTrack;
    private TextView mTxtDurationTotal;
    private TextView mTxtCurrentTime;
    private RecyclerView mRecyclerVideoThumbnailView;
    private View mLayoutFunctions;
    private View mViewTime;
    private TrackLayouts mTrackLayouts;
    private VideoThumbAdapter mVideoThumbAdapter;

    //----------------------------------------------------------------------------------------------
    // Function Editor
    //----------------------------------------------------------------------------------------------
    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private FunctionSpeedLayout mFunctionSpeedLayout;

    //==============================================================================================
    // Track
    //==============================================================================================
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * Timeline time, in ms, at which the current track starts. seekTo and getCurrentVideoPosition
     * subtract or add it.
     */
    private int mOffsetDuration = 0;

    /**
     * Index into mTrackItems. It must stay in range, because many methods call get() with it
     * unchecked.
     */
    private int mCurrentTrackIndex = 0;

    
    /**
     * Keeps the thumbnail adapter's current-track marker in step with the field.
     */
    private void setCurrentTrackIndex(int index) {
        mCurrentTrackIndex = index;
        mVideoThumbAdapter.setCurrentTrackIndex(index);
    }

    /**
     * The flag is cleared first, so the window keeps the screen on only after the latest call
     * asked for it.
     */
    private void keepScreen(boolean keep) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void start() {
        LOG.d("EditorActivity", "start()");
        mGExoPlayer.start();
        mStickerView.startPIP();
        // Removing first keeps a single progress loop running even if start() is called while
        // already playing.
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
        mAnimationHandler.post(mAnimationRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_pause_editor);
        
        keepScreen(true);
    }

    private void initPIPPreviewMode() {
        pause();
        TrackItem item = mFunctionPIPEditorLayout2.getTrackItem();
        int seekTo = item.getStartOffset();
        int trackIndex = getCurrentTrackIndex(seekTo);
        // The assignment inside the call sets mCurrentTrackIndex before changeTrackIndex runs, so
        // the later seekTo uses the new track.
        changeTrackIndex(mCurrentTrackIndex = trackIndex);
        LOG.i("EditorActivity", "initPIPPreviewMode mCurrentTrackIndex:" + mCurrentTrackIndex);
        seekTo(seekTo);
        // Pixel offset = ms / 16.666666. For example, 1000 ms scrolls the strip by 60 px. The
        // offset is negative because the strip moves left as time advances.
        scrollRecyclerView(-Math.round(seekTo / 16.666666f));
    }

    private void startPIPPreviewMode() {
        mGExoPlayer.setLoop(false);
        mViewTime.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
    }

    private void initPreviewMode() {
        pause();
        seekTo(mOffsetDuration);
        scrollRecyclerView(-Math.round(mOffsetDuration / 16.666666f));
    }

    private void startPreviewMode() {
        mGExoPlayer.setLoop(true);
        mViewTime.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
    }
    
    private void stopPreviewMode() {
        mViewTime.setVisibility(View.VISIBLE);
        mBtnGoToFirst.setVisibility(View.VISIBLE);
        mBtnPlayPause.setVisibility(View.VISIBLE);
        mBtnUndo.setVisibility(View.VISIBLE);
        mBtnRedo.setVisibility(View.VISIBLE);
        mGExoPlayer.setLoop(false);
        // Restores the current track's own volume when preview ends.
        mGExoPlayer.setVolume(mTrackItems.get(mCurrentTrackIndex).volume);
    }

    private void lockSticker(boolean state, boolean updateLayout) {
        mStickerView.setLocked(state);
        if (updateLayout) {
            mTrackLayouts.setSoundEditMode(null);
            mTrackLayouts.setPIPEditMode(null);
            mTrackLayouts.setDecoEditMode(null);
            // Editing modes on every track layout are cleared together, so no sticker stays
            // selected.
            mStickerView.removeHandlingSticker();
        }
        // Unlocking also leaves sticker edit mode.
        if (!state) {
            editSticker(false);
        }
    }
    
    private void editSticker(boolean state) {
        mStickerView.setEditing(state);
    }
    
    public void pause() {
        LOG.e("EditorActivity", "pause()");
        mGExoPlayer.pause();
        mStickerView.pausePIP();
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_play_editor);
        
        keepScreen(false);
    }

    /**
     * Turns the thumbnail strip's scroll position into the timeline time under the screen centre.
     * With two 300 px items before the first visible one, HALF_DISPLAY_WIDTH 540 and a first view
     * left of -100: offset = 600 + 540 + 100 = 1240 px, and seekTo = round(1240 * 16.666666) =
     * 20667 ms. It assumes at least one thumbnail is laid out, because firstView is used without a
     * check.
     */
    private void scrollComputeSeekTo() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerVideoThumbnailView.getLayoutManager();
        int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisiblePos);
        int firstVisibleLeftPos = 0;
        for (int i = 0; i < firstVisiblePos; i++) {
            firstVisibleLeftPos += mVideoThumbAdapter.getItem(i).width;
        }

        int sum = firstVisibleLeftPos + HALF_DISPLAY_WIDTH;
        int marginLeft = firstView.getLeft();
        int offset = sum - marginLeft;
        int seekTo = Math.round(offset * 16.666666f);

        // The track index is switched before seekTo so that seekTo resolves the position against
        // the track that contains the new time.
        int currentTrackIndex = getCurrentTrackIndex(seekTo);
        if (mCurrentTrackIndex != currentTrackIndex) {
            changeTrackIndex(currentTrackIndex);
            setCurrentTrackIndex(currentTrackIndex);
        }
        
        LOG.d("EditorActivity", "scrollComputeSeekTo:" + offset + " msec:" + seekTo + " currentTrackIndex:" + currentTrackIndex);
        seekTo(seekTo);

        // update TrackLine
        mTrackLayouts.setPlayOffset(-offset);
    }

    /**
     * Maps a timeline time to a player position in the current track: msec = seekToMsec -
     * mOffsetDuration + playStartTime * speedRatio, then position = msec / speedRatio. With offset
     * 10000, playStartTime 2000, ratio 2.0 and seekToMsec 13000: msec = 13000 - 10000 + 4000 =
     * 7000, position = 3500. It reads mCurrentTrackIndex and mOffsetDuration, so both must already
     * describe the target track.
     */
    private void seekTo(int seekToMsec, boolean realTime) {
        TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
        
        float speedRatio = trackItem.speedRatio;
        float startOffset = trackItem.getPlayStartTime() * speedRatio;

        // 원본 기준 시간
        int pre = mOffsetDuration;
        int msec = seekToMsec - pre + Math.round(startOffset);
        int positionMsec = Math.round(msec / speedRatio);

        // 혹시 StartOffset 이 있어서 내려가 있으면(정수값) forced 0
        if (positionMsec < 0) {
            positionMsec = 0;
        }
        
        mGExoPlayer.seekTo(positionMsec);
        mStickerView.seekPIP(seekToMsec);
        if (!realTime) {
            mGExoPlayer.seekToAudio(seekToMsec);
        }
        LOG.d("EditorActivity", "seekTo:" + msec + " "
                + "mOffsetDuration:" + pre + " " 
                + "realPositionMs:" + positionMsec + " msec:" + seekToMsec + " getPlayStartTime:" + trackItem.getPlayStartTime() + " " 
                + "changeTrack:" + realTime);
        
        // Update Current Player Time
        if (mFunctionSpeedLayout.getVisibility() == View.VISIBLE
                || mFunctionFilterLayout.getVisibility() == View.VISIBLE
                || mFunctionVolumeLayout.getVisibility() == View.VISIBLE) {
            updateTotalPlayTimeInEditorMode();
        }
        else {
            updateCurrentPlayTime(seekToMsec);
        }
    }

    /**
     * realTime false also moves the audio tracks to the same timeline time.
     */
    private void seekTo(int seekToMsec) {
        seekTo(seekToMsec, false);
    }

    private void gotoFirst() {
        boolean isGlobal = mLayoutFunctions.getVisibility() != View.VISIBLE;
        LOG.e("EditorActivity", "gotoFirst:" + isGlobal);
        if (isGlobal) {
            
            if (mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
                pause();
                TrackItem trackItem = mFunctionPIPEditorLayout2.getTrackItem();
                int pipStartOffset = trackItem.getStartOffset();
                
                // match to track index 
                int trackIndex = getCurrentTrackIndex(pipStartOffset);
                if (trackIndex != mCurrentTrackIndex) {
                    changeTrackIndex(trackIndex);
                }
                // mOffsetDuration is set to the track start before seeking, because seekTo
                // subtracts it to get the in-track position.
                int trackOffset = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                mOffsetDuration = trackOffset;
                LOG.i("EditorActivity", "pipStartOffset:" + pipStartOffset + " trackOffset:" + trackOffset);
                seekTo(pipStartOffset);
                mFunctionPIPEditorLayout2.setUpdateCurrentTime(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                SoundItem trackItem = mFunctionSoundEditorLayout.getSoundItem();

                LOG.i("EditorActivity", "gotoFirst soundItem start:" + trackItem.getPlayOffset());
                pause();
                int pipStartOffset = trackItem.getPlayOffset();
                seekTo(pipStartOffset);
                scrollRecyclerView(-Math.round(pipStartOffset / 16.666666f));
                mFunctionSoundEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
            } else {
                int trackOffset = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                mOffsetDuration = trackOffset;
                seekTo(trackOffset);

                if (mFunctionVideoEditorLayout.getVisibility() == View.VISIBLE) {
                    mFunctionVideoEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
                }
            }
        } else {
            // For Reset
            pause();
            changeTrackIndex(0);
            scrollRecyclerView(0);
        }
    }

    /**
     * Always scrolls relative to item 0, so offset is the absolute strip position in pixels. The
     * track lines get the same offset to stay aligned.
     */
    private void scrollRecyclerView(int offset) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerVideoThumbnailView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, offset);
        mTrackLayouts.setPlayOffset(offset);
    }

    
    private void release() {
        // The listener is removed before the player is released, so no callbacks reach this
        // activity afterwards.
        mGExoPlayer.removeListener(this);
        mGExoPlayer.release();
        if (mStickerView != null) {
            mStickerView.release();
        }
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
    }
    
    private void updateCurrentPlayTime(int seekPos) {
        int totalTime = getTotalVideoPlayTime();
        // The displayed time is clamped to the total play time.
        if (seekPos > totalTime) {
            mTxtCurrentTime.setText(Utils.formatDuration(totalTime, true, true));
        } else {
            mTxtCurrentTime.setText(Utils.formatDuration(seekPos, true, true));
        }
        
        // In the speed, filter and volume panels seekPos is relative to the current track, so the
        // track start is added before passing it to the sticker view.
        if (mFunctionSpeedLayout.getVisibility() == View.VISIBLE
                || mFunctionFilterLayout.getVisibility() == View.VISIBLE
                || mFunctionVolumeLayout.getVisibility() == View.VISIBLE) {
            TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
            mStickerView.setCurrentPlayTime(seekPos + trackItem.getStartOffset());
            LOG.e("EditorActivity", "updateCurrentPlayTime mStickerView.setCurrentPlayTime:" + (seekPos + trackItem.getStartOffset()) + " mCurrentTrackIndex:" + mCurrentTrackIndex + " startTime:" + trackItem.getStartOffset());
        } else {
            mStickerView.setCurrentPlayTime(seekPos);
            LOG.d("EditorActivity", "updateCurrentPlayTime mStickerView.setCurrentPlayTime:" + seekPos);
        }
        LOG.i("EditorActivity", "updateCurrentPlayTime:" + Utils.formatDuration(seekPos, true, true) + "(" + seekPos + ")");
    }

    /**
     * Inverse of seekTo: timeline time = mOffsetDuration + (player position - playStartTime) *
     * speedRatio. With the numbers above, 10000 + (3500 - 2000) * 2.0 = 13000.
     */
    private int getCurrentVideoPosition(int index) {
        TrackItem trackItem = mTrackItems.get(index);
        float speedRatio = trackItem.speedRatio;
        return Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio);
    }

    private int getTotalVideoPlayTime() {
        int totalTime = 0;
        for (TrackItem trackItem : mTrackItems) {
            totalTime += trackItem.getCurrentDuration();
        }
        return totalTime;
    }

    private void updateTotalPlayTime() {
        int totalTime = getTotalVideoPlayTime();
        String formatDuration = Utils.formatDuration(totalTime, true, true);
        mTxtDurationTotal.setText(formatDuration);
        LOG.d("EditorActivity", "updateTotalPlayTime:" + formatDuration + "(" + totalTime + ")");
    }

    /**
     * In the speed, filter and volume panels the time labels show only the current track. A
     * trimmed video shows its trimmed length, an untrimmed one shows its full length, and both are
     * scaled by speedRatio. For example, start 1000, end 5000 and ratio 0.5 give 2000 ms.
     */
    private void updateTotalPlayTimeInEditorMode() {
        TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
        float speedRatio = trackItem.speedRatio;
        int startOffset = trackItem.getPlayStartTime();
        int endOffset = trackItem.getPlayEndTime();
        // The cast truncates toward zero rather than rounding.
        int currentPos = (int) ((mGExoPlayer.getCurrentPosition() - startOffset) * speedRatio);
        int totalTime;
        if (trackItem.isVideo) {
            if (startOffset > 0 || endOffset > 0) {
                totalTime = Math.round((endOffset - startOffset) * speedRatio);
            } else {
                totalTime = Math.round(trackItem.getMaxDuration() * speedRatio);
            }
        } else {
            // image track: fixed play time of 4000 ms
            totalTime = Math.round(speedRatio * 4000.0f);
        }
        String formatDuration = Utils.formatDuration(totalTime, true, true);
        mTxtDurationTotal.setText(formatDuration);
        updateCurrentPlayTime(currentPos);
        LOG.d("EditorActivity", "updateTotalPlayTimeInEditorMode:" + formatDuration + "(" + totalTime + ") currentTime:" + currentPos);
    }

    private void updateAddTrack() {
        if (null != mTrackItems) {
            // The add button hides only when the count equals the maximum exactly.
            mBtnAddTrack.setVisibility(mTrackItems.size() == Utils.getMaximumFileAddCount() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper, so the progress loop can update views directly.
     */
    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            updateVideoProgress();
        }
    };
    
    /**
     * Runs every 10 ms while playing and reschedules itself only at the bottom, so every early
     * return ends the loop.
     */
    private void updateVideoProgress() {
        if (mRecyclerVideoThumbnailView != null) {
            TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
            // A divided track plays [playStartTime1, playEndTime1) and [playStartTime2,
            // playEndTime2). Time between the two ranges is skipped, and reaching playEndTime2
            // rewinds to the track start and pauses.
            if (trackItem.getEnabledDivide()) {
                int currentVideoTime = mGExoPlayer.getCurrentPosition();
                if (mFunctionVideoEditorLayout.getVisibility() == View.VISIBLE) {
                    mFunctionVideoEditorLayout.setUpdateCurrentTime(currentVideoTime);
                }
                if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                    mFunctionSoundEditorLayout.setUpdateCurrentTime(currentVideoTime);
                }

                int playStartTime1 = trackItem.getPlayStartTime();
                int playStartTime2 = trackItem.getPlayStartTime2();
                int playEndTime1 = trackItem.getPlayEndTime();
                int playEndTime2 = trackItem.getPlayEndTime2();
                if (currentVideoTime < playEndTime1 || currentVideoTime >= playStartTime2) {
                    if (currentVideoTime >= playEndTime2) {
                        LOG.v("EditorActivity", "TEST [" + mCurrentTrackIndex + "]" + "currentVideoTime:" + currentVideoTime + "  "
                                + "playStartTime1:" + playStartTime1 + " " 
                                + "playEndTime1:" + playEndTime1 + " " 
                                + "playStartTime2:" + playStartTime2 + " " 
                                + "playEndTime2:" + playEndTime2 + " " 
                                + "mOffsetDuration:" + mOffsetDuration);
                        seekTo(mOffsetDuration);
                        pause();
                        return;
                    } else {
                        LOG.e("EditorActivity", "TEST [" + mCurrentTrackIndex + "]" + "currentVideoTime:" + currentVideoTime + "  "
                                + "playStartTime1:" + playStartTime1 + " " 
                                + "playEndTime1:" + playEndTime1 + " " 
                                + "playStartTime2:" + playStartTime2 + " " 
                                + "playEndTime2:" + playEndTime2 + " " 
                                + "mOffsetDuration:" + mOffsetDuration);
                    }
                } else {
                    // 플레이 도중, 삭제된 시간이면, 지정한 재생위치로 강제이동시킴
                    float speedRatio = trackItem.speedRatio;
                    int seekTo = (int) (mOffsetDuration + (playStartTime2 - playStartTime1) * speedRatio);
                    LOG.d("EditorActivity", "TEST [" + mCurrentTrackIndex + "]" + "currentVideoTime:" + currentVideoTime + "  "
                            + "playStartTime1:" + playStartTime1 + " " 
                            + "playEndTime1:" + playEndTime1 + " " 
                            + "playStartTime2:" + playStartTime2 + " " 
                            + "playEndTime2:" + playEndTime2 + " " 
                            + "mOffsetDuration:" + mOffsetDuration
                            + " seekTo:" + seekTo);
                    // Seeks only when the target is more than 500 ms past the current player time.
                    if (seekTo > currentVideoTime + 500) {
                        seekTo(seekTo);
                    }
                }
            } else {
                int currentVideoTime = mGExoPlayer.getCurrentPosition();
                if (mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
                    int currentPosition = getCurrentVideoPosition(mCurrentTrackIndex);
                    updateCurrentPlayTime(currentPosition);
                    mFunctionPIPEditorLayout2.setUpdateCurrentTime(currentPosition);
                    // Leaving the PIP item's play range sends the player back to the item start
                    // through gotoFirst, which also pauses.
                    if (!mFunctionPIPEditorLayout2.getTrackItem().availablePlaytime(currentPosition)) {
                        gotoFirst();
                        return;
                    }
                } else if (mFunctionVideoEditorLayout.getVisibility() == View.VISIBLE) {
                    mFunctionVideoEditorLayout.setUpdateCurrentTime(currentVideoTime);
                } else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                    int currentPosition = getCurrentVideoPosition(mCurrentTrackIndex);
                    mFunctionSoundEditorLayout.setUpdateCurrentTime(currentPosition);
                    if (!mFunctionSoundEditorLayout.getSoundItem().availablePlaytime(currentPosition)) {
                        gotoFirst();
                        return;
                    }
                } else if (mFunctionSpeedLayout.getVisibility() == View.VISIBLE
                        || mFunctionFilterLayout.getVisibility() == View.VISIBLE
                        || mFunctionVolumeLayout.getVisibility() == View.VISIBLE) {
                    updateTotalPlayTimeInEditorMode();
                } else {
                    // In the default mode the strip, time label and audio all follow the same
                    // timeline time computed from the player position.
                    float speedRatio = trackItem.speedRatio;
                    int startUs = trackItem.getPlayStartTime();

                    int max = Math.round(mOffsetDuration + (currentVideoTime - startUs) * speedRatio);
                    scrollRecyclerView(-Math.round(max / 16.666666f));
                    updateCurrentPlayTime(max);
                    mGExoPlayer.setAudioUpdateCurrentTime(max);
                }
                // At the end of the track, loop mode pauses and rewinds, and because pause()
                // removed the callbacks the runnable is posted again. Otherwise playback moves to
                // the next track if one exists, or else stops.
                if (currentVideoTime >= trackItem.getPlayEndTime() || mGExoPlayer.isEnded()) {
                    if (mGExoPlayer.isLoop()) {
                        pause();
                        seekTo(mOffsetDuration);
                        mAnimationHandler.post(mAnimationRunnable);
                        LOG.e("EditorActivity", "updateVideoProgress Loop..");
                    } else {
                        if (mGExoPlayer.hasNext(mCurrentTrackIndex)) {
                            changeTrackIndex(mCurrentTrackIndex + 1);
                            mAnimationHandler.post(mAnimationRunnable);
                            LOG.e("EditorActivity", "updateVideoProgress change track");
                        } else {
                            pause();
                            LOG.e("EditorActivity", "updateVideoProgress pause");
                        }
                    }
                    // Returning here prevents a second post of the runnable below.
                    return;
                }
            }
        }
        mAnimationHandler.postDelayed(mAnimationRunnable, 10);
    }
}
