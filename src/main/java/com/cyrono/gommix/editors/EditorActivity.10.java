package com.cyrono.gommix.editors;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import androidx.recyclerview.widget.RecyclerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionSubDecoMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSubMenuLayout;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.TransitionItem;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.HistoryItem;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.ArrayList;
import sticker.StickerView;
import sticker.VideoSticker;

public class EditorActivity extends BaseActivity
        implements Player.Listener, View.OnClickListener, FunctionLayoutListener, OnExternalSoundFileSelected,
        EncodingOptionsDialog.OnEncodingOptionsListener, TrackLayouts.OnTrackClickListener,
        VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener,
        StickerImageFragment.OnStickerImageClick {

    private FunctionSubMenuLayout mFunctionSubMenuLayout;
    private FunctionSubDecoMenuLayout mFunctionSubDecoMenuLayout;
    private FunctionSwapLayout mFunctionSwapLayout;

    private GExoPlayer mGExoPlayer;
    private TrackLayouts mTrackLayouts;
    private ProgressDialogFragment mProgressDialog;
    private StickerView mStickerView;

    private VideoThumbAdapter mVideoThumbAdapter;
    private RecyclerView mRecyclerVideoThumbnailView;
    private VideoThumbItemDecoration mVideoThumbItemDecoration;

    /**
     * Timeline order. Each track's start offset equals the previous track's end offset.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * Sum of thumbnail counts of all tracks.
     */
    private int mThumbTotalCount = 0;
    private int mCurrentTrackIndex = 0;

    private final EditHistory mEditHistory = EditHistory.getInstance();

    private ImageButton mBtnUndo, mBtnRedo;
    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    private void checkTransition() {
        // Clips shorter than 1000 ms cannot keep transitions, so this drops the clip's own
        // transitions plus the adjoining ones on its neighbours. The last transition of the
        // previous track and the first of the next are removed only where those tracks exist.
        if (mTrackItems.get(mCurrentTrackIndex).getCurrentDuration() < 1000) {
            TransitionItem.removeTransitions(mTrackItems.get(mCurrentTrackIndex));
            int size = mTrackItems.size();
            if (mCurrentTrackIndex - 1 >= 0) {
                TransitionItem.removeTransitionLast(mTrackItems.get(mCurrentTrackIndex - 1));
            }
            if (mCurrentTrackIndex + 1 < size) {
                TransitionItem.removeTransitionFirst(mTrackItems.get(mCurrentTrackIndex + 1));
            }
        }
    }

    private void addVideoTrack(ArrayList<TrackItem> sources) {
        final int start = mCurrentTrackIndex + 1;
        final int end = start + sources.size();

        // When inserting mid-timeline, the tracks that will follow the new block are re-timed
        // before addAll, while indices start..size still point at them. Example: current track
        // ends at 10000, sources span 10000-14000 and 14000-20000, so a following 5000 ms track
        // becomes 20000-25000.
        if (start != mTrackItems.size()) {
            // Assumes sources is non-empty and already carries contiguous offsets starting at the
            // current track's end.
            int offset = sources.get(sources.size() - 1).getEndOffset();
            for (int i = start; i < mTrackItems.size(); i++) {
                TrackItem trackItem = mTrackItems.get(i);
                trackItem.setStartOffset(offset);
                trackItem.setEndOffset(offset + trackItem.getCurrentDuration());
                offset = trackItem.getEndOffset();
            }
        }
        mTrackItems.addAll(start, sources);

        // mThumbTotalCount must already include the new tracks' thumbnails; the caller adds them
        // before calling here.
        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);

        // Index of the first track after the inserted block, or -1 when the block was appended at
        // the end.
        int finalNextIndex = -1;
        if (mTrackItems.size() > start + sources.size()) {
            finalNextIndex = start + sources.size();
        }
        TransitionItem.removeTransitions(mTrackItems, mCurrentTrackIndex, finalNextIndex);

        initThumbnails();
        // The player switches to the first inserted track only in this callback, after it has
        // taken the new sources.
        mGExoPlayer.addDataSource(mTrackItems, start, end, mAnimationHandler, new Runnable() {
            @Override
            public void run() {
                changeTrackIndex(start);
                initPreviewMode();
            }
        });
        updateAddTrack();
        updateTotalPlayTime();
    }

    /**
     * Type 0 expects an Integer track index and opens the track menu. Any other type expects a
     * Parcelable deco item. Opening one menu hides the other without animation.
     */
    private void showSubMenus(int type, Object object) {
        if (type == 0) {
            int trackIndex = (int) object;
            mFunctionSubMenuLayout.show(trackIndex, mTrackItems.size());
            hideSubMenus(1, false);
            mVideoThumbAdapter.setSelected(true);
        } else {
            Parcelable item = (Parcelable) object;
            mFunctionSubDecoMenuLayout.show(item);
            hideSubMenus(0, false);

            mTrackLayouts.debugPIP();
        }
    }

    private void hideSubMenus(int type, boolean isAnimate) {
        LOG.i("EditorActivity", "hideSubMenus type:" + type + " anim:" + isAnimate);
        if (type == 0) {
            mFunctionSubMenuLayout.hide(isAnimate);
            mVideoThumbAdapter.setSelected(false);
        } else {
            mFunctionSubDecoMenuLayout.hide(isAnimate);
            mStickerView.removeHandlingSticker();
            mTrackLayouts.removeEditeMode();
        }
    }

    @Override
    public void onVideoThumbClick(int trackIndex) {
        LOG.i("EditorActivity", "onVideoThumbClick:" + trackIndex);
        // Thumbnail taps are ignored entirely while the swap layout is visible.
        if (mFunctionSwapLayout.getVisibility() != View.VISIBLE) {
            // 메뉴가 보여지고 있는 경우는 썸네일 클릭 무시
            if (mFunctionSubMenuLayout.getCurrentTrackIndex() == trackIndex) {
                if (mFunctionSubMenuLayout.getVisibility() == View.VISIBLE) {
                    hideSubMenus(0, true);
                } else {
                    showSubMenus(0, trackIndex);
                }
            } else {
                showSubMenus(0, trackIndex);
            }

            if (mCurrentTrackIndex != trackIndex) {
                changeTrackIndex(trackIndex);

            }
            // PIP, upper도 포함
            mTrackLayouts.setPIPEditMode(null);
            mTrackLayouts.setDecoEditMode(null);

            mStickerView.removeHandlingSticker();

            initPreviewMode();
        }
    }

    @Override
    public void onVideoThumbLongClick(int trackIndex) {
        LOG.i("EditorActivity", "onVideoThumbLongClick trackIndex:" + trackIndex);
        if (mTrackItems.size() > 1 && trackIndex >= 0) {
            // 트랙이 두개 이상이고 트랙인덱스가 유효한 경우에만 스왑기능이 실행되어야함.
            showFunctionLayout(13);
        }
    }

    @Override
    public void onVideoThumbTransitionClick(int trackIndex) {
        LOG.i("EditorActivity", "onVideoThumbTransitionClick trackIndex:" + trackIndex);
        showFunctionLayout(14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<BaseFile> sources = data.getParcelableArrayListExtra("EXTRA_DATA");
                // Only the first selected file is used for PIP, and it must be a video.
                if (sources.size() > 0 && sources.get(0) instanceof VideoFile) {
                    // Matrices and current PIP items are captured before the delayed add, so the
                    // history's before-list reflects the pre-add state.
                    mStickerView.setMatrixItems();
                    mTrackLayouts.saveBeforePIPItems();

                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoFile videoFile = (VideoFile) sources.get(0);
                            int choiceTrackIndex = getCurrentVideoPosition(mCurrentTrackIndex);
                            int lastTrackIndex = mTrackLayouts.findAddPIPTrackIndex(choiceTrackIndex);

                            updateCurrentPlayTime(choiceTrackIndex);
                            VideoSticker videoSticker = new VideoSticker(EditorActivity.this, videoFile, lastTrackIndex,
                                    choiceTrackIndex);
                            mStickerView.addSticker(videoSticker, 1);
                            mTrackLayouts.setPIPItem(videoSticker.getTrackItem());

                            mStickerView.seekPIP(choiceTrackIndex);
                            if (!mTrackLayouts.isExpandTimeline()) {
                                toggleExpandTimeline();
                            }
                            // Queued so that scrolling, matrix capture and the history entry run
                            // after the sticker add and timeline expand above have been processed
                            // on the main thread.
                            mStickerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTrackLayouts.updateScrollPosition(videoSticker.getTrackItem());
                                    mStickerView.setMatrixItems();
                                    mStickerView.reorder();

                                    // PIP add history
                                    PIPTrackHistory history = new PIPTrackHistory(101,
                                            mStickerView, mTrackLayouts.isExpandTimeline());
                                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                                    addHistory(history);
                                    saveDraft(500);
                                    history.debug();
                                }
                            });
                        }
                    }, 100);

                    SplunkClient.getInstance().sendAddPIP(getApplicationContext());
                }
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 선택한 파일들을 현재 트랙 다음에 새로운 트랙으로 추가
                VideoTrackHistory.Builder builder =
                        new VideoTrackHistory.Builder(200, mCurrentTrackIndex)
                                .beforeTrackItemList(mTrackItems);

                ArrayList<BaseFile> sources = data.getParcelableArrayListExtra("EXTRA_DATA");
                LOG.i("EditorActivity",
                        "onActivityResult sources:" + sources.size() + " mCurrentTrackIndex:" + mCurrentTrackIndex);

                ArrayList<TrackItem> appendItems = new ArrayList<>();
                // The first new track starts where the current one ends, and each later one starts
                // at the previous one's end.
                int startOffset = mTrackItems.get(mCurrentTrackIndex).getEndOffset();
                // New tracks take the first track's aspect ratio and scale type, so mTrackItems
                // must not be empty here.
                int aspectRatio = mTrackItems.get(0).getAspectRatio();
                int scaleType = mTrackItems.get(0).getScaleType();

                for (BaseFile source : sources) {
                    // Non-video sources keep this fixed 4000 ms duration and the 24 fps default
                    // below.
                    int maxDuration = 4000;
                    boolean isVideo = source instanceof VideoFile;

                    int width2 = source.getWidth();
                    int height2 = source.getHeight();

                    int videoRotation = 0;
                    boolean hasAudio = false;
                    float videoFrameRate = 24f; // 기본값으로 24를 설정합니다.

                    if (isVideo) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(source.getPath());
                        maxDuration = Integer.parseInt(
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        videoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                        String hasAudioMetadata =
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        // Any non-null value for this key counts as having audio.
                        hasAudio = hasAudioMetadata != null;

                        // MediaMetadataRetriever로 프레임레이트를 못 가져오면 Utils.getFrameRate 사용.
                        String frameRateMetadata = mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                        if (TextUtils.isEmpty(frameRateMetadata)) {
                            videoFrameRate = Utils.getFrameRate(source.getPath());
                        } else {
                            videoFrameRate = Float.parseFloat(frameRateMetadata);
                        }
                        // release() is declared to throw IOException, which is rethrown unchecked
                        // and ends this result handling.
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    int thumbSize = 4000;
                    int videoWidth = width2;
                    int videoHeight = height2;
                    LOG.d("EditorActivity", "VideoThumb maxDuration:" + maxDuration + " width:" + videoWidth
                            + " height:" + videoHeight + " framerate:" + videoFrameRate);

                    // Thumbnail count is the ceiling of duration / 4000. For example, 9500 ms
                    // gives 2 full thumbnails plus 1 for the remainder, so 3.
                    int count = maxDuration / thumbSize;
                    int thumbCount = count;
                    if (maxDuration % thumbSize > 0) {
                        thumbCount++;
                    }
                    TrackItem item =
                            new TrackItem(source.getPath(), thumbCount, maxDuration, isVideo);
                    item.width = videoWidth;
                    item.height = videoHeight;
                    item.hasAudio = hasAudio;
                    item.videoRotation = videoRotation;

                    int endOffset = startOffset + maxDuration;
                    item.setStartOffset(startOffset);
                    item.setEndOffset(endOffset);
                    startOffset = endOffset;

                    item.setImagePath(source.getImagePath());
                    item.setAspectRatio(aspectRatio);
                    item.setScaleType(scaleType);
                    item.setFrameRate(videoFrameRate);

                    mThumbTotalCount += thumbCount;

                    appendItems.add(item);
                }

                addVideoTrack(appendItems);

                // The after-list is captured only once the insert and offset shift are done.
                builder.afterTrackItemList(mTrackItems);
                addHistory(builder.build());

                SplunkClient.getInstance().sendAddVideo(getApplicationContext());
                saveDraft(500);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The finish dialog appears only when no function layout was open to close first.
        boolean allClosed = closeFunctionLayout();
        if (allClosed) {
            showFinishDialog();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // dismissAllowingStateLoss is used because instance state may already be saved by onStop.
        // Failures are swallowed so stopping always completes.
        try {
            EncodingOptionsDialog encodingOptionsDialog =
                    (EncodingOptionsDialog) getSupportFragmentManager().findFragmentByTag(
                            "FRAGMENT_ENCODING_OPTIONS");
            if (encodingOptionsDialog != null) {
                encodingOptionsDialog.dismissAllowingStateLoss();
            }

            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();
        mRecyclerVideoThumbnailView.removeOnScrollListener(mOnScrollListener);
        Utils.abandonAudioFocus(getApplicationContext());

        // EditHistory is a shared instance from getInstance(), so it is cleared here to keep this
        // editor's steps out of the next session.
        if (mEditHistory != null) {
            mEditHistory.clear();
        }
        LOG.e("EditorActivity", "onDestroy");
    }

    private void updateUndoRedoViewState() {
        // Undo and redo icons are switched according to whether a step exists in each direction.
        mBtnUndo.setImageResource(mEditHistory.existsUndo() ? R.drawable.ico_undo_n : R.drawable.ico_undo_d);
        mBtnRedo.setImageResource(mEditHistory.existsRedo() ? R.drawable.ico_redo_n : R.drawable.ico_redo_d);
    }

    private void addHistory(HistoryItem item) {
        if (mEditHistory != null) {
            mEditHistory.addHistory(item);
        }
    }

    private void removeHistory() {
        if (mEditHistory != null) {
            mEditHistory.removeHistory();
        }
    }

    @Override
    public void onAddHistory() {
        updateUndoRedoViewState();
    }
}
