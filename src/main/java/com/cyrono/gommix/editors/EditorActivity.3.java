package com.cyrono.gommix.editors;

import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionSubMenuLayout;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.DraftSaveItem;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumb;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;
import com.google.android.exoplayer2.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sticker.ImageSticker;
import sticker.StickerView;
import sticker.TextSticker;
import sticker.VideoSticker;

public class EditorActivity extends BaseActivity implements Player.Listener, View.OnClickListener, FunctionLayoutListener, OnExternalSoundFileSelected, EncodingOptionsDialog.OnEncodingOptionsListener, TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {

    private RecyclerView mRecyclerVideoThumbnailView;
    private MaxHeightScrollView mMaxHeightScrollView;
    private VideoThumbAdapter mVideoThumbAdapter;
    private VideoThumbItemDecoration mVideoThumbItemDecoration;

    private AspectFrameLayout mMovieWrapperView;

    private FunctionSubMenuLayout mFunctionSubMenuLayout;
    private TrackLayouts mTrackLayouts;

    private GExoPlayer mGExoPlayer;
    private EPlayerView mEPlayerView;
    private String mLoadDraftPath;


    private String mTitleDraft;
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    private StickerView mStickerView;
    private final List<FilterType> filterTypes = FilterType.createFilterList();

    private int mThumbTotalCount = 0;
    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;


    /**
     * Builds one TrackItem per file, laid end to end on a shared timeline, so each track covers
     * [startOffset, endOffset) in milliseconds. An empty list throws at the get(0) call at the
     * end.
     */
    private void initValues(final ArrayList<BaseFile> mFiles) {

        int startOffset = 0;

        for (BaseFile baseFile : mFiles) {
            int maxDuration, videoRotation, width, height;
            boolean hasAudio, isVideo;
            float frameRate;

            width = baseFile.getWidth();
            height = baseFile.getHeight();

            if (baseFile instanceof VideoFile) {
                isVideo = true;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(baseFile.getPath());

                // The file entity may not know the video size; only then is it read from the
                // container metadata.
                if( width == 0 || height == 0){
                    width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }

                maxDuration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                // Only the presence of the audio metadata key is tested, not its value.
                hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;

                String strFrameRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                LOG.d("EditorActivity", "frameRate 1:" + strFrameRate);
                // When no capture frame rate is stored, the rate is measured from the file
                // instead.
                if (TextUtils.isEmpty(strFrameRate)) {
                    frameRate = Utils.getFrameRate(baseFile.getPath());
                } else {
                    frameRate = Float.parseFloat(strFrameRate);
                }

                LOG.d("EditorActivity", "frameRate 2:" + frameRate);
                // Release can throw a checked IOException here, so it is rethrown unchecked.
                try {
                    mmr.release();
                } catch ( IOException e) {
                    throw new RuntimeException(e);
                }

            } else {
                isVideo = false;
                maxDuration = 4000; // 이미지는 총 재생시간 4초
                videoRotation = 0;
                hasAudio = false;
                frameRate = 24f;
            }

            LOG.d("EditorActivity", "VideoThumb maxDuration:" + maxDuration + " width:" + width + " height:" + height + " framerate:" + frameRate + " videoRotation:" + videoRotation);
            // One thumbnail stands for 4000 ms, rounded up: 9500 ms gives 2 full thumbs plus a
            // 1500 ms remainder, so 3.
            int thumbCount = maxDuration / 4000;
            if (maxDuration % 4000 > 0) {
                thumbCount++;
            }

            TrackItem trackItem = new TrackItem(baseFile.getPath(), thumbCount, maxDuration, isVideo);
            trackItem.width = width;
            trackItem.height = height;
            trackItem.hasAudio = hasAudio;
            trackItem.videoRotation = videoRotation;
            trackItem.setStartOffset(startOffset);

            // The next track starts exactly where this one ends, e.g. 0..9500 then 9500..13500 for
            // a following image.
            startOffset += maxDuration;
            trackItem.setEndOffset(startOffset);
            trackItem.setImagePath(baseFile.getImagePath());
            trackItem.setFrameRate(frameRate);
            mTrackItems.add(trackItem);


            // Only the first track sets the preview rotation and filter, since playback starts
            // there.
            if (mTrackItems.size() == 1) {
                mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(trackItem.filter), this), trackItem);
            }

