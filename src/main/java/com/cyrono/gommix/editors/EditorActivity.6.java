package com.cyrono.gommix.editors;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.functions.FunctionPIPEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSoundEditorLayout2;
import com.cyrono.gommix.editors.functions.FunctionSwapLayout;
import com.cyrono.gommix.editors.functions.TransitionItem;
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.encoding.EncodingDisplayActivity;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.FontManager;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;
import java.util.List;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;

public class EditorActivity extends BaseActivity implements Player.Listener, View.OnClickListener,
		FunctionLayoutListener, OnExternalSoundFileSelected,
		EncodingOptionsDialog.OnEncodingOptionsListener, TrackLayouts.OnTrackClickListener,
		VideoThumbAdapter.OnVideoThumbClickListener, EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {

	// 필터 종류
	private final List<FilterType> filterTypes = FilterType.createFilterList();

	private GExoPlayer mGExoPlayer;
	private EPlayerView mEPlayerView;
	private StickerView mStickerView;
	private TrackLayouts mTrackLayouts;

	private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
	private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
	private FunctionSwapLayout mFunctionSwapLayout;

	// 클립데이터
	private ArrayList<TrackItem> mTrackItems = new ArrayList<>();

	private ProgressDialogFragment mProgressDialog;

	private int mThumbTotalCount = 0;
	private int mOffsetDuration = 0;
	private int mCurrentTrackIndex = 0;

	private VideoThumbItemDecoration mVideoThumbItemDecoration;

	private Handler mAnimationHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onEncodingOptions(int outWidth, int outHeight, int outBitrate, boolean audioOnly) {
		LOG.i("EditorActivity", "onEncodingOptions outWidth:" + outWidth
				+ " outHeight:" + outHeight + " outBitrate:" + outBitrate + " audioOnly:" + audioOnly);

		//DEBUG BLOCK
		int count = mTrackLayouts.getPIPItems().size();

		for (int i = 0; i < count; i++) {
			LOG.d("EditorActivity", "onEncodingOptions PIP[" + i + "] "
					+ ((TrackItem) mTrackLayouts.getPIPItems().get(i)).getStartOffset() + " offset:"
					+ ((TrackItem) mTrackLayouts.getPIPItems().get(i)).getEndOffset());
		}

		// Sticker images must be written to files before encoding starts. That work runs on a
		// worker thread, and the finish is posted to the main-looper handler so startEncoding runs
		// on the main thread. With no stickers, encoding starts at once.
		if (mStickerView.getStickerCount() > 0) {
			// The progress dialog is created and shown only once; an existing one is reused.
			if (mProgressDialog == null) {
				mProgressDialog = ProgressDialogFragment.create();
				mProgressDialog.show(getSupportFragmentManager(), null);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {

					mStickerView.calcEncodingData(outWidth, outHeight);
					mStickerView.saveAllStickerToFiles(new StickerView.OnStickerFileSaveListener() {
						@Override
						public void onStickerFileSaveEnd() {
							mAnimationHandler.post(new Runnable() {
								@Override
								public void run() {
									startEncoding(outWidth, outHeight, outBitrate, audioOnly);
								}
							});

						}
					});
				}
			}).start();

		} else {
			startEncoding(outWidth, outHeight, outBitrate, audioOnly);
		}
	}

	/**
	 * The display activity and the encoding service get the same clip, sound, text, PIP and
	 * sticker lists. Only the service gets the output size and bitrate. The draft is saved after
	 * both are started.
	 */
	private void startEncoding(int outWidth, int outHeight, int outBitrate, boolean audioOnly) {
		Intent startIntent = new Intent(this, EncodingDisplayActivity.class);

		startIntent.putExtra("trackItems", mTrackItems);
		startIntent.putExtra("soundItems", mTrackLayouts.getSoundItems());
		startIntent.putExtra("textItems", mTrackLayouts.getDecoTextItems());
		startIntent.putExtra("pipItems", mTrackLayouts.getPIPItems());
		startIntent.putExtra("stickerItems", mTrackLayouts.getDecoStickerItems());
		startIntent.putExtra("EXTRA_EXTRACTOR_AUDIO_ONLY", audioOnly);
		startActivity(startIntent);

		EncodingService.startEncoding(getApplicationContext(), mTrackItems, mTrackLayouts.getSoundItems(),
				mTrackLayouts.getDecoTextItems(), outWidth, outHeight, outBitrate,
				mTrackLayouts.getPIPItems(), mTrackLayouts.getDecoStickerItems(),
				audioOnly);
		saveDraft(0);
	}

	// imp FunctionLayoutListener -------------------------------------------------------------------
	@Override
	public void onFunctionVideoTrackPlayTime(int index, int start, int end, boolean pause, boolean left) {
		LOG.i("EditorActivity", "============ TEST onFunctionVideoTrackPlayTime index:" + index + " start:" + start
				+ " end:" + end + " handleLeft:" + left);
		// Setting a single play range turns splitting off for this clip.
		TrackItem trackItem = mTrackItems.get(index);
		trackItem.setPlayStartTime(start);
		trackItem.setPlayEndTime(end);
		trackItem.setEnabledDivide(false);
		if (pause) {
			pause();
		}
		// The left handle seeks to the clip's start on the timeline, the right one to its trimmed
		// end. With offset 5000, start 1000 and end 4000, that is 5000 or 8000.
		if (left) {
			seekTo(mOffsetDuration);
		} else {
			seekTo(mOffsetDuration + (end - start));
		}
	}

	/**
	 * Splits the clip at mCurrentTrackIndex into two copies, with ranges start1..end1 and
	 * start2..end2. Each copy's max duration becomes its own range length.
	 */
	private void videoCutDivide(int index, int start1, int end1, int start2, int end2, boolean play){
		LOG.i("EditorActivity", "============ TEST currentIndex:" + mCurrentTrackIndex);
		TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
		TrackItem trackItem1 = trackItem.copy();
		TrackItem trackItem2 = trackItem.copy();

		int max = end1 - start1;
		trackItem1.setMaxDuration(max);
		trackItem1.setPlayStartTime(start1);
		trackItem1.setPlayEndTime(end1);
		trackItem1.setDivideStartTime(start1);
		trackItem1.setDivideEndTime(end1);

		max = end2 - start2;
		trackItem2.setMaxDuration(max);
		trackItem2.setPlayStartTime(start2);
		trackItem2.setPlayEndTime(end2);
		trackItem2.setDivideStartTime(start2);
		trackItem2.setDivideEndTime(end2);

		// The split clip's thumbnail count is replaced by the sum of both halves' counts.
		mThumbTotalCount -= trackItem.thumbCount;
		mThumbTotalCount += trackItem1.thumbCount;
		mThumbTotalCount += trackItem2.thumbCount;
		mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);

		// The first half takes the original slot and the second half goes right after it, so later
		// clips shift by one.
		mTrackItems.remove(mCurrentTrackIndex);
		mTrackItems.add(mCurrentTrackIndex, trackItem1);
		mTrackItems.add((mCurrentTrackIndex + 1), trackItem2);

		// Drops the first half's trailing transition and the second half's leading transition, so
		// the new cut has no transition.
		TransitionItem.removeTransitionLast(trackItem1);
		TransitionItem.removeTransitionFirst(trackItem2);
		checkTransition();

		// Rebuilds the contiguous timeline offsets from zero. Clips of 3000 and 2000 ms get
		// 0..3000 and 3000..5000.
		int offsetDuration = 0;
		for (int i = 0; i < mTrackItems.size(); i++) {
			TrackItem data = mTrackItems.get(i);
			data.setStartOffset(offsetDuration);
			data.setEndOffset(offsetDuration + data.getCurrentDuration());
			offsetDuration = data.getEndOffset();
		}

		// The old player source is removed and the two halves are added as the range [index, index
		// + 2). The UI refresh runs in the callback posted on the main handler.
		mGExoPlayer.removeDataSource(mCurrentTrackIndex);
		mGExoPlayer.addDataSource(mTrackItems, mCurrentTrackIndex,
				mCurrentTrackIndex + 2, mAnimationHandler, new Runnable() {
					@Override
					public void run() {
						changeTrackIndex(mCurrentTrackIndex);
						initPreviewMode();
						updateAddTrack();
						updateTotalPlayTime();
						initThumbnails();
					}
				});

	}

	/**
	 * The time is relative to the item being edited. The base offset is the PIP item's start
	 * offset, the sound's play offset, or the current clip's offset, depending on which editor is
	 * visible.
	 */
	@Override
	public void onFunctionSeek(int time) {
		pause();
		if (mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
			int startOffset = mFunctionPIPEditorLayout2.getTrackItem().getStartOffset();
			LOG.i("EditorActivity", "============ onFunctionSeek:" + time
					+ " mOffsetDuration:" + mOffsetDuration + " startOffset:" + startOffset);
			seekTo(startOffset + time);
		} else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
			int startOffset = mFunctionSoundEditorLayout.getSoundItem().getPlayOffset();
			LOG.i("EditorActivity", "============ onFunctionSeek:" + time
					+ " mOffsetDuration:" + mOffsetDuration + " startOffset:" + startOffset);
			seekTo(startOffset + time);
		} else {
			LOG.i("EditorActivity", "============ onFunctionSeek:" + time
					+ " mOffsetDuration:" + mOffsetDuration);
			seekTo(mOffsetDuration + time);
		}
	}

	@Override
	public void onFunctionVideoTrackPlayTime(int index, int start1, int end1, int start2, int end2,
											 boolean play, boolean left, boolean rightEnd) {
		LOG.i("EditorActivity", "============ TEST onFunctionVideoTrackPlayTime index:" + index + " start1:" + start1
				+ " end1:" + end1 + " start2:" + start2 + " end2:" + end2 + " handleLeft:" + left
				+ " endSeek:" + rightEnd);
		LOG.i("EditorActivity", "============ TEST mOffsetDuration mOffsetDuration:" + mOffsetDuration);
		TrackItem trackItem = mTrackItems.get(index);

		// An end2 of 0 makes the second range run to the clip's max duration.
		int end2Swap = (end2 == 0) ? trackItem.getMaxDuration() : end2;
		trackItem.setPlayStartTime(start1);
		trackItem.setPlayEndTime(end1);

		trackItem.setPlayStartTime2(start2);
		trackItem.setPlayEndTime2(end2Swap);

		trackItem.setEnabledDivide(true);

		if (play) {
			pause();
		}
		// The left handle seeks to the clip start when rightEnd is set, and otherwise to the end
		// of the first range. The right handle seeks to where the second range begins. With offset
		// 5000, start1 0, end1 2000 and start2 3000, these are 5000, 7000 and 8000.
		if (left) {
			if (rightEnd) {
				seekTo(mOffsetDuration);
			} else {
				seekTo(mOffsetDuration + (end1 - start1));
			}
		} else {
			seekTo(mOffsetDuration + (start2 - start1));
		}
	}

	@Override
	public void onFunctionPIPTrackPlayTime(int offset, int playStartTime, int playEndTime, boolean pause, boolean handleLeft) {
		LOG.i("EditorActivity", "============ onFunctionPIPTrackPlayTime startOffset:" + offset
				+ " start:" + playStartTime
				+ " end:" + playEndTime
				+ " mOffsetDuration:" + mOffsetDuration
				+ " handleLeft:" + handleLeft);

		if (pause) {
			pause();
		}
		// The sticker view's PIP playback is moved to the same position as the main player, so
		// both stay in step.
		if (handleLeft) {
			mStickerView.seekPIP(offset);
			seekTo(offset);
		} else {
			mStickerView.seekPIP(offset + (playEndTime - playStartTime));
			seekTo(offset + (playEndTime - playStartTime));
		}
	}

	@Override
	public void onFunctionVideoSpeedChange(float speed) {
		LOG.i("EditorActivity", "onFunctionVideoSpeedChange:" + speed);

		// set speed
		mTrackItems.get(mCurrentTrackIndex).setSpeed(speed);
		// The speed is stored on the clip and also applied to the player at once.
		mGExoPlayer.setSpeed(speed);

		updateTotalPlayTimeInEditorMode();
	}

	@Override
	public void onFunctionVideoVolumeChange(float volume) {
		LOG.i("EditorActivity", "onFunctionVideoVolumeChange:" + volume);

		mTrackItems.get(mCurrentTrackIndex).volume = volume;
		mGExoPlayer.setVolume(volume);
	}

	@Override
	public void onFunctionPIPVolumeChange(float volume) {
		LOG.i("EditorActivity", "onFunctionPIPVolumeChange volume:" + volume);
		mStickerView.updateVolume();
	}

	@Override
	public void onFunctionFilterChange(int index) {
		LOG.i("EditorActivity", "onFunctionFilterChange:" + index);
		TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
		trackItem.filter = index;
		// The index picks from filterTypes, so it must be within that list's range.
		mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(index), this), trackItem);
	}

	@Override
	public void onExternalSoundFileSelected(final SoundItem item) {
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.title);
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.path);
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.getPlayMaxDuration());

		// The new sound is placed at the current video position, on the track index that
		// findAddSoundTrackIndex picks for it. The selected item itself is not changed; a copy is
		// added.
		int videoPosition = getCurrentVideoPosition(mCurrentTrackIndex);

		int validIndex = mTrackLayouts.findAddSoundTrackIndex(videoPosition);
		final SoundItem soundItem = item.copy();
		soundItem.setTrackIndex(validIndex);
		soundItem.setPlayOffset(videoPosition);
		soundItem.setBitrate(item.getBitrate());

		// The before-state must be saved before setSoundItem, so the history entry holds both the
		// old and the new sound lists.
		mTrackLayouts.saveBeforeSoundItems();
		mTrackLayouts.setSoundItem(soundItem);
		mGExoPlayer.setAudioSource(soundItem);
		SoundTrackHistory history = new SoundTrackHistory(2);
		history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
		history.setAfterItemList(mTrackLayouts.getSoundItems());
		addHistory(history);
		saveDraft(0);
		SplunkClient.getInstance().sendAddAudio(getApplicationContext());

		// 타임라인 확장 상태가 아니라면 확장
		if (!mTrackLayouts.isExpandTimeline()) {
			toggleExpandTimeline();
		}

		// 업데이트된 사운드 아이템 위치로 자동 스크롤
		mStickerView.post(new Runnable() {
			@Override
			public void run() {
				mTrackLayouts.updateScrollPosition(soundItem);
			}
		});
	}

	@Override
	public void onFunctionSoundVolumeChange(SoundItem item, float volume) {
		LOG.i("EditorActivity", "onFunctionSoundVolumeChange:" + volume);
		item.volume = volume;
		mGExoPlayer.setAudioVolume(item);
	}

	@Override
	public void onFunctionSoundTrackPlayTime(SoundItem item, int start, int end) {
		int playOffset = item.getPlayOffset();
		item.setPlayStartTime(start);
		item.setPlayEndTime(end);
		pause();
		seekTo(playOffset);
		// The offset is divided by 16.666666 and negated. A play offset of 5000 scrolls by -300.
		scrollRecyclerView(-Math.round((float)playOffset / 16.666666f));
		mFunctionSoundEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
		LOG.i("EditorActivity", "onFunctionSoundTrackPlayTime start:" + start
				+ " end:" + end + " maxDuration:" + item.getPlayDuration());
	}

	@Override
	public void onFunctionTextAdd() {
		LOG.i("EditorActivity", "Sticker onFunctionTextAdd");
		mStickerView.addSticker(new TextSticker(getApplicationContext()).setTextColor(Color.WHITE)
				.setTypeface(((FontManager.GFont) FontManager.getInstance().getFonts().get(0)).getTypeface())
				.resizeText(Utils.getDisplayWidth(getApplicationContext())), 2);
	}

	@Override
	public void onFunctionTextChanged(TextItem textItem) {

		// 스티커 변경
		Sticker sticker = mStickerView.getCurrentSticker();
		// Only text stickers are updated from a TextItem; any other selected sticker is left
		// unchanged.
		if (sticker != null && sticker instanceof TextSticker) {
			TextSticker textSticker = (TextSticker) sticker;

			LOG.i("EditorActivity", "Sticker onFunctionTextChanged matrix:" + textSticker.getMatrix());

			textSticker.setText(textItem.getTitle());
			textSticker.setTextColor(textItem.getColor());
			textSticker.setAlpha(textItem.getOpacity());
			textSticker.setTextAlign(textItem.getAlignment());
			textSticker.setTypeface(textItem.getTypeface());
			textSticker.resizeText(Utils.getDisplayWidth(getApplicationContext()));
			textSticker.setTextItem(textItem);
			// Resizing can change the sticker's bounds, so it is constrained again before
			// redrawing.
			mStickerView.constrainSticker(sticker);
			mStickerView.invalidate();
			LOG.i("EditorActivity", "Sticker onFunctionTextChanged:" + textItem.getTitle()
					+ " trackIndex:" + textItem.getTrackIndex() + " matrix:" + textSticker.getMatrix());
		}
	}

	@Override
	public void onFunctionSwapTrack(int index, int fromPosition, int toPosition) {
		LOG.i("EditorActivity", "onFunctionSwapTrack:" + index);
		mCurrentTrackIndex = index;
		mGExoPlayer.moveDataSource(fromPosition, toPosition);
		initThumbnails();

		// The preview aspect ratio and scale type always come from the first clip. A swap that
		// moves a new clip to the front changes them.
		changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
		updateTotalPlayTime();
		updateAddTrack();
		updatePreviewSize();

		// The current order is stored as the swap layout's new baseline.
		mFunctionSwapLayout.setBeforeTrackItems(mTrackItems);
	}

	@Override
	public void onFunctionRemoveTrack(int currentIndex, int removePosition) {
		LOG.e("EditorActivity", "onFunctionRemoveTrack:" + currentIndex + " removePosition:" + removePosition);
		// The player source is removed before the track index changes, so the remaining sources
		// line up with the clip list.
		mGExoPlayer.removeDataSource(removePosition);
		changeTrackIndex(currentIndex);

		initThumbnails();
		updateTotalPlayTime();
		updateAddTrack();
		updatePreviewSize();
	}

	@Override
	public void onFunctionSelectedTrack(int index) {
		LOG.i("EditorActivity", "onFunctionSelectedTrack:" + index);
		changeTrackIndex(index);
	}

	@Override
	public void onFunctionSwapPIPTrack(int type, int fromPosition, int toPosition, boolean swap) {
		LOG.i("EditorActivity", "onFunctionSwapPIPTrack from:" + fromPosition + " to:" + toPosition);

		if (swap) {
			mTrackLayouts.swapPIPItem(type, fromPosition, toPosition);
			mTrackLayouts.updatePIPViews();
			initPIPPreviewMode();
		}
	}

	@Override
	public void onFunctionRemovePIPTrack(TrackItem item, boolean empty) {
		LOG.e("EditorActivity", "onFunctionRemovePIPTrack lastContent:" + empty);
		if (item != null) {
			mTrackLayouts.removePIPItem(item);
			mStickerView.removePIPItem(item);
		}
		// 마지막 PIP 항목이 삭제된 경우
		if (empty) {
			FunctionLayoutListener.FunctionConfirm functionConfirm = new FunctionLayoutListener.FunctionConfirm();
			functionConfirm.save = true;
			onFunctionFinish(103, functionConfirm);
		} else {
			initPIPPreviewMode();
		}
	}

	@Override
	public void onFunctionSelectedPIPTrack(int index) {
		LOG.i("EditorActivity", "onFunctionSelectedPIPTrack:" + index);
		initPIPPreviewMode();
	}


}
