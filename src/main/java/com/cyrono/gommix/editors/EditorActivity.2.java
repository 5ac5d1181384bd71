package com.cyrono.gommix.editors;
import android.graphics.Matrix;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageData;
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
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.timeline.deco.DecoItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.editors.unredo.elements.DecoTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;
import com.google.android.exoplayer2.Player;
import java.util.ArrayList;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;
import sticker.VideoSticker;

/**
 * This activity holds the player, the thumbnail timeline, the sticker overlay and the undo
 * history. It also receives callbacks from their listeners.
 */
public class EditorActivity extends BaseActivity implements Player.Listener, View.OnClickListener,
        FunctionLayoutListener, OnExternalSoundFileSelected, EncodingOptionsDialog.OnEncodingOptionsListener,
        TrackLayouts.OnTrackClickListener, VideoThumbAdapter.OnVideoThumbClickListener,
        EditHistory.OnHistoryListener, StickerImageFragment.OnStickerImageClick {

    /**
     * This is fixed once when the class loads, from the display width at that moment. Integer
     * division means a width of 1081 gives 540. It is passed to VideoThumbItemDecoration below.
     */
    public static int HALF_DISPLAY_WIDTH = (Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2);

    /**
     * These are the main video tracks, laid out back to back. Each index matches the player's data
     * source at the same index.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();

    private TextView mTxtCurrentTime, mTxtDurationTotal;

    private int mThumbTotalCount = 0;

    private EditorGuideView mEditorGuideView;
    private ImageButton mBtnGoToFirst, mBtnUndo, mBtnRedo;
    private ImageButton mBtnPlayPause, mBtnRatioExpandReduce;

    private View mTimeLineView, mViewTime, mLayoutFunctions;

    private ImageButton mBtnAddTrack;
    private VideoThumbItemDecoration mVideoThumbItemDecoration;

    private MaxHeightScrollView mMaxHeightScrollView;

    private TrackLayouts mTrackLayouts;

    private Button mBtnFunctionCutter, mBtnFunctionAddSound, mBtnFunctionVolumeControl;
    private Button mBtnFunctionFilters, mBtnFunctionSpeed, mBtnFunctionAddPIP, mBtnFunctionAddSticker;
    private Button mBtnFunctionRotate, mBtnFunctionFlip;
    private Button mBtnFunctionAddText, mBtnFunctionTransition, mBtnFunctionAspectRatio;
    private Button mBtnFunctionCopy, mBtnFunctionDone;
    private ImageButton mBtnExpandTrack;
    private FunctionSpeedLayout mFunctionSpeedLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionAddStickerLayout mFunctionAddStickerLayout;
    private FunctionTransitionLayout mFunctionTransitionLayout;
    private FunctionSwapLayout mFunctionSwapLayout;
    private FunctionAspectRatioLayout mFunctionAspectRatioLayout;

    private FunctionSubDecoMenuLayout mFunctionSubDecoMenuLayout;

    private FunctionSubMenuLayout mFunctionSubMenuLayout;

    private EPlayerView mEPlayerView;

    private GExoPlayer mGExoPlayer;

    private AspectFrameLayout mMovieWrapperView;

    private GestureDetector mGestureDetector;

    private StickerView mStickerView;

    private Toaster mToaster = new Toaster();

    private RecyclerView mRecyclerVideoThumbnailView;
    private VideoThumbAdapter mVideoThumbAdapter;

    /**
     * These image stickers are pending while the add-sticker layout is open. Deletions during that
     * time remove them here instead of recording history.
     */
    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    /**
     * This finds all views, wires every listener and creates the player. Function layouts end
     * hidden.
     */
    private void initViews() {
        mEditorGuideView = findViewById(R.id.layout_editor_guide_view);
        mBtnGoToFirst = findViewById(R.id.btn_goto_first);
        mBtnUndo = findViewById(R.id.btn_undo);
        mBtnRedo = findViewById(R.id.btn_redo);
        mBtnPlayPause = findViewById(R.id.btn_play_pause);
        mBtnRatioExpandReduce = findViewById(R.id.btn_ratio_expand_reduce);

        mTimeLineView = findViewById(R.id.view_timeline);
        mRecyclerVideoThumbnailView = findViewById(R.id.recyclerView);

        mBtnAddTrack = findViewById(R.id.btn_add_track);
        mBtnExpandTrack = findViewById(R.id.btn_timeline_expand);

        mMaxHeightScrollView = findViewById(R.id.view_timeline_scrollview);
        // The maximum height is five times this converted value. A value of 90 gives 450.
        int margin = Utils.getDimensionToPixel(getApplicationContext(), 30.0F);
        mMaxHeightScrollView.setMaxHeight(margin * 5);

        mMaxHeightScrollView.setOnSizeChanged(new MaxHeightScrollView.OnSizeChanged() {
            @Override
            public void onSizeChanged() {
                LOG.i("EditorActivity", "MaxHeightScrollView onSizeChanged addNow");
                // Sticker matrices are pushed into their items whenever the timeline scroll area
                // changes size.
                mStickerView.setMatrixItems();
            }
        });

        mTrackLayouts = new TrackLayouts(mBtnExpandTrack);
        mTrackLayouts.setDecoTrackLayout(this.findViewById(R.id.layout_deco_track));
        mTrackLayouts.setSoundTrackLayout(this.findViewById(R.id.layout_sound_track));
        mTrackLayouts.setPIPTrackLayout(this.findViewById(R.id.layout_pip_track));

        mViewTime = findViewById(R.id.view_time);
        mTxtCurrentTime = findViewById(R.id.txt_current);
        mTxtDurationTotal = findViewById(R.id.txt_duration);

        mLayoutFunctions = findViewById(R.id.layout_functions);

        mBtnFunctionCutter = findViewById(R.id.btn_cutter);
        mBtnFunctionAddSound = findViewById(R.id.btn_add_sound);
        mBtnFunctionVolumeControl = findViewById(R.id.btn_volume_control);
        mBtnFunctionFilters = findViewById(R.id.btn_filters);
        mBtnFunctionSpeed = findViewById(R.id.btn_speed_playback);
        mBtnFunctionRotate = findViewById(R.id.btn_rotate);
        mBtnFunctionFlip = findViewById(R.id.btn_flip);
        mBtnFunctionAddText = findViewById(R.id.btn_add_text);
        mBtnFunctionAddPIP = findViewById(R.id.btn_add_pip);
        mBtnFunctionAddSticker = findViewById(R.id.btn_add_sticker);
        mBtnFunctionTransition = findViewById(R.id.btn_transition);
        mBtnFunctionAspectRatio = findViewById(R.id.btn_aspect_ratio);
        mBtnFunctionCopy = findViewById(R.id.btn_copy);
        mBtnFunctionDone = findViewById(R.id.btn_done);

        mFunctionSpeedLayout = findViewById(R.id.layout_function_speed);
        mFunctionVolumeLayout = findViewById(R.id.layout_function_volume);
        mFunctionFilterLayout = findViewById(R.id.layout_function_filter);
        mFunctionSoundEditorLayout = findViewById(R.id.layout_function_soundtrack);
        mFunctionVideoEditorLayout = findViewById(R.id.layout_function_videotrack);
        mFunctionPIPEditorLayout2 = findViewById(R.id.layout_function_piptrack2);
        mFunctionAddTextLayout = findViewById(R.id.layout_function_addtext);
        mFunctionAddStickerLayout = findViewById(R.id.layout_function_add_sticker);
        mFunctionTransitionLayout = findViewById(R.id.layout_function_transition);
        mFunctionSwapLayout = findViewById(R.id.layout_function_swap);
        mFunctionAspectRatioLayout = findViewById(R.id.layout_function_aspect_ratio);

        mFunctionSubMenuLayout = findViewById(R.id.layout_function_submenu);

        mFunctionSubDecoMenuLayout = findViewById(R.id.layout_function_submenu_deco);

        mFunctionSpeedLayout.setFunctionLayoutListener(this);
        mFunctionVolumeLayout.setFunctionLayoutListener(this);
        mFunctionFilterLayout.setFunctionLayoutListener(this);
        mFunctionSoundEditorLayout.setFunctionLayoutListener(this);
        mFunctionVideoEditorLayout.setFunctionLayoutListener(this);
        mFunctionPIPEditorLayout2.setFunctionLayoutListener(this);
        mFunctionAddTextLayout.setFunctionLayoutListener(this);
        mFunctionAddStickerLayout.setFunctionLayoutListener(this);
        mFunctionTransitionLayout.setFunctionLayoutListener(this);
        mFunctionSwapLayout.setFunctionLayoutListener(this);
        mFunctionAspectRatioLayout.setFunctionLayoutListener(this);

        mFunctionSubMenuLayout.setFunctionSubMenuListener(new FunctionSubMenuLayout.FunctionSubMenuListener() {
            @Override
            public void back() {
                // The main submenu's back closes level 0. The deco submenu uses level 1.
                hideSubMenus(0, true);
            }

            @Override
            public void showFunction(int type) {
                // Type 201 runs copyTrack directly instead of opening a layout.
                if (type == 201) {
                    copyTrack();
                } else {
                    showFunctionLayout(type);
                }
            }

            @Override
            public void delete(final int trackIndex) {
                LOG.e("EditorActivity", "onFunctionRemoveTrack:" + trackIndex);

                final CustomDialogFragment dialogFragment = new CustomDialogFragment();
                dialogFragment.setIcon(R.drawable.img_trash);
                dialogFragment.setTitle(R.string.delete);
                dialogFragment.setMessage(R.string.do_you_want_delete);
                dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only dismisses the dialog. No track or history changes.
                        dialogFragment.dismissAllowingStateLoss();
                    }
                });

                dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //히스토리
                        int moveIndex = trackIndex;
                        // The builder takes the track list before anything is removed, so it must
                        // be created ahead of the removals below. Otherwise undo would restore a
                        // list that already lacks the deleted track.
                        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(202, trackIndex)
                                .beforeTrackItemList(mTrackItems);

                        // After the delete, focus moves to the previous track. Deleting index 3
                        // selects index 2. Deleting index 0 stays at 0, which is now the former
                        // second track.
                        if (moveIndex > 0) {
                            moveIndex = moveIndex - 1;
                        }

                        // The list and the player are both cut at the same index. A track's
                        // position in mTrackItems must match its data source position in
                        // GExoPlayer, so neither removal may happen without the other.
                        mTrackItems.remove(trackIndex);
                        mGExoPlayer.removeDataSource(trackIndex);

                        // lay the remaining tracks out back to back from 0
                        int startOffset = 0;
                        int endOffset;
                        // This relays every remaining track from zero using its current duration.
                        // For example, tracks of 3000 and 2000 ms get 0–3000 and 3000–5000. An
                        // empty list leaves the loop with nothing to do.
                        for (int i = 0, s = mTrackItems.size(); i < s; i++) {
                            TrackItem t = mTrackItems.get(i);
                            t.setStartOffset(startOffset);
                            endOffset = startOffset + t.getCurrentDuration();
                            t.setEndOffset(endOffset);
                            startOffset = t.getEndOffset();
                        }

                        changeTrackIndex(moveIndex);

                        initThumbnails();

                        updateTotalPlayTime();
                        updateAddTrack();
                        updatePreviewSize();

                        dialogFragment.dismissAllowingStateLoss();

                        //히스토리
                        builder.afterTrackItemList(mTrackItems);
                        addHistory(builder.build());
                        // Preview mode is reset after the history entry is stored.
                        initPreviewMode();
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), null);
            }
        });

        mFunctionSubDecoMenuLayout.setFunctionSubMenuListener(new FunctionSubDecoMenuLayout.FunctionSubMenuListener() {
            @Override
            public void showFunction(int type) {
                if (type == 101) {
                    showAddPIP();
                } else if (type == 304) {
                    DecoItem original = (DecoItem) mFunctionSubDecoMenuLayout.getItem();
                    // The copy starts where the original ends and keeps its duration. An original
                    // at 2000 ms lasting 3000 ms gives a copy at 5000 ms lasting 3000 ms.
                    int playDuration = original.getPlayDuration();
                    int originalEndOffset = original.getPlayOffset() + playDuration;
                    DecoItem add = original.copyNewItem();
                    add.setPlayOffset(originalEndOffset);
                    add.setPlayDuration(playDuration);
                    boolean isAdd = mTrackLayouts.canNextAddItem(add);
                    final int addOffset = add.getPlayOffset();
                    LOG.i("EditorActivity", "FUNCTION_COPY_STICKER add:" + isAdd + " addOffset:" + addOffset + " ~ " + add.getPlayDuration());

                    // the copy must start at least 500 ms before the end of the video
                    if (addOffset + 500 > getTotalVideoPlayTime()) {
                        if (original instanceof TextItem) {
                            mToaster.showToast(getApplicationContext(), R.string.error_add_text_current_position);
                        } else {
                            mToaster.showToast(getApplicationContext(), R.string.error_add_sticker_current_position);
                        }
                        // Rejecting here returns before any track, sticker or history change. With
                        // a total of 10000 ms, a copy starting at 9600 ms is refused.
                        return;
                    }

                    // The snapshot must be saved before addDecoItem so that the history's
                    // before-list does not contain the copy.
                    mTrackLayouts.saveBeforeDecoItems();
                    mTrackLayouts.addDecoItem(add);

                    // StickerView에 붙여넣기
                    Matrix matrix = new Matrix();
                    // The sticker is placed with the copy's stored matrix values, so it appears
                    // with the same transform the item carries.
                    matrix.setValues(add.getMatrixValue());
                    if (add instanceof TextItem) {
                        TextItem textItem = (TextItem) add;
                        TextSticker textSticker = new TextSticker(getApplicationContext());
                        textSticker
                                .setText(textItem.getTitle())
                                .setTextColor(textItem.getColor())
                                .setAlpha(textItem.getOpacity())
                                .setTextAlign(textItem.getAlignment())
                                .setTypeface(textItem.getTypeface())
                                .resizeText(Utils.getDisplayWidth(getApplicationContext()))
                                .setTextItem(textItem);
                        mStickerView.addSticker(textSticker, matrix);
                        SplunkClient.getInstance().sendCopyText(getApplicationContext(),
                                textItem.getFontNameKO(), textItem.getColorHex(), textItem.getAlignmentIndex());
                    } else {
                        StickerItem stickerItem = (StickerItem) add;
                        ImageSticker imageSticker = new ImageSticker(EditorActivity.this, stickerItem);
                        mStickerView.addSticker(imageSticker, matrix);
                        StickerImageData stickerImageData = imageSticker.getStickerImageData();
                        SplunkClient.getInstance().sendCopySticker(getApplicationContext(),
                                stickerImageData.getFolder(), stickerImageData.getFile());
                    }

                    //히스토리
                    DecoTrackHistory history = new DecoTrackHistory(304, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                    history.setAfterItemList(mTrackLayouts.getDecoItems());
                    addHistory(history);

                    mTrackLayouts.setDecoEditMode(add);
                    // Across this class the first argument is 1 for deco items, 2 for PIP items
                    // and 0 for sound items.
                    onTrackClick(1, 0, add, true);
                } else if (type == 106) {
                    final TrackItem trackItem = (TrackItem) mFunctionSubDecoMenuLayout.getItem();
                    int currentDuration = trackItem.getCurrentDuration();
                    int endOffset = trackItem.getEndOffset();
                    TrackItem add = trackItem.copyNewItem();
                    // The PIP copy begins at the original's end offset and keeps its duration. An
                    // original ending at 4000 ms with 1500 ms gives 4000–5500 ms.
                    add.setStartOffset(endOffset);
                    add.setCurrentDuration(currentDuration);
                    add.setEndOffset(endOffset + currentDuration);

                    boolean isAdd = mTrackLayouts.canNextAddItem(add);
                    final int addOffset = add.getStartOffset();
                    final int endOff = add.getEndOffset();
                    LOG.i("EditorActivity", "FUNCTION_COPY_PIP add:" + isAdd + " addOffset:" + addOffset + " ~ " + add.getCurrentDuration() + " endOffset:" + endOff);
                    // The same 500 ms margin rule applies to PIP copies. A refusal returns before
                    // any state changes.
                    if (addOffset + 500 > getTotalVideoPlayTime()) {
                        mToaster.showToast(getApplicationContext(), R.string.error_add_pip_current_position);
                        return;
                    }

                    // The PIP snapshot is taken before the add, so the history's before-list
                    // excludes the copy.
                    mTrackLayouts.saveBeforePIPItems();
                    mTrackLayouts.addPIPItem(add);

                    // StickerView에 붙여넣기
                    Matrix matrix = new Matrix();
                    matrix.setValues(add.getMatrixValue());
                    final VideoSticker sticker = new VideoSticker(EditorActivity.this, add);
                    mStickerView.addSticker(sticker, matrix);

                    //히스토리
                    PIPTrackHistory history = new PIPTrackHistory(106, mStickerView, mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(history);

                    // PIP edit mode is cleared now and set to the copy only in a posted runnable.
                    // This runs after the current handling, including the sticker just added, has
                    // finished.
                    mTrackLayouts.setPIPEditMode(null);
                    onTrackClick(2, 0, add, true);
                    SplunkClient.getInstance().sendCopyPIP(getApplicationContext());
                    mStickerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mTrackLayouts.setPIPEditMode(add);
                        }
                    });
                } else if (type == 4) {
                    final SoundItem original = (SoundItem) mFunctionSubDecoMenuLayout.getItem();
                    int originalEndOffset = original.getPlayEndOffset();
                    SoundItem add = original.copyNewItem();
                    // The sound copy starts at the original's play end offset. Only the offset is
                    // set here.
                    add.setPlayOffset(originalEndOffset);
                    boolean isAdd = mTrackLayouts.canNextAddItem(add);
                    int addOffset = add.getPlayOffset();
                    int endOffset = add.getPlayEndOffset();
                    LOG.i("EditorActivity", "FUNCTION_COPY_SOUND add:" + isAdd + " addOffset:" + addOffset + " ~ " + add.getPlayDuration() + " endOffset:" + endOffset);
                    // The same 500 ms margin rule applies to sound copies.
                    if (addOffset + 500 > getTotalVideoPlayTime()) {
                        mToaster.showToast(getApplicationContext(), R.string.error_add_audio_current_position);
                        return;
                    }

                    mTrackLayouts.saveBeforeSoundItems();
                    mTrackLayouts.addSoundItem(add);
                    // The player gets the new audio source alongside the track layout, so playback
                    // includes the copy.
                    mGExoPlayer.setAudioSource(add);

                    //히스토리
                    SoundTrackHistory history = new SoundTrackHistory(4);
                    history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                    history.setAfterItemList(mTrackLayouts.getSoundItems());
                    addHistory(history);

                    mTrackLayouts.setSoundEditMode(add);
                    onTrackClick(0, 0, add, true);
                    SplunkClient.getInstance().sendCopyAudio(getApplicationContext());
                } else {
                    showFunctionLayout(type);
                }
            }

            @Override
            public void back() {
                hideSubMenus(1, true);
            }

            @Override
            public void delete(Parcelable item) {
                if (item != null) {
                    if (item instanceof DecoItem) {
                        // Current on-screen transforms are written into the items first, so the
                        // snapshot taken next holds them.
                        mStickerView.setMatrixItems();

                        mTrackLayouts.saveBeforeDecoItems();
                        // The sticker leaves the view before the history object exists. The track
                        // list is changed only after the before-list has been set on the history.
                        mStickerView.removeDecoItem((DecoItem) item);
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(303, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                        mTrackLayouts.removeDecoItem((DecoItem) item);

                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    } else if (item instanceof SoundItem) {
                        mTrackLayouts.saveBeforeSoundItems();
                        mTrackLayouts.removeSoundItem((SoundItem) item);
                        // The sound is removed from the player as well as the track, keeping the
                        // two in step.
                        mGExoPlayer.removeAudioSource((SoundItem) item);

                        SoundTrackHistory soundTrackHistory = new SoundTrackHistory(3);
                        soundTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                        soundTrackHistory.setAfterItemList(mTrackLayouts.getSoundItems());
                        addHistory(soundTrackHistory);

                        mTrackLayouts.updateSoundViews();
                        // Only the sound branch closes the deco submenu directly here.
                        hideSubMenus(1, false);
                    } else if (item instanceof TrackItem) {
                        TrackItem pipTrackItem = (TrackItem) item;
                        LOG.i("EditorActivity", "PIP delete trackIndex:" + pipTrackItem.getPipTrackIndex());

                        // As with deco items, transforms are synced before the PIP snapshot.
                        mStickerView.setMatrixItems();

                        mTrackLayouts.saveBeforePIPItems();
                        mStickerView.removePIPItem(pipTrackItem);
                        //히스토리
                        PIPTrackHistory pipTrackHistory = new PIPTrackHistory(102, mStickerView, mTrackLayouts.isExpandTimeline());
                        pipTrackHistory.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                        mTrackLayouts.removePIPItem(pipTrackItem);
                        pipTrackHistory.setAfterItemList(mTrackLayouts.getPIPItems());
                        addHistory(pipTrackHistory);
                    }
                }
            }
        });

        mFunctionSwapLayout.setRootView(findViewById(R.id.view_group));

        mFunctionAspectRatioLayout.setRatioExpandReduceButton(mBtnRatioExpandReduce);

        mTrackLayouts.setOnTrackClickListener(this);

        mTrackLayouts.setVideoThumbnailView(mRecyclerVideoThumbnailView, mMaxHeightScrollView);

        //Thumbnail
        mVideoThumbAdapter = new VideoThumbAdapter(this);
        mVideoThumbAdapter.setOnVideoThumbClickListener(this);
        mRecyclerVideoThumbnailView.setAdapter(mVideoThumbAdapter);
        mRecyclerVideoThumbnailView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // mThumbTotalCount is still 0 here.
        mVideoThumbItemDecoration = new VideoThumbItemDecoration(HALF_DISPLAY_WIDTH, mThumbTotalCount);
        mRecyclerVideoThumbnailView.addItemDecoration(mVideoThumbItemDecoration);
        
        mRecyclerVideoThumbnailView.addOnScrollListener(mOnScrollListener);

        mRecyclerVideoThumbnailView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll position is turned into a seek only while a track is being dragged. Other
                // scrolling leaves the playhead alone.
                if (mTrackLayouts.isDragging()) {
                    scrollComputeSeekTo();
                }
            }
        });

        mGestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LOG.i("EditorActivity", "GestureDetector onSingleTapUp");
                hideSubMenus(0, true);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                LOG.i("EditorActivity", "GestureDetector onDown");
                pause();
                // SimpleOnGestureListener.onDown returns false, so the touch listener returns
                // false on ACTION_DOWN. The RecyclerView then still receives the gesture and can
                // scroll, while the tap only pauses playback.
                return super.onDown(e);
            }
        });

        mRecyclerVideoThumbnailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Whatever the GestureDetector returns decides whether the RecyclerView keeps
                // handling this touch itself.
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // The player must exist before EPlayerView, which takes its ExoPlayer.
        mGExoPlayer = new GExoPlayer(this);

        mGExoPlayer.addListener(this);

        mEPlayerView = new EPlayerView(this);
        mEPlayerView.setExoPlayer(mGExoPlayer.getExoPlayer());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mEPlayerView.setLayoutParams(params);

        mMovieWrapperView = findViewById(R.id.layout_movie_wrapper);

        mStickerView = findViewById(R.id.layout_sticker);
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                mStickerView.invalidate();
                LOG.i("EditorActivity", "Sticker onStickerAdded getMappedBound:" + sticker.getMappedBound());
                LOG.i("EditorActivity", "Sticker onStickerAdded getMatrix:" + sticker.getMatrix());
                if (sticker instanceof VideoSticker) {
                    hideSubMenus(1, false);
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                LOG.e("EditorActivity", "Sticker onStickerDeleted");
                if (sticker instanceof TextSticker) {
                    TextItem textItem = ((TextSticker) sticker).getTextItem();
                    if (textItem != null) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(303, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        // The before-list is whatever was last saved, for example by
                        // onStickerTouchedDown for this sticker.
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                        mTrackLayouts.removeDecoItem(textItem);

                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                    hideSubMenus(1, true);
                } else if (sticker instanceof ImageSticker) {
                    StickerItem stickerItem = ((ImageSticker) sticker).getStickerItem();
                    if (stickerItem != null) {
                        // While the add-sticker layout is visible, the sticker is still pending.
                        // The deletion is handed to that layout and the pending list, and no
                        // history entry is made.
                        if (mFunctionAddStickerLayout.getVisibility() != View.VISIBLE) {
                            //히스토리
                            DecoTrackHistory decoTrackHistory = new DecoTrackHistory(303, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                            decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                            mTrackLayouts.removeDecoItem(stickerItem);

                            decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                            addHistory(decoTrackHistory);

                        } else {
                            //FunctionAddStickerLayout에서 삭제 처리
                            mFunctionAddStickerLayout.removeStickerItem(stickerItem);
                            // The removal matches by equality, which takes the sticker out of the
                            // pending image stickers.
                            mDrawableStickerBeforeApply.remove(sticker);
                        }
                    }
                    hideSubMenus(1, true);
                } else if (sticker instanceof VideoSticker) {
                    TrackItem trackItem = ((VideoSticker) sticker).getTrackItem();
                    if (trackItem != null) {
                        //히스토리
                        PIPTrackHistory pipTrackHistory = new PIPTrackHistory(102, mStickerView, mTrackLayouts.isExpandTimeline());
                        pipTrackHistory.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                        mTrackLayouts.removePIPItem(trackItem);
                        pipTrackHistory.setAfterItemList(mTrackLayouts.getPIPItems());
                        addHistory(pipTrackHistory);
                    }
                    hideSubMenus(1, true);
                }

                // Deleting any sticker while the text layout is open cancels that layout.
                if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                    onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionConfirm.cancel());
                }
            }

            @Override
            public void onStickerEditClicked(@NonNull Sticker sticker) {
                // Function 11 is opened only when the text layout is not already showing.
                if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                    LOG.i("EditorActivity", "Sticker onStickerEditClicked");
                    showFunctionLayout(11);
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                LOG.i("EditorActivity", "Sticker onStickerDragFinished");
                if (sticker instanceof TextSticker) {
                    if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        // The before-list comes from the touch-down snapshot. The after-list is
                        // read only after setMatrixItems writes the new transforms into the items.
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                        //sticker matrix
                        mStickerView.setMatrixItems();
                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                } else if (sticker instanceof ImageSticker) {
                    // No history is recorded here while the add-sticker layout is visible.
                    if (mFunctionAddStickerLayout.getVisibility() != View.VISIBLE) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                        //sticker matrix
                        mStickerView.setMatrixItems();
                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                } else if (sticker instanceof VideoSticker) {
                    //히스토리
                    PIPTrackHistory pipTrackHistory = new PIPTrackHistory(103, mStickerView, mTrackLayouts.isExpandTimeline());
                    pipTrackHistory.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    mStickerView.setMatrixItems();
                    pipTrackHistory.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(pipTrackHistory);
                }
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                LOG.i("EditorActivity", "Sticker onStickerTouchedDown");
                // The parameter is annotated @NonNull but null is still handled. It closes the
                // deco submenu.
                if (sticker == null) {
                    hideSubMenus(1, true);
                    return;
                }

                // Touching a sticker selects its item in exactly one track and clears the
                // selection in the other two.
                if (sticker instanceof TextSticker) {
                    mTrackLayouts.setSoundEditMode(null);
                    mTrackLayouts.setPIPEditMode(null);
                    mTrackLayouts.setDecoEditMode(((TextSticker) sticker).getTextItem());
                    // The before-snapshot for later drag, zoom or delete history is taken here. It
                    // is skipped while the text layout is open.
                    if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                        mStickerView.setMatrixItems();
                        mTrackLayouts.saveBeforeDecoItems();
                    }
                } else if (sticker instanceof ImageSticker) {
                    mTrackLayouts.setSoundEditMode(null);
                    mTrackLayouts.setPIPEditMode(null);
                    mTrackLayouts.setDecoEditMode(((ImageSticker) sticker).getStickerItem());
                    if (mFunctionAddStickerLayout.getVisibility() != View.VISIBLE) {
                        mStickerView.setMatrixItems();
                        mTrackLayouts.saveBeforeDecoItems();
                    }
                } else if (sticker instanceof VideoSticker) {
                    mTrackLayouts.setSoundEditMode(null);
                    mTrackLayouts.setDecoEditMode(null);
                    mTrackLayouts.setPIPEditMode(((VideoSticker) sticker).getTrackItem());
                    // PIP stickers always sync matrices and snapshot, whichever layout is visible.
                    mStickerView.setMatrixItems();
                    mTrackLayouts.saveBeforePIPItems();
                }
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                LOG.i("EditorActivity", "Sticker onStickerZoomFinished:" + sticker);
                if (sticker instanceof TextSticker) {
                    if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                        //sticker matrix
                        mStickerView.setMatrixItems();
                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                } else if (sticker instanceof VideoSticker) {
                    //히스토리
                    PIPTrackHistory pipTrackHistory = new PIPTrackHistory(103, mStickerView, mTrackLayouts.isExpandTimeline());
                    pipTrackHistory.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    mStickerView.setMatrixItems();
                    pipTrackHistory.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(pipTrackHistory);
                } else if (sticker instanceof ImageSticker) {
                    if (mFunctionAddStickerLayout.getVisibility() != View.VISIBLE) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                        //sticker matrix
                        mStickerView.setMatrixItems();
                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                }
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }
        });
        // At index 0 the video view is the first child drawn, so it sits under the other children
        // of the wrapper.
        mMovieWrapperView.addView(mEPlayerView, 0);

        mBtnGoToFirst.setOnClickListener(this);
        mBtnUndo.setOnClickListener(this);
        mBtnRedo.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);

        mBtnFunctionCutter.setOnClickListener(this);
        mBtnFunctionAddSound.setOnClickListener(this);
        mBtnFunctionVolumeControl.setOnClickListener(this);
        mBtnFunctionFilters.setOnClickListener(this);
        mBtnFunctionSpeed.setOnClickListener(this);
        mBtnFunctionRotate.setOnClickListener(this);
        mBtnFunctionFlip.setOnClickListener(this);
        mBtnFunctionAddText.setOnClickListener(this);
        mBtnFunctionAddPIP.setOnClickListener(this);
        mBtnFunctionAddSticker.setOnClickListener(this);
        mBtnFunctionTransition.setOnClickListener(this);
        mBtnFunctionAspectRatio.setOnClickListener(this);
        mBtnFunctionCopy.setOnClickListener(this);
        mBtnFunctionDone.setOnClickListener(this);

        mBtnAddTrack.setOnClickListener(this);
        mBtnExpandTrack.setOnClickListener(this);

        // Every function layout starts hidden until showFunctionLayout opens one.
        mFunctionSpeedLayout.setVisibility(View.GONE);
        mFunctionVolumeLayout.setVisibility(View.GONE);
        mFunctionFilterLayout.setVisibility(View.GONE);
        mFunctionSoundEditorLayout.setVisibility(View.GONE);
        mFunctionVideoEditorLayout.setVisibility(View.GONE);
        mFunctionPIPEditorLayout2.setVisibility(View.GONE);
        mFunctionAddTextLayout.setVisibility(View.GONE);
        mFunctionAddStickerLayout.setVisibility(View.GONE);
        mFunctionTransitionLayout.setVisibility(View.GONE);
        mFunctionSwapLayout.setVisibility(View.GONE);
        mFunctionAspectRatioLayout.setVisibility(View.GONE);

        findViewById(R.id.btn_ratio_original).setOnClickListener(this);
        findViewById(R.id.btn_ratio_9_16).setOnClickListener(this);
    }



}