            mThumbTotalCount += thumbCount;
        }

        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
        initThumbnails();
        // The player's data source is always set on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGExoPlayer.setDataSource(mTrackItems); // 비디오 플레이를 위한 dataSource 설정
            }
        });

        // The preview aspect ratio always follows the first track.
        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

    }

    /**
     * Restores a saved project. If there is no draft, nothing is changed.
     */
    private void loadDraft() {
        DraftSaveItem draft = DraftUtils.loadDraft(mLoadDraftPath);
        if (draft == null) return;

        mTitleDraft = draft.title;
        mTrackItems = draft.trackItems;

        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

        setExpandTimeline(draft.expandTimeline);


        if (draft.soundItems != null) {
            for (SoundItem si : draft.soundItems) {
                mTrackLayouts.setSoundItem(si);
                mGExoPlayer.setAudioSource(si);
            }
        }

        // Items saved without a creation time get one here. One counter is shared by texts, PIP
        // clips and stickers, so they get distinct, increasing times in load order: now, now+1000,
        // now+2000.
        long createdTime = 0;
        if (draft.textItems != null) {
            for (TextItem ti : draft.textItems) {
                if (ti.getCreatedTime() == 0) {
                    if (createdTime == 0) {
                        createdTime = System.currentTimeMillis();
                    } else {
                        createdTime += 1000;
                    }
                    ti.setCreatedTime(createdTime);
                }
                mTrackLayouts.setDecoItem(ti);
            }
        }
        if (draft.pipItems != null) {
            for (TrackItem ti : draft.pipItems) {
                if (ti.getCreatedTime() == 0) {
                    if (createdTime == 0) {
                        createdTime = System.currentTimeMillis();
                    } else {
                        createdTime += 1000;
                    }
                    ti.setCreatedTime(createdTime);
                }
                mTrackLayouts.setPIPItem(ti);
            }
        }
        if (draft.stickerItems != null) {
            for (StickerItem si : draft.stickerItems) {
                if (si.getCreatedTime() == 0) {
                    if (createdTime == 0) {
                        createdTime = System.currentTimeMillis();
                    } else {
                        createdTime += 1000;
                    }
                    si.setCreatedTime(createdTime);
                }
                mTrackLayouts.setDecoItem(si);
            }
        }

        // scroll the timeline to the bottom
        mMaxHeightScrollView.post(new Runnable() {
            @Override
            public void run() {
                mMaxHeightScrollView.scrollBy(0, 10000);
            }
        });

        // Stickers are rebuilt half a second later from the 9 saved Matrix values, texts and image
        // stickers first and PIP videos after. Then PIP is seeked to 0 and reordered.
        mStickerView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // 기존 작업했던 sticker, text 위치 설정
                for (DecoItem item : mTrackLayouts.getDecoItems()) {
                    Matrix matrix = new Matrix();
                    matrix.setValues(item.getMatrixValue());
                    LOG.d("EditorActivity", "loadDraft matrix : " + Arrays.toString(item.getMatrixValue()));
                    if (item instanceof TextItem) {
                        TextItem textItem = (TextItem) item;

                        TextSticker textSticker = new TextSticker(getApplicationContext());
                        textSticker.setText(textItem.getTitle())
                                .setTextColor(textItem.getColor())
                                .setAlpha(textItem.getOpacity())
                                .setTextAlign(textItem.getAlignment())
                                .setTypeface(textItem.getTypeface())
                                .resizeText(Utils.getDisplayWidth(getApplicationContext()));

                        textSticker.setTextItem(textItem);
                        mStickerView.addSticker(textSticker, matrix);
                    } else {
                        StickerItem stickerItem = (StickerItem) item;
                        ImageSticker sticker = new ImageSticker(EditorActivity.this, stickerItem);
                        mStickerView.addSticker(sticker, matrix);
                    }

                }

                for (TrackItem item : mTrackLayouts.getPIPItems()) {
                    Matrix matrix = new Matrix();
                    matrix.setValues(item.getMatrixValue());
                    LOG.d("EditorActivity", "loadDraft matrix:" + Arrays.toString(item.getMatrixValue()));
                    VideoSticker videoSticker = new VideoSticker(EditorActivity.this, item);
                    mStickerView.addSticker(videoSticker, matrix);
                }

                mStickerView.seekPIP(0);
                mStickerView.reorder();

            }
        }, 500);

        for (TrackItem item : mTrackItems) {
            mThumbTotalCount += item.thumbCount;
        }

        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
        initThumbnails();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGExoPlayer.setDataSource(mTrackItems); // 비디오 플레이를 위한 dataSource 설정
            }
        });

        // Any failure while restoring the position, such as an out-of-range track index, is
        // printed and ignored, so loading still goes on.
        try {
            mOffsetDuration = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
            long position = mOffsetDuration;
            seekTo((int) position);

            final TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
            mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
            // Posting with no delay applies the filter and transition after the current UI message
            // has finished.
            mEPlayerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(trackItem.filter), EditorActivity.this), trackItem);
                    setTransition(trackItem);
                }
            }, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        mRecyclerVideoThumbnailView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollRecyclerView(0);
            }
        }, 0);


    }

    /**
     * Rebuilds every timeline thumbnail from mTrackItems and recomputes mThumbTotalCount from
     * zero. This overwrites any total the caller has already summed.
     */
    private void initThumbnails() {

        mThumbTotalCount = 0;
        mVideoThumbAdapter.clear();
        mVideoThumbAdapter.setTrackItems(mTrackItems);

        int trackCount = mTrackItems.size();
        for (int tIndex = 0; tIndex < trackCount; tIndex++) {
            int count = 0;

            // Source time between thumbs is 4000 ms scaled by the track speed. The first thumb
            // starts at the trimmed play start.
            float duration = mTrackItems.get(tIndex).getSpeed() * 4000f;
            int thumbCount = mTrackItems.get(tIndex).thumbCount;
            int startDelay = mTrackItems.get(tIndex).getPlayStartTime();

            int currentDuration = mTrackItems.get(tIndex).getCurrentDuration();
            int lastThumbDelay = currentDuration % 4000;
            String path = mTrackItems.get(tIndex).path;

            for (int i = 0; i < thumbCount; i++) {
                long videoTime = (long) (i * duration) + startDelay;
                // VideoThumb takes its time in microseconds, hence the factor of 1000. 240 is the
                // full thumb width for 4000 ms.
                VideoThumb videoThumb = new VideoThumb(tIndex, videoTime * 1000, 240, path);


                /**
                 * 트랙의 첫번째 인덱스와 마지막 끝에 붙는 녀석. 각각의 모양이 다르다.
                 */
                if (i == 0) {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.START;

                    LOG.d("EditorActivity", "initThumbnails " + i + "/" + thumbCount + "]" + videoThumb.thumbBorderType.toString() + " videoThumb.width:" + videoThumb.width);


                    if (i == thumbCount - 1) {
                        videoThumb.thumbBorderType = VideoThumb.ThumbType.COMBINED;
                        if (lastThumbDelay > 0) {
                            // A partial last thumb is scaled down: a 1500 ms remainder gives
                            // round(240 * 1500 / 4000) = 90 px.
                            videoThumb.width = Math.round(240 * lastThumbDelay * 1f / 4000f);
                        }

                        LOG.e("EditorActivity", "initThumbnails " + i + "]" + videoThumb.thumbBorderType.toString() + " videoThumb.width:" + videoThumb.width + " lastThumbDelay:" + lastThumbDelay);

                    }

                } else {

                    if (i == thumbCount - 1) {

                        if (lastThumbDelay > 0) {
                            videoThumb.width = Math.round(240 * lastThumbDelay * 1f / 4000f);
                            LOG.v("EditorActivity", "initThumbnails " + i + "]" + videoThumb.thumbBorderType.toString() + " lastThumbDelay:" + lastThumbDelay + " videoThumb.width:" + videoThumb.width);
                        } else {
                            LOG.e("EditorActivity", "initThumbnails " + i + "]" + videoThumb.thumbBorderType.toString() + " lastThumbDelay:" + lastThumbDelay + " videoThumb.width:" + videoThumb.width);
                        }

                    } else {
                        videoThumb.thumbBorderType = VideoThumb.ThumbType.MIDDLE;
                        LOG.i("EditorActivity", "initThumbnails " + i + "]" + videoThumb.thumbBorderType.toString() + " videoThumb.width:" + videoThumb.width);
                    }

                }

                int lastIndexInTrack = mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex);
                // Converts the transition delay from ms to thumb pixels on the same scale of 240
                // px per 4000 ms: 500 ms gives 30 px.
                int transDelay = Math.round(mTrackItems.get(tIndex).getTransitionDelay() / 16.666666f);
                // A thumb no wider than the transition is not added. Its width is merged into the
                // track's last thumb, and count keeps it out of the total. -1 means the track has
                // no thumb yet.
                if (lastIndexInTrack != -1 && videoThumb.width <= transDelay) {
                    if (lastIndexInTrack < 0) continue;
                    VideoThumb v = mVideoThumbAdapter.getItem(lastIndexInTrack);
                    if (v.trackIndex == videoThumb.trackIndex) {
                        v.width += videoThumb.width;
                        // After a merge, a track left with one thumb shows the COMBINED shape,
                        // otherwise END.
                        boolean singleThumb = (mVideoThumbAdapter.getTrackStartIndex(videoThumb.trackIndex) == mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex));
                        v.thumbBorderType = singleThumb ? VideoThumb.ThumbType.COMBINED : VideoThumb.ThumbType.END;
                    }
                    count++;
                } else {
                    mVideoThumbAdapter.addVideoThumb(videoThumb);
                }
            }
            mThumbTotalCount += thumbCount - count;
        }
        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
    }

    /**
     * Recomputes one track's length and thumbnails after its trim or speed changed, then shifts
     * every track's offsets.
     */
    private void updateThumbnails(int trackIndex) {
        mVideoThumbAdapter.setTrackItems(mTrackItems);

        TrackItem trackItem = mTrackItems.get(trackIndex);
        String path = trackItem.path;
        float speedRatio = trackItem.speedRatio;
        float duration = trackItem.getSpeed() * 4000f;
        int startDelay = trackItem.getPlayStartTime();
        int endDelay = trackItem.getPlayEndTime();
        int newDuration;

        // A trimmed video uses (end - start) * speedRatio, e.g. trim 1000..10000 at 0.5 gives 4500
        // ms. An untrimmed video uses the full length, and an image always uses its 4000 ms base.
        if (trackItem.isVideo) {
            if (startDelay > 0 || endDelay > 0) {
                newDuration = Math.round((endDelay - startDelay) * speedRatio);
            } else {
                newDuration = Math.round(trackItem.getMaxDuration() * speedRatio);
            }
        } else {
            newDuration = Math.round(4000 * speedRatio);
        }


        // 4500 ms gives 1 full thumb plus 500 ms, so 2 thumbs, the last round(240 * 500 / 4000) =
        // 30 px wide.
        int newThumbCount = newDuration / 4000;

        int lastThumbDelay = newDuration % 4000;
        if (lastThumbDelay > 0) {
            newThumbCount++;
        }

        trackItem.setCurrentDuration(newDuration);
        trackItem.thumbCount = newThumbCount;

        int currentThumbCount = mVideoThumbAdapter.getItemCount(trackIndex);
        // Swaps this track's old thumb count for the new one in the running total.
        mThumbTotalCount = mThumbTotalCount - currentThumbCount + newThumbCount;

        // 모든 트랙들의 duration 다시 설정, startDelay, endDelay
        int tAvgD = 0;
        // A length change moves every later track, so all offsets are rebuilt contiguously from 0.
        for (TrackItem trackItem2 : mTrackItems) {
            trackItem2.setStartOffset(tAvgD);
            trackItem2.setEndOffset(tAvgD + trackItem2.getCurrentDuration());
            tAvgD += trackItem2.getCurrentDuration();
        }

        // The start index is taken before removal so the new thumbs go back at the same place in
        // the adapter.
        int estimateStartIndex = mVideoThumbAdapter.getTrackStartIndex(trackIndex);
        mVideoThumbAdapter.removeVideoThumb(trackIndex);

        // 비디오 썸네일들 총 카운트와 recyclerView 의 총 카운트를 싱크
        int count = 0;
        for (int i = 0; i < trackItem.thumbCount; i++) {
            long videoTime = (long) (i * duration) + startDelay;
            VideoThumb videoThumb = new VideoThumb(trackIndex, videoTime * 1000, 240, path);

            /**
             * 트랙의 첫번째 인덱스와 마지막 끝에 붙는 녀석. 각각의 모양이 다르다.
             */
            if (i == 0) {
                videoThumb.thumbBorderType = VideoThumb.ThumbType.START;

                if (i == trackItem.thumbCount - 1) {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.COMBINED;
                    if (lastThumbDelay > 0) {
                        videoThumb.width = Math.round(240 * lastThumbDelay * 1f / 4000f);
                    }
                }
            } else {
                if (i == trackItem.thumbCount - 1) {
                    if (lastThumbDelay > 0) {
                        videoThumb.width = Math.round(240 * lastThumbDelay * 1f / 4000f);
                    }
                } else {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.MIDDLE;
                }
            }

            int lastIndexInTrack = mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex);
            int transDelay = Math.round(trackItem.getTransitionDelay() / 16.666666f);
            LOG.i("EditorActivity", "VideoThumb " + i + "] " + transDelay);
            if (lastIndexInTrack != -1 && videoThumb.width <= transDelay) {
                if (lastIndexInTrack >= 0) {
                    VideoThumb v = mVideoThumbAdapter.getItem(lastIndexInTrack);
                    if (v.trackIndex == videoThumb.trackIndex) {
                        v.width += videoThumb.width;
                        boolean singleThumb = (mVideoThumbAdapter.getTrackStartIndex(videoThumb.trackIndex) == mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex));
                        v.thumbBorderType = singleThumb ? VideoThumb.ThumbType.COMBINED : VideoThumb.ThumbType.END;
                    }
                }
                count++;
            } else {
                // Merged thumbs only ever occur at the tail, so estimateStartIndex + i stays
                // contiguous for the thumbs that are added.
                mVideoThumbAdapter.addVideoThumb(videoThumb, estimateStartIndex + i);
            }
            LOG.i("EditorActivity", "VideoThumb " + i + "] " + videoThumb.currentPosition);
        }

        // Merged thumbs were counted in thumbCount but never added, so they are subtracted here.
        mThumbTotalCount -= count;

        setTransition(trackItem);
    }

    /**
     * Only the first track's rotation decides portrait layout: 90 or 270 degrees.
     */
    private boolean isVerticalContent() {
        return mTrackItems.get(0).rotate == 90 || mTrackItems.get(0).rotate == 270;
    }

    private void updatePreviewSize() {
        boolean isVerticalContent = isVerticalContent();

        mEPlayerView.setVertical(isVerticalContent);

        mStickerView.setVertical(isVerticalContent);

        mMovieWrapperView.setVertical(isVerticalContent);
    }


    // Current playing track index
    private int getCurrentTrackIndex(int currentPosition) {
        int size = mTrackItems.size();

        for (int i = 0; i < size; i++) {
            int tStartOffset = mTrackItems.get(i).getStartOffset();
            int tEndOffset = mTrackItems.get(i).getEndOffset();

            LOG.i("EditorActivity", i + "] start:" + tStartOffset + " ~ end:" + tEndOffset + " / " + currentPosition);
            if (tStartOffset <= currentPosition && tEndOffset > currentPosition) {
                return i;
            }
        }

        return size - 1; // last track index
    }

    // change track index, duration set
    private void changeTrackIndex(int trackIndex) {
        LOG.v("EditorActivity", "changeTrackIndex:" + trackIndex + " track size:" + mTrackItems.size());

        // Any index past the end wraps to the first track.
        if (trackIndex > mTrackItems.size() - 1) { // past the last track, wrap to the first
            trackIndex = 0;
        }

        // The player switches tracks first, then seeks to the new track's start offset. The view's
        // track state, rotation, filter and transition are applied after that.
        mGExoPlayer.changeTrackIndex(trackIndex);

        setCurrentTrackIndex(trackIndex);

        TrackItem currentTrackItem = mTrackItems.get(trackIndex);

        mOffsetDuration = currentTrackItem.getStartOffset();

        seekTo(mOffsetDuration, false);

        mEPlayerView.changeTrack();

        mEPlayerView.setRotate(currentTrackItem.rotate, currentTrackItem.hflip);
        mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(currentTrackItem.filter), EditorActivity.this), currentTrackItem);

        setTransition(currentTrackItem);

        mFunctionSubMenuLayout.setCurrentTrackIndex(trackIndex);
    }
}
