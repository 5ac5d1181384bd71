/*
 * Runs the video editor screen. It builds an ordered list of video tracks from picked files or a
 * saved draft, and plays them back to back through a player whose data sources match that list
 * index for index. A thumbnail strip, where 240 pixels stand for 4000 ms, seeks the player as it
 * scrolls. Overlay items (sound, text and image stickers, picture-in-picture clips) live in the
 * track layouts and the sticker view. Each function panel is opened by showFunctionLayout and
 * closed through onFunctionFinish, and each edit pairs a before list with an after list as a
 * history entry that onUndo and onRedo replay. Most edits end by scheduling saveDraft, which
 * writes every list to the draft path so the session can be reloaded.
 */
package com.cyrono.gommix.editors;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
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
import com.cyrono.gommix.editors.sounds.SoundListFragment;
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
import com.cyrono.gommix.editors.unredo.elements.DecoTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.HistoryItem;
import com.cyrono.gommix.editors.unredo.elements.PIPTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.SoundTrackHistory;
import com.cyrono.gommix.editors.unredo.elements.VideoTrackHistory;
import com.cyrono.gommix.encoding.EncodingDisplayActivity;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.loader.entity.VideoFile;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.FontManager;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;
import sticker.VideoSticker;

/**
 * This activity holds the player, the thumbnail timeline, the sticker overlay and the undo
 * history. It also receives callbacks from their listeners.
 *
 * <p>Main Editor Activity.</p>
 *
 * Editor screen: shows one function panel at a time over the player and records each track edit as
 * an undo/redo history entry.
 *
 * Editor screen that keeps the video timeline, the track layouts, the sticker overlay and the
 * player in step. Undo entries are built from item lists snapshotted before an edit.
 *
 * Editor screen that listens to the player, the timeline, the function panels and the edit
 * history, and applies undo and redo by rebuilding the affected tracks from the stored item lists.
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
        EditHistory.OnHistoryListener,
        StickerImageFragment.OnStickerImageClick {

    private static final String TAG = "EditorActivity";

    /**
     * Fragment tags. The sound list tag lets showSoundListFragment reuse a fragment that already
     * exists instead of creating a second one. The encoding tag is looked up again in onStop so
     * the options dialog can be dismissed.
     */
    private static final String FRAGMENT_SOUND_LIST = "FRAGMENT_SOUND_LIST";
    private static final String FRAGMENT_ENCODING_OPTIONS = "FRAGMENT_ENCODING_OPTIONS";

    /**
     * Intent extra keys. onCreate reads the draft path and the load flag, and onSaveInstanceState
     * writes them back into the launch intent. The item keys carry the final lists to the encoding
     * screen in startEncoding.
     */
    public static final String EXTRA_LOAD_DRAFT_PATH = "load_draft_path";
    public static final String EXTRA_IS_LOAD_DRAFT = "is_load_draft";
    public static final String EXTRA_TRACK_ITEMS = "trackItems";
    public static final String EXTRA_SOUND_ITEMS = "soundItems";
    public static final String EXTRA_TEXT_ITEMS = "textItems";
    public static final String EXTRA_STICKER_ITEMS = "stickerItems";
    public static final String EXTRA_PIP_ITEMS = "pipItems";
    public static final String EXTRA_EXTRACTOR_AUDIO_ONLY = "EXTRA_EXTRACTOR_AUDIO_ONLY";

    /**
     * Milliseconds of timeline per pixel of the thumbnail strip. One 240-pixel thumbnail times
     * 16.666666 is about 4000 ms, so a timeline time t maps to a scroll of round(t / 16.666666)
     * pixels; for example 12000 ms gives 720 px.
     */
    public static final float PIXEL_MILLISECONDS = 16.666666F;
    /**
     * Width in pixels of a thumbnail that covers a full 4000 ms slice. The last, shorter slice of
     * a track is scaled down from this value in initThumbnails and updateThumbnails.
     */
    public static final int THUMBNAIL_WIDTH = 240;
    /**
     * This is fixed once when the class loads, from the display width at that moment. Integer
     * division means a width of 1081 gives 540. It is passed to VideoThumbItemDecoration below.
     *
     * Half the display width in pixels, computed once when the class loads. It is the
     * screen-centre position used as the playhead.
     */
    public static int HALF_DISPLAY_WIDTH = Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2;
    public static final int THUMBNAIL_DELAY = 4_000;

    /**
     * Read from the launch intent. When false, leaving through showFinishDialog starts
     * MainActivity before finishing. onSaveInstanceState keeps the flag so a recreated activity
     * behaves the same way.
     */
    private boolean isFromDraftFragment;

    /**
     * Draft file this session writes to. When the intent has none, onCreate generates one, so
     * saveDraft always has a target.
     */
    private String mLoadDraftPath;
    /**
     * Title read from a loaded draft. While it is empty, saveDraft uses a freshly generated title
     * instead.
     */
    private String mTitleDraft;

    //==============================================================================================
    // Views
    //==============================================================================================
    //view
    private EditorGuideView mEditorGuideView;
    private AspectFrameLayout mMovieWrapperView;
    private EPlayerView mEPlayerView;
    private MaxHeightScrollView mMaxHeightScrollView;
    private RecyclerView mRecyclerVideoThumbnailView;
    private TrackLayouts mTrackLayouts;
    private StickerView mStickerView;

    private View mLayoutFunctions;
    private View mTimeLineView;

    //Play
    private ImageButton mBtnGoToFirst;
    private ImageButton mBtnPlayPause;
    private ImageButton mBtnRatioExpandReduce;
    private TextView mTxtCurrentTime;
    private TextView mTxtDurationTotal;

    //Function
    private Button mBtnFunctionCutter;
    private Button mBtnFunctionAddSound;
    private Button mBtnFunctionVolumeControl;
    private Button mBtnFunctionFilters;
    private Button mBtnFunctionSpeed;
    private Button mBtnFunctionRotate;
    private Button mBtnFunctionFlip;
    private Button mBtnFunctionAddText;
    private Button mBtnFunctionAddPIP;
    private Button mBtnFunctionAddSticker;
    private Button mBtnFunctionTransition;
    private Button mBtnFunctionAspectRatio;
    private Button mBtnFunctionCopy;
    private Button mBtnFunctionDone;

    //others
    // 필터 종류
    private final List<FilterType> filterTypes = FilterType.createFilterList();
    /**
     * Shown while sticker images are written out before encoding. onStop dismisses it and sets it
     * back to null, so a later export creates a new one.
     */
    private ProgressDialogFragment mProgressDialog;
    /**
     * Receives touches on the thumbnail strip. A touch down pauses playback and a single tap
     * closes the video-track sub-menu.
     */
    private GestureDetector mGestureDetector;

    /**
     * Shared history from getInstance. onCreate registers this activity as its listener and
     * onDestroy clears it, so entries do not carry over into a later editor.
     */
    private final EditHistory mEditHistory = EditHistory.getInstance();
    private ItemTouchHelper mItemTouchHelper;

    //==============================================================================================
    // Track
    //==============================================================================================
    //track
    // 클립데이터
    /**
     * These are the main video tracks, laid out back to back. Each index matches the player's data
     * source at the same index.
     *
     * Timeline order. Each track's start offset equals the previous track's end offset.
     *
     * Video tracks in timeline order; the undo, redo and aspect-ratio code reads index 0 and
     * mCurrentTrackIndex, so it must not be empty while those run.
     */
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    private ImageButton mBtnUndo;
    private ImageButton mBtnRedo;
    private ImageButton mBtnExpandTrack;
    private ImageButton mBtnAddTrack;

    /**
     * Adapter holding the thumbnail strip. initThumbnails rebuilds it from mTrackItems, and the
     * adapter also tracks which track is current and whether it is selected.
     */
    private VideoThumbAdapter mVideoThumbAdapter;
    /**
     * Told the thumbnail count and HALF_DISPLAY_WIDTH. Every change to mThumbTotalCount is pushed
     * to it through setThumbnailsCount.
     */
    private VideoThumbItemDecoration mVideoThumbItemDecoration;

    /**
     * Number of thumbnails the strip holds after merges. initThumbnails recomputes it from
     * scratch, while updateThumbnails and videoCutDivide adjust it by difference.
     */
    private int mThumbTotalCount = 0;
    private int mThumbPIPTotalCount = 0;

    /**
     * Row showing the current and total time. Several panels hide it and stopPreviewMode shows it
     * again.
     */
    private View mViewTime;

    /**
     * Timeline time, in ms, at which the current track starts. seekTo and getCurrentVideoPosition
     * subtract or add it.
     *
     * Timeline time (ms) before the current clip. It is added to clip-local positions to get
     * timeline positions.
     *
     * Timeline start offset of the current track, refreshed from the track whenever the track list
     * is replaced.
     */
    private int mOffsetDuration = 0;
    /**
     * Index into mTrackItems of the clip the player is on. seekTo, getCurrentVideoPosition and
     * most panels read it. Set it through changeTrackIndex or setCurrentTrackIndex so the adapter
     * stays in step.
     */
    private int mCurrentTrackIndex = 0;

    //----------------------------------------------------------------------------------------------
    // Function Editor
    //----------------------------------------------------------------------------------------------
    //  function submenu layout
    private FunctionSubMenuLayout mFunctionSubMenuLayout;

    private FunctionVideoEditorLayout mFunctionVideoEditorLayout;
    private FunctionSpeedLayout mFunctionSpeedLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionVolumeLayout mFunctionVolumeLayout;
    private FunctionSoundEditorLayout2 mFunctionSoundEditorLayout;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionPIPEditorLayout2 mFunctionPIPEditorLayout2;
    private FunctionTransitionLayout mFunctionTransitionLayout;
    private FunctionSubDecoMenuLayout mFunctionSubDecoMenuLayout;
    private FunctionSwapLayout mFunctionSwapLayout;
    private FunctionAspectRatioLayout mFunctionAspectRatioLayout;
    private FunctionAddStickerLayout mFunctionAddStickerLayout;

    private Toaster mToaster = new Toaster();
    /**
     * Player wrapper holding one data source per main track, plus separate audio sources for sound
     * items. It is created in initViews before any track is loaded.
     */
    private GExoPlayer mGExoPlayer;
    /**
     * Main-looper handler that runs both the progress poller and the transition poller. Because
     * both run on this one handler, pause and release can cancel them with removeCallbacks.
     */
    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    /**
     * Progress poller. While playback continues, updateVideoProgress re-posts this every 10 ms.
     */
    private Runnable mAnimationRunnable = () -> updateVideoProgress();

    /**
     * Turns thumbnail-strip scrolling into seeks. While the strip moves, the controls are disabled
     * so no edit can start in the middle of a seek. When it stops, one final seek settles the
     * position.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // DEFAULT, which the player library treats as exact seeking, is restored
                    // before the final seek. This makes the frame shown match the playhead.
                    changeSeekMode(SeekParameters.DEFAULT);
                    scrollComputeSeekTo();

                    // Re-enables every control that was disabled while scrolling. This list must
                    // stay the same as the one in the dragging branch, or a control stays
                    // disabled.
                    mBtnGoToFirst.setEnabled(true);
                    mBtnPlayPause.setEnabled(true);
                    mBtnRatioExpandReduce.setEnabled(true);
                    mBtnFunctionCutter.setEnabled(true);
                    mBtnFunctionAddSound.setEnabled(true);
                    mBtnFunctionVolumeControl.setEnabled(true);
                    mBtnFunctionFilters.setEnabled(true);
                    mBtnFunctionSpeed.setEnabled(true);
                    mBtnFunctionRotate.setEnabled(true);
                    mBtnFunctionFlip.setEnabled(true);
                    mBtnFunctionAddText.setEnabled(true);
                    mBtnFunctionAddPIP.setEnabled(true);
                    mBtnFunctionAddSticker.setEnabled(true);
                    mBtnFunctionTransition.setEnabled(true);
                    mBtnFunctionAspectRatio.setEnabled(true);
                    mBtnFunctionCopy.setEnabled(true);
                    mMaxHeightScrollView.setScrollingEnabled(true);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:

                    mBtnGoToFirst.setEnabled(false);
                    mBtnPlayPause.setEnabled(false);
                    mBtnRatioExpandReduce.setEnabled(false);
                    mBtnFunctionCutter.setEnabled(false);
                    mBtnFunctionAddSound.setEnabled(false);
                    mBtnFunctionVolumeControl.setEnabled(false);
                    mBtnFunctionFilters.setEnabled(false);
                    mBtnFunctionSpeed.setEnabled(false);
                    mBtnFunctionRotate.setEnabled(false);
                    mBtnFunctionFlip.setEnabled(false);
                    mBtnFunctionAddText.setEnabled(false);
                    mBtnFunctionAddPIP.setEnabled(false);
                    mBtnFunctionAddSticker.setEnabled(false);
                    mBtnFunctionTransition.setEnabled(false);
                    mBtnFunctionAspectRatio.setEnabled(false);
                    mBtnFunctionCopy.setEnabled(false);
                    mMaxHeightScrollView.setScrollingEnabled(false);

                    // A finger drag seeks exactly. A fling that is settling uses CLOSEST_SYNC,
                    // which jumps to the nearest key frame and keeps up better with fast motion.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        changeSeekMode(SeekParameters.DEFAULT);
                    } else {
                        changeSeekMode(SeekParameters.CLOSEST_SYNC);
                    }
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Seeks follow the scroll only while the strip is moving; the idle state is handled
            // once in onScrollStateChanged. A step of more than one pixel per frame counts as fast
            // and uses key-frame seeking.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                if (Math.abs(dx) > 1) {
                    changeSeekMode(SeekParameters.CLOSEST_SYNC);
                } else {
                    changeSeekMode(SeekParameters.DEFAULT);
                }
                scrollComputeSeekTo();
            }
        }
    };

    /**
     * Last seek mode sent to the player and the sticker view. changeSeekMode compares against it
     * to skip repeated calls.
     */
    private SeekParameters mSeekMode = SeekParameters.DEFAULT;

    // Keeps polling until the current track has played past its transition delay, then pauses.
    private Runnable mTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            // The threshold is the transition length plus a 100 ms margin. currentPosition is
            // clip-local timeline time: the source position minus the play start, scaled by
            // speedRatio. Example: play start 2000, source at 3000, ratio 0.5 and delay 1000 give
            // 500, which is below 1100, so it polls again.
            int delay = item.getTransitionDelay() + 100;
            int currentPosition = Math.round((mGExoPlayer.getCurrentPosition() - item.getPlayStartTime())
                    * item.speedRatio);
            if (currentPosition < delay) {
                // Re-posts itself every 10 ms on the main-looper handler; it stops once the
                // threshold is reached or pause() runs.
                mAnimationHandler.postDelayed(mTransitionRunnable, 10L);
                LOG.i(TAG, "mTransitionRunnable currentPosition:" + currentPosition + " delay:" + delay);
                return;
            }
            pause();
            LOG.e(TAG, "mTransitionRunnable pause:" + currentPosition + " delay:" + delay);
        }
    };

    /**
     * These image stickers are pending while the add-sticker layout is open. Deletions during that
     * time remove them here instead of recording history.
     *
     * Stickers added but not yet applied; the current size is the position index given to the next
     * sticker.
     */
    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    /**
     * Sends the mode to both the player and the sticker view, so PIP clips seek the same way as
     * the main video. The branches below it only log which mode was chosen.
     */
    private void changeSeekMode(SeekParameters seekMode) {
        // This runs on every scroll frame, so an unchanged mode returns before touching the player
        // or the overlay.
        if (mSeekMode == seekMode) {
            return;
        }
        mSeekMode = seekMode;
        mGExoPlayer.changeSeekMode(seekMode);
        mStickerView.changeSeekMode(seekMode);
        if (seekMode == SeekParameters.DEFAULT) {
            LOG.d(TAG, "changeSeekMode SeekParameters.DEFAULT");
        } else if (seekMode == SeekParameters.NEXT_SYNC) {
            LOG.d(TAG, "changeSeekMode SeekParameters.NEXT_SYNC");
        } else if (seekMode == SeekParameters.CLOSEST_SYNC) {
            LOG.d(TAG, "changeSeekMode SeekParameters.CLOSEST_SYNC");
        } else if (seekMode == SeekParameters.PREVIOUS_SYNC) {
            LOG.d(TAG, "changeSeekMode SeekParameters.PREVIOUS_SYNC");
        } else if (seekMode == SeekParameters.EXACT) {
            LOG.d(TAG, "changeSeekMode SeekParameters.EXACT");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setStatusBarColor(getWindow(), this.getColor(R.color.BlackRussian_100_1A1C20));
        setContentView(R.layout.activity_editor);

        // Recomputed here because the static value was fixed when the class loaded. It must be set
        // before initViews hands it to the thumbnail decoration.
        HALF_DISPLAY_WIDTH = Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // initViews creates the player, the sticker view and the adapters, which initValues and
        // loadDraft then use, so it must run first.
        initViews();

        // The draft path is settled before loading. A reloaded draft and a new project then both
        // save to the same file from here on.
        isFromDraftFragment = getIntent().getBooleanExtra("EXTRA_FROM_DRAFT", false);
        mLoadDraftPath = getIntent().getStringExtra(EXTRA_LOAD_DRAFT_PATH);
        if (TextUtils.isEmpty(mLoadDraftPath)) {
            mLoadDraftPath = DraftUtils.generateDraftPath();
        }

        // With the load flag set the draft is read. loadDraft itself falls back to the picked file
        // list when the draft is missing or empty.
        if (getIntent().getBooleanExtra(EXTRA_IS_LOAD_DRAFT, false)) {
            loadDraft();
        } else {
            initValues(getIntent().getParcelableArrayListExtra("EXTRA_DATA"));
        }

        // These read mTrackItems, so they run only after loading has filled it.
        updatePreviewSize();
        updateCurrentPlayTime(0);
        updateTotalPlayTime();
        updateAddTrack();

        Utils.requestAudioFocus(getApplicationContext());
        // Registers for onAddHistory, onUndo and onRedo, which the shared history calls back into
        // this activity.
        mEditHistory.setHistoryListener(this);
        SplunkClient.getInstance().sendPlayingEditor(this);

        // First-run guide. The flag is cleared before the guide shows, so it appears once. It
        // previews the first track, so at least one track must exist at this point.
        if (Preferences.isEditGuideFirst(getApplicationContext())) {
            Preferences.setEditGuideFirst(getApplicationContext(), false);
            mEditorGuideView.setVisibility(View.VISIBLE);
            mEditorGuideView.setDataPath(mTrackItems.get(0).path);
            mEditorGuideView.setTimeLineHeight(mTimeLineView);
        }
    }

    /**
     * Writes into the launch intent rather than the bundle. After recreation, onCreate sees the
     * load flag and the same draft path, and restores the project from the draft instead of the
     * original file list.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        getIntent().putExtra("EXTRA_FROM_DRAFT", isFromDraftFragment);
        getIntent().putExtra(EXTRA_IS_LOAD_DRAFT, true);
        getIntent().putExtra(EXTRA_LOAD_DRAFT_PATH, mLoadDraftPath);
    }

    /**
     * The toolbar's up arrow saves and leaves through showFinishDialog. The call still goes on to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showFinishDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view and creates the non-view helpers in the order they depend on each other.
     * The track layouts exist before the thumbnail view is attached to them, the decoration is
     * built after HALF_DISPLAY_WIDTH is set, and the player is built before the player view takes
     * its inner player. Every function panel starts hidden and reports back through this activity
     * as its listener.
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
        // Caps the track area at five rows of 30 dp each.
        int margin = Utils.getDimensionToPixel(getApplicationContext(), 30.0F);
        mMaxHeightScrollView.setMaxHeight(margin * 5);

        // When the track area changes size, each sticker's matrix is written back into its item,
        // so positions are captured before layout moves the overlay.
        mMaxHeightScrollView.setOnSizeChanged(new MaxHeightScrollView.OnSizeChanged() {
            @Override
            public void onSizeChanged() {
                LOG.i("EditorActivity", "MaxHeightScrollView onSizeChanged addNow");
                mStickerView.setMatrixItems();
            }
        });

        // The expand button is handed to the layouts, which update it whenever the expand state
        // changes.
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
                hideSubMenus(0, true);
            }

            @Override
            public void showFunction(int type) {
                // The 201 branch copies the selected track through copyTrack instead of opening a
                // panel. Every other type opens its panel through showFunctionLayout.
                if (type == 201) {
                    copyTrack();
                } else {
                    showFunctionLayout(type);
                }
            }

            // Deleting a track asks for confirmation first. The removal, the new layout and the
            // history entry all happen in the positive button.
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
                        dialogFragment.dismissAllowingStateLoss();
                    }
                });

                dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //히스토리
                        int moveIndex = trackIndex;
                        // The builder takes a copy of the track list under history code 202, with
                        // the deleted index, before anything is removed, so undo can rebuild it.
                        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(202, trackIndex)
                                .beforeTrackItemList(mTrackItems);

                        // After deleting, the previous track becomes current, or track 0 when the
                        // first one was deleted. Deleting index 2, for example, selects index 1.
                        if (moveIndex > 0) {
                            moveIndex = moveIndex - 1;
                        }

                        // The list and the player's sources are removed at the same index, so they
                        // stay aligned.
                        mTrackItems.remove(trackIndex);
                        mGExoPlayer.removeDataSource(trackIndex);

                        // lay the remaining tracks out back to back from 0
                        int startOffset = 0;
                        int endOffset;
                        for (int i = 0, s = mTrackItems.size(); i < s; i++) {
                            TrackItem t = mTrackItems.get(i);
                            // Example: remaining durations of 5000 and 4000 ms give tracks
                            // [0,5000) and [5000,9000).
                            t.setStartOffset(startOffset);
                            endOffset = startOffset + t.getCurrentDuration();
                            t.setEndOffset(endOffset);
                            startOffset = t.getEndOffset();
                        }

                        // changeTrackIndex seeks to the new current track's start, which is only
                        // valid after the offsets above are recomputed.
                        changeTrackIndex(moveIndex);

                        // Thumbnails, total time, the add button and the preview orientation all
                        // depend on the track list, so they are refreshed. The preview follows
                        // track 0's rotation.
                        initThumbnails();

                        updateTotalPlayTime();
                        updateAddTrack();
                        updatePreviewSize();

                        dialogFragment.dismissAllowingStateLoss();

                        //히스토리
                        builder.afterTrackItemList(mTrackItems);
                        // The after list is taken only once every change is made. The preview then
                        // returns to the current track start, and a draft save is scheduled for
                        // 500 ms later.
                        addHistory(builder.build());
                        initPreviewMode();
                        saveDraft(500);
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), null);
            }
        });

        mFunctionSubDecoMenuLayout.setFunctionSubMenuListener(new FunctionSubDecoMenuLayout.FunctionSubMenuListener() {
            @Override
            public void showFunction(int type) {
                // 101 opens the PIP file picker. 304, 106 and 4 paste a copy of the selected text
                // or sticker, PIP clip or sound item right after the original. 2 opens the sound
                // list only when a sound row is free at the playhead.
                if (type == 101) {
                    showAddPIP();
                } else if (type == 304) {
                    // The copy is placed end to end with the original. An item at 2000 ms lasting
                    // 4000 ms gets a copy at 6000 ms lasting 4000 ms. canNextAddItem is only
                    // logged here.
                    DecoItem original = (DecoItem) mFunctionSubDecoMenuLayout.getItem();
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
                        return;
                    }

                    // The before list is saved first and the item added after, so the history
                    // entry differs by exactly the copy.
                    mTrackLayouts.saveBeforeDecoItems();
                    mTrackLayouts.addDecoItem(add);

                    // StickerView에 붙여넣기
                    Matrix matrix = new Matrix();
                    // The copy reuses the original's stored matrix, so it appears on the overlay
                    // at the same place and size.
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
                    // The entry also stores the overlay width and the timeline expand state. For
                    // edit entries, undo and redo restore the expand state before applying the
                    // lists.
                    history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                    history.setAfterItemList(mTrackLayouts.getDecoItems());
                    addHistory(history);

                    // The copy becomes the edited item. onTrackClick then selects it with
                    // scrolling on, which moves the playhead to the copy's start.
                    mTrackLayouts.setDecoEditMode(add);
                    onTrackClick(1, 0, add, true);
                } else if (type == 106) {
                    // Same scheme for a PIP clip: the copy starts at the original's end offset and
                    // keeps its current duration. For example [3000,7000) yields [7000,11000).
                    final TrackItem trackItem = (TrackItem) mFunctionSubDecoMenuLayout.getItem();
                    int currentDuration = trackItem.getCurrentDuration();
                    int endOffset = trackItem.getEndOffset();
                    TrackItem add = trackItem.copyNewItem();
                    add.setStartOffset(endOffset);
                    add.setCurrentDuration(currentDuration);
                    add.setEndOffset(endOffset + currentDuration);

                    boolean isAdd = mTrackLayouts.canNextAddItem(add);
                    final int addOffset = add.getStartOffset();
                    final int endOff = add.getEndOffset();
                    LOG.i("EditorActivity", "FUNCTION_COPY_PIP add:" + isAdd + " addOffset:" + addOffset + " ~ " + add.getCurrentDuration() + " endOffset:" + endOff);
                    if (addOffset + 500 > getTotalVideoPlayTime()) {
                        mToaster.showToast(getApplicationContext(), R.string.error_add_pip_current_position);
                        return;
                    }

                    // Before and after PIP lists bracket the paste so undo code 106 can remove
                    // exactly the copy.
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

                    // Edit mode is cleared now and set to the copy on the next frame, once the
                    // overlay has added its sticker.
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
                    // A sound copy starts at the original's play end offset, and its length comes
                    // from copyNewItem. It is registered both in the layouts and as a player audio
                    // source, so it plays at once.
                    final SoundItem original = (SoundItem) mFunctionSubDecoMenuLayout.getItem();
                    int originalEndOffset = original.getPlayEndOffset();
                    SoundItem add = original.copyNewItem();
                    add.setPlayOffset(originalEndOffset);
                    boolean isAdd = mTrackLayouts.canNextAddItem(add);
                    int addOffset = add.getPlayOffset();
                    int endOffset = add.getPlayEndOffset();
                    LOG.i("EditorActivity", "FUNCTION_COPY_SOUND add:" + isAdd + " addOffset:" + addOffset + " ~ " + add.getPlayDuration() + " endOffset:" + endOffset);
                    if (addOffset + 500 > getTotalVideoPlayTime()) {
                        mToaster.showToast(getApplicationContext(), R.string.error_add_audio_current_position);
                        return;
                    }

                    mTrackLayouts.saveBeforeSoundItems();
                    mTrackLayouts.addSoundItem(add);
                    mGExoPlayer.setAudioSource(add);

                    //히스토리
                    SoundTrackHistory history = new SoundTrackHistory(4);
                    history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                    history.setAfterItemList(mTrackLayouts.getSoundItems());
                    addHistory(history);

                    mTrackLayouts.setSoundEditMode(add);
                    onTrackClick(0, 0, add, true);
                    SplunkClient.getInstance().sendCopyAudio(getApplicationContext());
                } else if (type == 2 && mTrackLayouts.findAddSoundTrackIndex(getCurrentVideoPosition(mCurrentTrackIndex)) < 0) {
                    // The same free-row check as btn_add_sound.
                    mToaster.showToast(getApplicationContext(), R.string.error_add_audio_current_position);
                } else {
                    showFunctionLayout(type);
                }
            }

            @Override
            public void back() {
                hideSubMenus(1, true);
            }

            // Removes the given sub-menu item and records its history. Stickers and PIP clips are
            // removed from both the overlay and the track layout. Sound items are removed from the
            // layout and from the player.
            @Override
            public void delete(Parcelable item) {
                if (item != null) {
                    if (item instanceof DecoItem) {
                        // Matrices are written into the items before the before-snapshot is taken,
                        // so undo puts the sticker back where it is on screen now.
                        mStickerView.setMatrixItems();

                        mTrackLayouts.saveBeforeDecoItems();
                        mStickerView.removeDecoItem((DecoItem) item);
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(303, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                        mTrackLayouts.removeDecoItem((DecoItem) item);

                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    } else if (item instanceof SoundItem) {
                        // Sound items are also removed as player audio sources, so playback stops
                        // using them straight away.
                        mTrackLayouts.saveBeforeSoundItems();
                        mTrackLayouts.removeSoundItem((SoundItem) item);
                        mGExoPlayer.removeAudioSource((SoundItem) item);

                        SoundTrackHistory soundTrackHistory = new SoundTrackHistory(3);
                        soundTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                        soundTrackHistory.setAfterItemList(mTrackLayouts.getSoundItems());
                        addHistory(soundTrackHistory);

                        mTrackLayouts.updateSoundViews();
                        hideSubMenus(1, false);
                    } else if (item instanceof TrackItem) {
                        TrackItem pipTrackItem = (TrackItem) item;
                        LOG.i("EditorActivity", "PIP delete trackIndex:" + pipTrackItem.getPipTrackIndex());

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
        // The adapter reports thumbnail taps back here. The strip is laid out horizontally, and
        // its decoration gets HALF_DISPLAY_WIDTH and the thumbnail count.
        mVideoThumbAdapter.setOnVideoThumbClickListener(this);
        mRecyclerVideoThumbnailView.setAdapter(mVideoThumbAdapter);
        mRecyclerVideoThumbnailView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mVideoThumbItemDecoration = new VideoThumbItemDecoration(HALF_DISPLAY_WIDTH, mThumbTotalCount);
        mRecyclerVideoThumbnailView.addItemDecoration(mVideoThumbItemDecoration);
        
        mRecyclerVideoThumbnailView.addOnScrollListener(mOnScrollListener);

        // While a track item is being dragged, the strip can scroll underneath it, so scroll
        // changes then move the playhead too.
        mRecyclerVideoThumbnailView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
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
                return super.onDown(e);
            }
        });

        // Touches on the strip go to the gesture detector, whose result decides whether the touch
        // is consumed here.
        mRecyclerVideoThumbnailView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        // The player must exist before EPlayerView is given its inner player and before any data
        // source is set.
        mGExoPlayer = new GExoPlayer(this);

        mGExoPlayer.addListener(this);

        mEPlayerView = new EPlayerView(this);
        mEPlayerView.setExoPlayer(mGExoPlayer.getExoPlayer());
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mEPlayerView.setLayoutParams(params);

        mMovieWrapperView = findViewById(R.id.layout_movie_wrapper);

        // Overlay of text, image and PIP stickers, unlocked and kept within bounds from the start.
        // Its listener turns touch, drag, zoom and delete events into track-layout updates and
        // history entries.
        mStickerView = findViewById(R.id.layout_sticker);
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                mStickerView.invalidate();
                LOG.i("EditorActivity", "Sticker onStickerAdded getMappedBound:" + sticker.getMappedBound());
                LOG.i("EditorActivity", "Sticker onStickerAdded getMatrix:" + sticker.getMatrix());
                // Adding a PIP sticker closes the item sub-menu.
                if (sticker instanceof VideoSticker) {
                    hideSubMenus(1, false);
                }
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            // Deletion from the overlay pairs the current list with the before-snapshot taken at
            // touch-down in onStickerTouchedDown.
            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                LOG.e("EditorActivity", "Sticker onStickerDeleted");
                if (sticker instanceof TextSticker) {
                    TextItem textItem = ((TextSticker) sticker).getTextItem();
                    if (textItem != null) {
                        //히스토리
                        DecoTrackHistory decoTrackHistory = new DecoTrackHistory(303, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                        decoTrackHistory.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                        mTrackLayouts.removeDecoItem(textItem);

                        decoTrackHistory.setAfterItemList(mTrackLayouts.getDecoItems());
                        addHistory(decoTrackHistory);
                    }
                    hideSubMenus(1, true);
                } else if (sticker instanceof ImageSticker) {
                    StickerItem stickerItem = ((ImageSticker) sticker).getStickerItem();
                    if (stickerItem != null) {
                        // While the add-sticker panel is open, the sticker is still pending. It is
                        // dropped from the panel and from the pending list, and no history entry
                        // is made.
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

                // Deleting a sticker while the text panel is open also cancels that panel.
                if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                    onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionConfirm.cancel());
                }
            }

            @Override
            public void onStickerEditClicked(@NonNull Sticker sticker) {
                // Opens the text edit panel (11) unless the text panel is already showing.
                if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                    LOG.i("EditorActivity", "Sticker onStickerEditClicked");
                    showFunctionLayout(11);
                }
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            // At drag end, the before list comes from touch-down. The overlay's current matrices
            // are then written into the items, and the after list records the moved position. Text
            // and image moves are not recorded while their own panel is open.
            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                LOG.i("EditorActivity", "Sticker onStickerDragFinished");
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
                } else if (sticker instanceof VideoSticker) {
                    //히스토리
                    PIPTrackHistory pipTrackHistory = new PIPTrackHistory(103, mStickerView, mTrackLayouts.isExpandTimeline());
                    // PIP moves are recorded with code 103 whatever panel is open.
                    pipTrackHistory.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    mStickerView.setMatrixItems();
                    pipTrackHistory.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(pipTrackHistory);
                }
            }

            // Touch-down picks the edit target and takes the before-snapshot that the drag, zoom
            // and delete handlers later pair with an after list. A null sticker means empty space
            // was touched, which closes the item sub-menu.
            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                LOG.i("EditorActivity", "Sticker onStickerTouchedDown");
                if (sticker == null) {
                    hideSubMenus(1, true);
                    return;
                }

                if (sticker instanceof TextSticker) {
                    mTrackLayouts.setSoundEditMode(null);
                    mTrackLayouts.setPIPEditMode(null);
                    mTrackLayouts.setDecoEditMode(((TextSticker) sticker).getTextItem());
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
                    mStickerView.setMatrixItems();
                    mTrackLayouts.saveBeforePIPItems();
                }
            }

            // Records the same way as drag end: code 302 for text and image stickers, and 103 for
            // PIP clips.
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
        // The player view goes in at child index 0, so the other children of the wrapper draw
        // above it.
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

        // Every function panel starts hidden. showFunctionLayout later shows one at a time.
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

    /**
     * Builds one TrackItem per picked file, laying them back to back from 0, and adds up their
     * thumbnail counts. Video files read size, duration, rotation, audio presence and frame rate
     * from metadata; images get a fixed 4000 ms, no audio and 24 fps. The first track sets the
     * initial rotation and filter. After that the thumbnails, the player's sources and the aspect
     * ratio are set from the list.
     */
    private void initValues(final ArrayList<BaseFile> files) {

        int startOffset = 0;

        for (BaseFile baseFile : files) {
            int maxDuration, videoRotation, width, height;
            boolean hasAudio, isVideo;
            float frameRate;

            width = baseFile.getWidth();
            height = baseFile.getHeight();

            if (baseFile instanceof VideoFile) {
                isVideo = true;
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(baseFile.getPath());

                // Width and height come from metadata only when the file record has none, while
                // duration always comes from there. These values go through Integer.parseInt, so
                // the metadata must contain them.
                if( width == 0 || height == 0){
                    width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }

                maxDuration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                String metadataRotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                videoRotation = metadataRotation != null ? Integer.parseInt(metadataRotation) : 0;
                // Audio counts as present whenever the has-audio key returns any value.
                hasAudio = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;

                String strFrameRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                LOG.d("EditorActivity", "frameRate 1:" + strFrameRate);
                // When the capture frame rate is empty, the helper reads a rate from the file
                // itself.
                if (TextUtils.isEmpty(strFrameRate)) {
                    frameRate = Utils.getFrameRate(baseFile.getPath());
                } else {
                    frameRate = Float.parseFloat(strFrameRate);
                }

                LOG.d("EditorActivity", "frameRate 2:" + frameRate);
                // release() here is declared to throw IOException, which is rethrown unchecked.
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
            // Thumbnails per track are the duration in 4000 ms slices, rounded up. 9500 ms gives
            // 2, plus 1 for the 1500 ms remainder, so 3.
            int thumbCount = maxDuration / 4000;
            if (maxDuration % 4000 > 0) {
                thumbCount++;
            }

            TrackItem trackItem = new TrackItem(baseFile.getPath(), thumbCount, maxDuration, isVideo);
            trackItem.width = width;
            trackItem.height = height;
            trackItem.hasAudio = hasAudio;
            trackItem.videoRotation = videoRotation;
            // Offsets add up from track to track. Durations of 9500 and 4000 give [0,9500) and
            // [9500,13500).
            trackItem.setStartOffset(startOffset);

            startOffset += maxDuration;
            trackItem.setEndOffset(startOffset);
            trackItem.setImagePath(baseFile.getImagePath());
            trackItem.setFrameRate(frameRate);
            mTrackItems.add(trackItem);


            // Only the first track sets up the player view, since playback begins on track 0.
            if (mTrackItems.size() == 1) {
                mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(trackItem.filter), this), trackItem);
            }

            mThumbTotalCount += thumbCount;
        }

        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
        initThumbnails();
        // Called from onCreate on the UI thread, so runOnUiThread runs this straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGExoPlayer.setDataSource(mTrackItems); // 비디오 플레이를 위한 dataSource 설정
            }
        });

        // Track 0's aspect ratio and scale type are applied to every track and to the player, the
        // wrapper and the overlay.
        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

    }

    /**
     * Restores a saved project. If there is no draft, the project is built from the launch file
     * list instead.
     */
    private void loadDraft() {
        // Restores in this order: tracks, aspect ratio, expand state, then sound, text, PIP and
        // sticker items. Overlay stickers are rebuilt later, once the views have their size.
        DraftSaveItem draft = DraftUtils.loadDraft(mLoadDraftPath);
        if (draft == null || draft.isEmpty()) {
            initValues(getIntent().getParcelableArrayListExtra("EXTRA_DATA"));
            return;
        }

        mTitleDraft = draft.title;
        // The draft's list replaces mTrackItems entirely, and it is this list that the player and
        // adapters then use.
        mTrackItems = draft.trackItems;

        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

        setExpandTimeline(draft.expandTimeline);


        // Each saved sound item is registered in the layouts and as a player audio source.
        if (draft.soundItems != null) {
            for (SoundItem si : draft.soundItems) {
                mTrackLayouts.setSoundItem(si);
                mGExoPlayer.setAudioSource(si);
            }
        }

        // Items saved without a creation time get one. The first gets the current time and each
        // later one 1000 ms more, shared across the text, PIP and sticker lists, so every such
        // item ends up with its own time in load order.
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

        // Waits 500 ms so the overlay has its final size before stickers are placed from their
        // stored matrices. Each text or sticker item becomes a text or image sticker, and each PIP
        // item becomes a video sticker.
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

                // PIP stickers are moved to time 0 and restacked once all of them are added.
                mStickerView.seekPIP(0);
                mStickerView.reorder();

            }
        }, 500);

        // The total starts from the saved counts, and initThumbnails recomputes it after merges.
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

        // Puts the player at the current track's start and applies its rotation. The filter and
        // transition are set in a post to the player view. Exceptions here are only printed.
        try {
            mOffsetDuration = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
            seekTo(mOffsetDuration);

            final TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
            mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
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

        // The strip is scrolled to 0 after it has been laid out.
        mRecyclerVideoThumbnailView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollRecyclerView(0);
            }
        }, 0);


    }

    /**
     * Rebuilds the whole thumbnail strip from mTrackItems. Each track gets thumbCount thumbnails,
     * spaced getSpeed() x 4000 ms apart in source time from its play start. The first is marked
     * START, middle ones MIDDLE, and a lone one COMBINED, and the last is narrowed to its share of
     * 4000 ms. A thumbnail no wider than the track's transition delay in pixels is merged into the
     * previous thumbnail of the same track, and merged ones are left out of mThumbTotalCount.
     */
    private void initThumbnails() {

        mThumbTotalCount = 0;
        mVideoThumbAdapter.clear();
        mVideoThumbAdapter.setTrackItems(mTrackItems);

        int trackCount = mTrackItems.size();
        for (int tIndex = 0; tIndex < trackCount; tIndex++) {
            int count = 0;

            // Source-time step between thumbnails. A getSpeed() of 2, for example, spaces them
            // 8000 ms apart.
            float duration = mTrackItems.get(tIndex).getSpeed() * 4000f;
            int thumbCount = mTrackItems.get(tIndex).thumbCount;
            int startDelay = mTrackItems.get(tIndex).getPlayStartTime();

            int currentDuration = mTrackItems.get(tIndex).getCurrentDuration();
            // Remainder of the last slice. 9500 ms leaves 1500, so the last thumbnail is round(240
            // x 1500 / 4000) = 90 px wide.
            int lastThumbDelay = currentDuration % 4000;
            String path = mTrackItems.get(tIndex).path;

            for (int i = 0; i < thumbCount; i++) {
                long videoTime = (long) (i * duration) + startDelay;
                // The thumbnail time is passed in microseconds, which is milliseconds x 1000.
                VideoThumb videoThumb = new VideoThumb(tIndex, videoTime * 1000, THUMBNAIL_WIDTH, path);


                /**
                 * 트랙의 첫번째 인덱스와 마지막 끝에 붙는 녀석. 각각의 모양이 다르다.
                 */
                if (i == 0) {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.START;

                    LOG.d("EditorActivity", "initThumbnails " + i + "/" + thumbCount + "]" + videoThumb.thumbBorderType.toString() + " videoThumb.width:" + videoThumb.width);


                    if (i == thumbCount - 1) {
                        videoThumb.thumbBorderType = VideoThumb.ThumbType.COMBINED;
                        if (lastThumbDelay > 0) {
                            videoThumb.width = Math.round(THUMBNAIL_WIDTH * lastThumbDelay * 1f / 4000f);
                        }

                        LOG.e("EditorActivity", "initThumbnails " + i + "]" + videoThumb.thumbBorderType.toString() + " videoThumb.width:" + videoThumb.width + " lastThumbDelay:" + lastThumbDelay);

                    }

                } else {

                    if (i == thumbCount - 1) {

                        if (lastThumbDelay > 0) {
                            videoThumb.width = Math.round(THUMBNAIL_WIDTH * lastThumbDelay * 1f / 4000f);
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
                // Transition length in pixels. 1000 ms / 16.666666 rounds to 60, so a last
                // thumbnail of 60 px or less is merged into the one before it.
                int transDelay = Math.round(mTrackItems.get(tIndex).getTransitionDelay() / PIXEL_MILLISECONDS);
                if (lastIndexInTrack != -1 && videoThumb.width <= transDelay) {
                    if (lastIndexInTrack < 0) continue;
                    VideoThumb v = mVideoThumbAdapter.getItem(lastIndexInTrack);
                    if (v.trackIndex == videoThumb.trackIndex) {
                        v.width += videoThumb.width;
                        // After a merge, the kept thumbnail is COMBINED if it is now the track's
                        // only one, and END otherwise.
                        boolean singleThumb = (mVideoThumbAdapter.getTrackStartIndex(videoThumb.trackIndex) == mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex));
                        v.thumbBorderType = singleThumb ? VideoThumb.ThumbType.COMBINED : VideoThumb.ThumbType.END;
                    }
                    count++;
                } else {
                    mVideoThumbAdapter.addVideoThumb(videoThumb);
                }
            }
            // Only thumbnails that were actually added count toward the total given to the
            // decoration.
            mThumbTotalCount += thumbCount - count;
        }
        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
    }

    /**
     * Works out one track's current duration again from its play range and speed ratio, rebuilds
     * only that track's thumbnails in place, and lays out every track's offsets again. Used after
     * trims and speed changes.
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

        // A video with neither start nor end set plays its full length, and an image lasts 4000 ms
        // before the ratio. Example: start 1000, end 10000 and ratio 1 give 9000 ms, so 3
        // thumbnails, the last 60 px wide.
        if (trackItem.isVideo) {
            if (startDelay > 0 || endDelay > 0) {
                newDuration = Math.round((endDelay - startDelay) * speedRatio);
            } else {
                newDuration = Math.round(trackItem.getMaxDuration() * speedRatio);
            }
        } else {
            newDuration = Math.round(4000 * speedRatio);
        }


        int newThumbCount = newDuration / 4000;

        int lastThumbDelay = newDuration % 4000;
        if (lastThumbDelay > 0) {
            newThumbCount++;
        }

        trackItem.setCurrentDuration(newDuration);
        trackItem.thumbCount = newThumbCount;

        // The total changes by the difference between this track's old and new count, and drops
        // further for merges below.
        int currentThumbCount = mVideoThumbAdapter.getItemCount(trackIndex);
        mThumbTotalCount = mThumbTotalCount - currentThumbCount + newThumbCount;

        // 모든 트랙들의 duration 다시 설정, startDelay, endDelay
        int offset = 0;
        for (TrackItem item : mTrackItems) {
            item.setStartOffset(offset);
            item.setEndOffset(offset + item.getCurrentDuration());
            offset += item.getCurrentDuration();
        }

        // The track's first adapter position is read before its thumbnails are removed, so the new
        // ones go back at the same place.
        int estimateStartIndex = mVideoThumbAdapter.getTrackStartIndex(trackIndex);
        mVideoThumbAdapter.removeVideoThumb(trackIndex);

        // 비디오 썸네일들 총 카운트와 recyclerView 의 총 카운트를 싱크
        int count = 0;
        for (int i = 0; i < trackItem.thumbCount; i++) {
            long videoTime = (long) (i * duration) + startDelay;
            VideoThumb videoThumb = new VideoThumb(trackIndex, videoTime * 1000, THUMBNAIL_WIDTH, path);

            /**
             * 트랙의 첫번째 인덱스와 마지막 끝에 붙는 녀석. 각각의 모양이 다르다.
             */
            if (i == 0) {
                videoThumb.thumbBorderType = VideoThumb.ThumbType.START;

                if (i == trackItem.thumbCount - 1) {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.COMBINED;
                    if (lastThumbDelay > 0) {
                        videoThumb.width = Math.round(THUMBNAIL_WIDTH * lastThumbDelay * 1f / 4000f);
                    }
                }
            } else {
                if (i == trackItem.thumbCount - 1) {
                    if (lastThumbDelay > 0) {
                        videoThumb.width = Math.round(THUMBNAIL_WIDTH * lastThumbDelay * 1f / 4000f);
                    }
                } else {
                    videoThumb.thumbBorderType = VideoThumb.ThumbType.MIDDLE;
                }
            }

            int lastIndexInTrack = mVideoThumbAdapter.getTrackEndIndex(videoThumb.trackIndex);
            int transDelay = Math.round(trackItem.getTransitionDelay() / PIXEL_MILLISECONDS);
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
                mVideoThumbAdapter.addVideoThumb(videoThumb, estimateStartIndex + i);
            }
            LOG.i("EditorActivity", "VideoThumb " + i + "] " + videoThumb.currentPosition);
        }

        mThumbTotalCount -= count;

        // The player view's transition is refreshed, since it depends on the new current duration.
        setTransition(trackItem);
    }

    /**
     * Orientation is taken from track 0 only. A rotation of 90 or 270 counts as vertical.
     */
    private boolean isVerticalContent() {
        return mTrackItems.get(0).rotate == 90 || mTrackItems.get(0).rotate == 270;
    }

    /**
     * Gives track 0's orientation to the player view, the overlay and the wrapper together, so all
     * three keep the same frame.
     */
    private void updatePreviewSize() {
        boolean isVerticalContent = isVerticalContent();

        mEPlayerView.setVertical(isVerticalContent);

        mStickerView.setVertical(isVerticalContent);

        mMovieWrapperView.setVertical(isVerticalContent);
    }

    // Current playing track index
    private int getCurrentTrackIndex(int currentPosition) {
        // Finds the track whose [start, end) holds the timeline position. A position at or past
        // the last end falls back to the last index; with tracks [0,5000) and [5000,9000),
        // position 9000 returns 1.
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
        // Switches playback to a track. An index past the end becomes 0. The player's index, the
        // current index and mOffsetDuration must all be set before seekTo, which reads them to
        // turn timeline time into source time. After that the player view gets the track's
        // rotation, filter and transition.
        LOG.v("EditorActivity", "changeTrackIndex:" + trackIndex + " track size:" + mTrackItems.size());

        if (trackIndex > mTrackItems.size() - 1) { // past the last track, wrap to the first
            trackIndex = 0;
        }

        mGExoPlayer.changeTrackIndex(trackIndex);

        setCurrentTrackIndex(trackIndex);

        TrackItem currentTrackItem = mTrackItems.get(trackIndex);

        mOffsetDuration = currentTrackItem.getStartOffset();

        // Seeks to the track's first frame. Passing false also moves the sound sources.
        seekTo(mOffsetDuration, false);

        mEPlayerView.changeTrack();

        mEPlayerView.setRotate(currentTrackItem.rotate, currentTrackItem.hflip);
        mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(currentTrackItem.filter), EditorActivity.this), currentTrackItem);

        setTransition(currentTrackItem);

        mFunctionSubMenuLayout.setCurrentTrackIndex(trackIndex);
    }

    /**
     * Keeps the adapter's highlighted track in step with the field.
     */
    private void setCurrentTrackIndex(int index) {
        mCurrentTrackIndex = index;
        mVideoThumbAdapter.setCurrentTrackIndex(index);
    }

    /**
     * The flag is always cleared first, so a false argument simply releases it.
     */
    private void keepScreen(boolean keep) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Starts the player and the PIP stickers and restarts the progress poller. Removing the
     * callback before posting keeps two pollers from running at once.
     */
    private void start() {
        LOG.d("EditorActivity", "start()");
        mGExoPlayer.start();
        mStickerView.startPIP();
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
        mAnimationHandler.post(mAnimationRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_pause_editor);
        
        keepScreen(true);
    }

    /**
     * Pauses and moves the playhead to the start of the PIP clip being edited. It switches to the
     * main track under that time and scrolls the strip there.
     */
    private void initPIPPreviewMode() {
        pause();
        TrackItem item = mFunctionPIPEditorLayout2.getTrackItem();
        int seekTo = item.getStartOffset();
        int trackIndex = getCurrentTrackIndex(seekTo);
        changeTrackIndex(mCurrentTrackIndex = trackIndex);
        LOG.i("EditorActivity", "initPIPPreviewMode mCurrentTrackIndex:" + mCurrentTrackIndex);
        seekTo(seekTo);
        scrollRecyclerView(-Math.round(seekTo / PIXEL_MILLISECONDS));
    }

    /**
     * PIP editing plays once without looping, with the time row and the action bar hidden.
     */
    private void startPIPPreviewMode() {
        mGExoPlayer.setLoop(false);
        mViewTime.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
    }

    /**
     * Pauses at the current track's start and scrolls the strip there. mOffsetDuration 12000, for
     * example, scrolls to -720 px.
     */
    private void initPreviewMode() {
        pause();
        seekTo(mOffsetDuration);
        scrollRecyclerView(-Math.round(mOffsetDuration / PIXEL_MILLISECONDS));
    }

    /**
     * Panels that preview the current clip loop it. When looping, updateVideoProgress and the
     * ended handler seek back to the track start.
     */
    private void startPreviewMode() {
        mGExoPlayer.setLoop(true);
        mViewTime.setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
    }

    /**
     * Undoes the preview state when a panel closes: the controls come back, looping goes off, and
     * the current track's volume is restored, since some panels change or mute it.
     */
    private void stopPreviewMode() {
        mViewTime.setVisibility(View.VISIBLE);
        mBtnGoToFirst.setVisibility(View.VISIBLE);
        mBtnPlayPause.setVisibility(View.VISIBLE);
        mBtnUndo.setVisibility(View.VISIBLE);
        mBtnRedo.setVisibility(View.VISIBLE);
        mGExoPlayer.setLoop(false);
        mGExoPlayer.setVolume(mTrackItems.get(mCurrentTrackIndex).volume);
    }

    /**
     * Locks or unlocks overlay editing. With updateLayout, every edit mode and the selected
     * sticker are cleared. Unlocking also turns sticker edit mode off.
     */
    private void lockSticker(boolean state, boolean updateLayout) {
        mStickerView.setLocked(state);
        if (updateLayout) {
            mTrackLayouts.setSoundEditMode(null);
            mTrackLayouts.setPIPEditMode(null);
            mTrackLayouts.setDecoEditMode(null);
            mStickerView.removeHandlingSticker();
        }
        if (!state) {
            editSticker(false);
        }
    }

    private void editSticker(boolean state) {
        mStickerView.setEditing(state);
    }

    /**
     * Stops the player, the PIP stickers and both pollers, and lets the screen turn off again.
     */
    public void pause() {
        LOG.e("EditorActivity", "pause()");
        mGExoPlayer.pause();
        mStickerView.pausePIP();
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
        mAnimationHandler.removeCallbacks(mTransitionRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_play_editor);
        
        keepScreen(false);
    }

    /**
     * Turns the strip's scroll into a timeline time. The pixel under the screen centre is the
     * summed widths of all thumbnails before the first visible one, plus HALF_DISPLAY_WIDTH, minus
     * that view's left edge. Example: two 240 px thumbnails before it, a half width of 540 and a
     * left edge of 300 give 720 px, or 12000 ms.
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
        int seekTo = Math.round(offset * PIXEL_MILLISECONDS);

        // Crossing into another track switches the player before seeking, since seekTo measures
        // time from the current track's start.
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
     * Turns a timeline time into the player's source position in the current track. It subtracts
     * the track start, adds the play start scaled into timeline time, then divides by the speed
     * ratio. Example: track start 10000, play start 2000, ratio 0.5 and target 12000 give 12000 -
     * 10000 + 1000 = 3000, and 3000 / 0.5 = 6000 ms of source. With realTime true the sound
     * sources are not moved.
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
            // While the speed, filter or volume panel is open, the time row shows clip-local
            // values instead of timeline time.
            updateTotalPlayTimeInEditorMode();
        }
        else {
            updateCurrentPlayTime(seekToMsec);
        }
    }

    private void seekTo(int seekToMsec) {
        seekTo(seekToMsec, false);
    }

    /**
     * With the main function bar hidden, meaning a panel is open, this jumps to the start of what
     * that panel edits: the PIP clip, the sound item or the current track. With the bar showing,
     * it resets to track 0 and scrolls the strip to the beginning.
     */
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
                int trackOffset = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                mOffsetDuration = trackOffset;
                LOG.i("EditorActivity", "pipStartOffset:" + pipStartOffset + " trackOffset:" + trackOffset);
                seekTo(pipStartOffset);
                mFunctionPIPEditorLayout2.setUpdateCurrentTime(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                SoundItem soundItem = mFunctionSoundEditorLayout.getSoundItem();

                LOG.i("EditorActivity", "gotoFirst soundItem start:" + soundItem.getPlayOffset());
                pause();
                int soundStartOffset = soundItem.getPlayOffset();
                seekTo(soundStartOffset);
                scrollRecyclerView(-Math.round(soundStartOffset / PIXEL_MILLISECONDS));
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
     * Scrolls the strip so that item 0 sits offset pixels from its normal place, and moves the
     * track layouts by the same amount. Callers pass negative offsets so that later times move
     * under the playhead.
     */
    private void scrollRecyclerView(int offset) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerVideoThumbnailView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(0, offset);
        mTrackLayouts.setPlayOffset(offset);
    }

    /**
     * Detaches from the player and frees it, releases the overlay, and cancels both pollers so
     * none runs after destroy.
     */
    private void release() {
        mGExoPlayer.removeListener(this);
        mGExoPlayer.release();
        if (mStickerView != null) {
            mStickerView.release();
        }
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
        mAnimationHandler.removeCallbacks(mTransitionRunnable);
    }

    /**
     * The time shown never goes past the total length. In the speed, filter and volume panels
     * seekPos is clip-local, so the track start is added before it reaches the overlay.
     */
    private void updateCurrentPlayTime(int seekPos) {
        int totalTime = getTotalVideoPlayTime();
        if (seekPos > totalTime) {
            mTxtCurrentTime.setText(Utils.formatDuration(totalTime, true, true));
        } else {
            mTxtCurrentTime.setText(Utils.formatDuration(seekPos, true, true));
        }
        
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
     * Inverse of seekTo. Timeline time is mOffsetDuration plus the source time after the play
     * start, scaled by the speed ratio; 10000 + (6000 - 2000) x 0.5 = 12000.
     */
    private int getCurrentVideoPosition(int index) {
        TrackItem trackItem = mTrackItems.get(index);
        float speedRatio = trackItem.speedRatio;
        return Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio);
    }

    /**
     * Sum of current durations, which equals the last track's end offset while the tracks stay
     * back to back.
     */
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
     * Shows the current clip's own length and the clip-local position. A video with play start
     * 1000, end 5000 and ratio 2 shows 8000 ms in total.
     */
    private void updateTotalPlayTimeInEditorMode() {
        TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
        float speedRatio = trackItem.speedRatio;
        int startOffset = trackItem.getPlayStartTime();
        int endOffset = trackItem.getPlayEndTime();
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

    /**
     * Hides the add-track button once the track count reaches the allowed maximum.
     */
    private void updateAddTrack() {
        if (null != mTrackItems) {
            mBtnAddTrack.setVisibility(mTrackItems.size() == Utils.getMaximumFileAddCount() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Progress poller, run every 10 ms while playing. For a track split by the cutter, it skips
     * the removed middle and stops at the end of the second part. Otherwise it updates the open
     * panel, or scrolls the strip and the time row. At the track's play end it loops, moves to the
     * next track or pauses. Paths that stop or hand over return without re-posting.
     */
    private void updateVideoProgress() {
        if (mRecyclerVideoThumbnailView != null) {
            TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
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
                // Playback is inside a kept part: [start1, end1), or from start2 on.
                if (currentVideoTime < playEndTime1 || currentVideoTime >= playStartTime2) {
                    if (currentVideoTime >= playEndTime2) {
                        LOG.v("EditorActivity", "TEST [" + mCurrentTrackIndex + "]" + "currentVideoTime:" + currentVideoTime + "  "
                                + "playStartTime1:" + playStartTime1 + " " 
                                + "playEndTime1:" + playEndTime1 + " " 
                                + "playStartTime2:" + playStartTime2 + " " 
                                + "playEndTime2:" + playEndTime2 + " " 
                                + "mOffsetDuration:" + mOffsetDuration);
                        // Reaching end2 returns to the track start and pauses.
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
                    // Inside the removed part, the target is the second part's start. With start1
                    // 0, start2 5000 and ratio 1 this is mOffsetDuration + 5000, which seekTo
                    // turns back into source 5000.
                    int seekTo = (int) (mOffsetDuration + (playStartTime2 - playStartTime1) * speedRatio);
                    LOG.d("EditorActivity", "TEST [" + mCurrentTrackIndex + "]" + "currentVideoTime:" + currentVideoTime + "  "
                            + "playStartTime1:" + playStartTime1 + " " 
                            + "playEndTime1:" + playEndTime1 + " " 
                            + "playStartTime2:" + playStartTime2 + " " 
                            + "playEndTime2:" + playEndTime2 + " " 
                            + "mOffsetDuration:" + mOffsetDuration
                            + " seekTo:" + seekTo);
                    // Seeks only when the target is more than 500 ms past the current timeline time.
                    if (seekTo > getCurrentVideoPosition(mCurrentTrackIndex) + 500) {
                        seekTo(seekTo);
                    }
                }
            } else {
                int currentVideoTime = mGExoPlayer.getCurrentPosition();
                if (mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
                    int currentPosition = getCurrentVideoPosition(mCurrentTrackIndex);
                    updateCurrentPlayTime(currentPosition);
                    mFunctionPIPEditorLayout2.setUpdateCurrentTime(currentPosition);
                    // When playback leaves the PIP item's time range, gotoFirst returns it to the
                    // item's start.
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
                    float speedRatio = trackItem.speedRatio;
                    int playStartTime = trackItem.getPlayStartTime();

                    // Same formula as getCurrentVideoPosition. The strip scroll, the time row and
                    // the sound sources all follow it.
                    int timelinePosition = Math.round(mOffsetDuration + (currentVideoTime - playStartTime) * speedRatio);
                    scrollRecyclerView(-Math.round(timelinePosition / PIXEL_MILLISECONDS));
                    updateCurrentPlayTime(timelinePosition);
                    mGExoPlayer.setAudioUpdateCurrentTime(timelinePosition);
                }
                // A 10 ms poll can overshoot, so >= together with the player's ended state catches
                // the track's end.
                if (currentVideoTime >= trackItem.getPlayEndTime() || mGExoPlayer.isEnded()) {
                    if (mGExoPlayer.isLoop()) {
                        pause();
                        seekTo(mOffsetDuration);
                        mAnimationHandler.post(mAnimationRunnable);
                        LOG.e("EditorActivity", "updateVideoProgress Loop..");
                    } else {
                        if (mGExoPlayer.hasNext(mCurrentTrackIndex)) {
                            // The poller is posted again at once for the new track, so progress
                            // keeps updating across the switch.
                            changeTrackIndex(mCurrentTrackIndex + 1);
                            mAnimationHandler.post(mAnimationRunnable);
                            LOG.e("EditorActivity", "updateVideoProgress change track");
                        } else {
                            pause();
                            LOG.e("EditorActivity", "updateVideoProgress pause");
                        }
                    }
                    return;
                }
            }
        }
        mAnimationHandler.postDelayed(mAnimationRunnable, 10);
    }

    /**
     * Rotates the current track between a before and an after snapshot (code 8), refreshes the
     * orientation and schedules a draft save. The undo and redo buttons are shown again unless the
     * swap panel is open.
     */
    public void rotate() {
        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(8, mCurrentTrackIndex)
                .beforeTrackItemList(mTrackItems);

        TrackItem item = mTrackItems.get(mCurrentTrackIndex);
        item.changeRotate();

        mEPlayerView.setRotate(item.rotate, item.hflip);
        updatePreviewSize();
        saveDraft(500);

        builder.afterTrackItemList(mTrackItems);

        addHistory(builder.build());
        if(mFunctionSwapLayout.getVisibility()!=View.VISIBLE){
            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
        }

        SplunkClient.getInstance().sendEditVideoRotate(getApplicationContext());
    }

    /**
     * Same pattern as rotate, but for a horizontal flip (code 9). The orientation does not change,
     * so the preview size is not recomputed.
     */
    public void flip() {
        VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(9, mCurrentTrackIndex)
                .beforeTrackItemList(mTrackItems);

        TrackItem item = mTrackItems.get(mCurrentTrackIndex);
        item.changeFlipHorizontal();

        mEPlayerView.setRotate(item.rotate, item.hflip);
        saveDraft(500);


        builder.afterTrackItemList(mTrackItems);

        addHistory(builder.build());
        if(mFunctionSwapLayout.getVisibility()!=View.VISIBLE){
            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
        }
        SplunkClient.getInstance().sendEditVideoFlip(getApplicationContext());
    }

    /**
     * Passes the track's first and last transition, the delay, the current duration and the play
     * start to the player view.
     */
    public void setTransition(TrackItem trackItem) {
        mEPlayerView.setTransitionType(trackItem.getTransitionFirst(), trackItem.getTransitionLast(), trackItem.getTransitionDelay(), trackItem.getCurrentDuration(), trackItem.getPlayStartTime());
    }

    public void setTransitionEnabled(boolean enabled) {
        mEPlayerView.setTransitionEnabled(enabled);
    }

    /**
     * Opens one function panel. It first hides the main bar, every panel and the undo and redo
     * buttons, then handles the code. Panels that stay open end with lockSticker(true, true),
     * while codes that open no panel restore the bar and return early.
     */
    private void showFunctionLayout(int function) {
        mLayoutFunctions.setVisibility(View.GONE);
        // Functions that keep the main menu only close the sub menu level
        if (function == 1 || function == 6 ||
            function == 5 || function == 7 ||
            function == 8 || function == 9 ||
            function == 14) {
            hideSubMenus(1, false);
        } else if (function != 11) {
            hideSubMenus(0, false);
            hideSubMenus(1, false);
        }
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
        mViewTime.setVisibility(View.VISIBLE);
        mBtnGoToFirst.setVisibility(View.VISIBLE);
        mBtnPlayPause.setVisibility(View.VISIBLE);
        mBtnUndo.setVisibility(View.GONE);
        mBtnRedo.setVisibility(View.GONE);

        // 104 and 103 enter PIP preview and save the PIP items as the before list for the history
        // made when the panel closes. 103 also shows the PIP editor, mutes main-track audio and
        // puts the stickers in edit mode.
        if (function == 104) {
            mTrackLayouts.saveBeforePIPItems();

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);
            initPIPPreviewMode();
            startPIPPreviewMode();
            setTransitionEnabled(false);
        } else  if (function == 103) {
            mTrackLayouts.saveBeforePIPItems();
            mFunctionPIPEditorLayout2.setVisibility(View.VISIBLE);
            mGExoPlayer.setAudioEnabled(false);
            initPIPPreviewMode();
            startPIPPreviewMode();
            setTransitionEnabled(false);
            editSticker(true);
        } else if (function == 3) {
            // Sound editor. The item selected in the sub-menu must be a SoundItem. Main video
            // volume is set to 0 while the sound is edited.
            mViewTime.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);
            mTrackLayouts.saveBeforeSoundItems();
            mFunctionSoundEditorLayout.setVisibility(View.VISIBLE);
            mFunctionSoundEditorLayout.setSoundTrackItem((SoundItem) mFunctionSubDecoMenuLayout.getItem());
            pause();
            getSupportActionBar().hide();
            mGExoPlayer.setVolume(0);
        } else if (function == 7) {
            // Speed panel. The panel gets the track list to build its before-snapshot for the
            // history entry made on close, and the speed setter used depends on whether the track
            // is video or image.
            mFunctionSpeedLayout.setBeforeTrackItems(mTrackItems);
            mFunctionSpeedLayout.setVisibility(View.VISIBLE);

            float speed = mTrackItems.get(mCurrentTrackIndex).speed;
            if (mTrackItems.get(mCurrentTrackIndex).isVideo) {
                mFunctionSpeedLayout.setVideoSpeed(speed);
            } else {
                mFunctionSpeedLayout.setImageSpeed(speed);
            }

            mGExoPlayer.setAudioEnabled(false);
            initPreviewMode();
            startPreviewMode();

            mViewTime.setVisibility(View.VISIBLE);
        } else if (function == 5) {

            // Volume is only adjustable on tracks that have audio. Otherwise a dialog explains
            // why, and the bar comes back.
            if(mTrackItems.get(mCurrentTrackIndex).hasAudio) {
                mFunctionVolumeLayout.setVisibility(View.VISIBLE);
                mFunctionVolumeLayout.setBeforeTrackItems(mTrackItems);
                mFunctionVolumeLayout.setVolume(mTrackItems.get(mCurrentTrackIndex).volume);
                mGExoPlayer.setAudioEnabled(false);
                initPreviewMode();
                startPreviewMode();

                mViewTime.setVisibility(View.VISIBLE);
                updateTotalPlayTimeInEditorMode();
            } else {
                showNoAudioDialog();
                mLayoutFunctions.setVisibility(View.VISIBLE);

                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);
                // No panel opened, so the stickers are not locked.
                return;
            }


        } else if (function == 8) {
            // Rotate and flip take effect at once and open no panel.
            mLayoutFunctions.setVisibility(View.VISIBLE);
            rotate();
            return;
        } else if (function == 9) {
            mLayoutFunctions.setVisibility(View.VISIBLE);
            flip();
            return;
        } else if (function == 6) {
            // Filter panel. It hides the overlay and turns transitions off while previewing.
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            mFunctionFilterLayout.setFilter(item.path, item.filter);
            mFunctionFilterLayout.setVisibility(View.VISIBLE);
            mFunctionFilterLayout.setBeforeTrackItems(mTrackItems);

            mStickerView.hide();

            initPreviewMode();
            startPreviewMode();

            setTransitionEnabled(false);

            mViewTime.setVisibility(View.VISIBLE);
            updateTotalPlayTimeInEditorMode();
        } else if (function == 2) {
            // The sound list opens as a fragment, so the bar and the undo and redo buttons stay
            // available.
            pause();
            showSoundListFragment();
            mLayoutFunctions.setVisibility(View.VISIBLE);

            mBtnUndo.setVisibility(View.VISIBLE);
            mBtnRedo.setVisibility(View.VISIBLE);
            return;
        } else if (function == 1) {
            // Cutting needs a clip at least 1000 ms long.
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            if (item.getMaxDuration() >= 1000) {
                mFunctionVideoEditorLayout.setBeforeTrackItems(mTrackItems);
                mFunctionVideoEditorLayout.setTrackItem(mCurrentTrackIndex, item, mTrackItems.size());
                mFunctionVideoEditorLayout.setVisibility(View.VISIBLE);
                mStickerView.hide();

                mGExoPlayer.setAudioEnabled(false);
                initPreviewMode();
                startPreviewMode();

                setTransitionEnabled(false);
            } else {
                mToaster.showToast(getApplicationContext(), R.string.error_video_cutter_minimum);
                mLayoutFunctions.setVisibility(View.VISIBLE);
                // No panel opened: undo/redo come back and the stickers stay unlocked.
                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);
                return;
            }

        } else if (function == 10 || function == 11) {
            if (function == 10) {
                // New text goes at the playhead on the first free text and sticker row, lasting
                // 4000 ms. With no free row, a toast shows and the bar returns.
                int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
                int trackIndex = mTrackLayouts.findAddDecoTrackIndex(currentVideoPosition);
                LOG.i("EditorActivity", "FUNCTION_ADD_TEXT trackIndex:" + trackIndex + " size:" + mTrackLayouts.getDecoItems().size());
                if (trackIndex >= 0) {
                    pause();
                    getSupportActionBar().hide();
                    mViewTime.setVisibility(View.GONE);

                    mBtnGoToFirst.setVisibility(View.GONE);
                    mBtnPlayPause.setVisibility(View.GONE);
                    mBtnUndo.setVisibility(View.GONE);
                    mBtnRedo.setVisibility(View.GONE);

                    mFunctionAddTextLayout.setVisibility(View.VISIBLE);
                    TextItem item = new TextItem(trackIndex);
                    item.setPlayOffset(currentVideoPosition);
                    item.setPlayDuration(4000);
                    mFunctionAddTextLayout.addTextItem(item);
                    updateCurrentPlayTime(currentVideoPosition);
                    editSticker(true);
                } else {
                    mToaster.showToast(getApplicationContext(), R.string.error_add_text_current_position);
                    mLayoutFunctions.setVisibility(View.VISIBLE);

                    mBtnUndo.setVisibility(View.VISIBLE);
                    mBtnRedo.setVisibility(View.VISIBLE);
                }
            } else {
                pause();
                getSupportActionBar().hide();
                mViewTime.setVisibility(View.GONE);

                mBtnGoToFirst.setVisibility(View.GONE);
                mBtnPlayPause.setVisibility(View.GONE);
                mBtnUndo.setVisibility(View.GONE);
                mBtnRedo.setVisibility(View.GONE);

                mFunctionAddTextLayout.setVisibility(View.VISIBLE);

                // For editing, the live sticker matrix is copied into its text item's array, so
                // the panel starts from the position on screen.
                Sticker handlingSticker = mStickerView.getCurrentSticker();
                if (handlingSticker instanceof TextSticker) {
                    TextSticker sticker = (TextSticker) handlingSticker;
                    TextItem textItem = sticker.getTextItem();

                    Matrix matrix = sticker.getMatrix();
                    float[] matrixValue = textItem.getMatrixValue();
                    matrix.getValues(matrixValue);
                    mFunctionAddTextLayout.setEditTextItem(textItem);
                }



                // The overlay's height is kept in its tag. onFunctionFinish waits for the overlay
                // to return to this height before it applies or restores the edit.
                mStickerView.setTag(mStickerView.getHeight());
                LOG.e("EditorActivity", "transformSticker edit Start:"
                        + mStickerView.getHeight());

                editSticker(true);
            }
            return;
        } else if (function == 301) {
            // Sticker panel. Same free-row check as text. The selected sticker is released and the
            // panel gets the current text and sticker rows.
            pause();
            int total = getTotalVideoPlayTime();
            int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
            int trackIndex = mTrackLayouts.findAddDecoTrackIndex(currentVideoPosition);
            LOG.i("EditorActivity", "FUNCTION_ADD_STICKER showFunctionLayout trackIndex:" + trackIndex + " currentVideoPosition:" + currentVideoPosition + "/" + total);
            if (trackIndex >= 0) {
                mStickerView.removeHandlingSticker();

                getSupportActionBar().hide();
                mViewTime.setVisibility(View.GONE);

                mBtnGoToFirst.setVisibility(View.GONE);
                mBtnPlayPause.setVisibility(View.GONE);
                mBtnUndo.setVisibility(View.GONE);
                mBtnRedo.setVisibility(View.GONE);

                mFunctionAddStickerLayout.setVisibility(View.VISIBLE);

                updateCurrentPlayTime(currentVideoPosition);
                editSticker(true);

                mFunctionAddStickerLayout.setStickerTrackItems(mTrackLayouts.getDecoTrackItems());
            } else {
                mToaster.showToast(getApplicationContext(), R.string.error_add_sticker_current_position);
                mLayoutFunctions.setVisibility(View.VISIBLE);

                mBtnUndo.setVisibility(View.VISIBLE);
                mBtnRedo.setVisibility(View.VISIBLE);
            }
            return;
        } else if (function == 13) {
            // Swap panel. It previews the clips with the overlay hidden.
            mFunctionSwapLayout.setBeforeTrackItems(mTrackItems);
            mFunctionSwapLayout.setTrackItems(mTrackItems, mCurrentTrackIndex);
            mFunctionSwapLayout.setVisibility(View.VISIBLE);

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);

            initPreviewMode();
            startPreviewMode();
            setTransitionEnabled(false);

            mStickerView.hide();
        } else if (function == 14) {
            // Transition panel. The playhead moves to the clip start but playback does not start.
            // Looping is off and transitions are on, so the panel can play each one.
            mFunctionTransitionLayout.setBeforeTrackItems(mTrackItems);
            mFunctionTransitionLayout.setTrackItems(mTrackItems, mCurrentTrackIndex);

            initPreviewMode();

            getSupportActionBar().hide();
            mViewTime.setVisibility(View.GONE);

            mBtnGoToFirst.setVisibility(View.GONE);
            mBtnPlayPause.setVisibility(View.GONE);
            mBtnUndo.setVisibility(View.GONE);
            mBtnRedo.setVisibility(View.GONE);

            mFunctionTransitionLayout.setVisibility(View.VISIBLE);
            mGExoPlayer.setLoop(false);
            setTransitionEnabled(true);
        } else if (function == 15) {
            // Aspect-ratio panel. It starts from track 0's values, which apply to every track.
            mFunctionAspectRatioLayout.setBeforeTrackItems(mTrackItems);
            mFunctionAspectRatioLayout.setAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());

            getSupportActionBar().hide();
            mViewTime.setVisibility(View.GONE);
            mFunctionAspectRatioLayout.setVisibility(View.VISIBLE);
            initPreviewMode();
            startPreviewMode();
        } else {
            mLayoutFunctions.setVisibility(View.VISIBLE);
        }
        // Reached only by panels that stay open. It locks the overlay and clears any selection.
        lockSticker(true, true);
    }

    /**
     * Shows the sound list over view_group, reusing a fragment that already has the tag. It goes
     * on the back stack so back closes it, and the commit allows state loss.
     */
    private void showSoundListFragment() {
        pause();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_SOUND_LIST);
        if (fragment == null) {
            fragment = new SoundListFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
                R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.replace(R.id.view_group, fragment, FRAGMENT_SOUND_LIST);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pauses, hands the track list to the options dialog and shows it unless it is already added.
     */
    private void showEncodingOptionsFragment() {
        pause();

        EncodingOptionsDialog dialog = (EncodingOptionsDialog)
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_ENCODING_OPTIONS);
        if (dialog == null) dialog = new EncodingOptionsDialog();
        dialog.setTrackItems(mTrackItems);
        if (!dialog.isAdded() && !dialog.isVisible()) {
            dialog.show(getSupportFragmentManager(), FRAGMENT_ENCODING_OPTIONS);
        }
    }

	/**
	 * Starts export with the chosen size, bitrate and audio-only flag. If the overlay holds
	 * stickers, a progress dialog shows while a worker thread renders them for the output size and
	 * saves them to files; encoding then starts on the main thread once saving ends. With no
	 * stickers, encoding starts at once.
	 */
	@Override
	public void onEncodingOptions(int outWidth, int outHeight, int outBitrate, boolean audioOnly) {
		LOG.i("EditorActivity", "onEncodingOptions outWidth:" + outWidth
				+ " outHeight:" + outHeight + " outBitrate:" + outBitrate + " audioOnly:" + audioOnly);

		//DEBUG BLOCK
		int count = mTrackLayouts.getPIPItems().size();

		for (int i = 0; i < count; i++) {
			LOG.d("EditorActivity", "onEncodingOptions PIP[" + i + "] "
					+ mTrackLayouts.getPIPItems().get(i).getStartOffset() + " offset:"
					+ mTrackLayouts.getPIPItems().get(i).getEndOffset());
		}

		if (mStickerView.getStickerCount() > 0) {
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
	 * Opens the encoding progress screen with the final lists and starts the encoding service with
	 * the same lists, then saves the draft straight away.
	 */
	private void startEncoding(int outWidth, int outHeight, int outBitrate, boolean audioOnly) {
		Intent startIntent = new Intent(this, EncodingDisplayActivity.class);

		startIntent.putExtra(EXTRA_TRACK_ITEMS, mTrackItems);
		startIntent.putExtra(EXTRA_SOUND_ITEMS, mTrackLayouts.getSoundItems());
		startIntent.putExtra(EXTRA_TEXT_ITEMS, mTrackLayouts.getDecoTextItems());
		startIntent.putExtra(EXTRA_PIP_ITEMS, mTrackLayouts.getPIPItems());
		startIntent.putExtra(EXTRA_STICKER_ITEMS, mTrackLayouts.getDecoStickerItems());
		startIntent.putExtra(EXTRA_EXTRACTOR_AUDIO_ONLY, audioOnly);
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
		// Applies a trim from the cutter: the play range is set and split mode turned off. The
		// left handle seeks to the clip start, the right one to the trimmed end; start 1000, end
		// 6000 and ratio 1 give mOffsetDuration + 5000.
		LOG.i("EditorActivity", "============ TEST onFunctionVideoTrackPlayTime index:" + index + " start:" + start
				+ " end:" + end + " handleLeft:" + left);
		TrackItem trackItem = mTrackItems.get(index);
		trackItem.setPlayStartTime(start);
		trackItem.setPlayEndTime(end);
		trackItem.setEnabledDivide(false);
		if (pause) {
			pause();
		}
		if (left) {
			seekTo(mOffsetDuration);
		} else {
			seekTo(mOffsetDuration + Math.round((end - start) * trackItem.speedRatio));
		}
	}

	/**
	 * Replaces the current track with two copies covering [start1,end1) and [start2,end2), each
	 * with a max duration equal to its length. The transitions where the two meet are removed, the
	 * offsets are laid out again, and the player's single source is replaced by two. The rest runs
	 * once the player reports the new sources added.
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

		mThumbTotalCount -= trackItem.thumbCount;
		mThumbTotalCount += trackItem1.thumbCount;
		mThumbTotalCount += trackItem2.thumbCount;
		mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);

		// The list is updated before the player, so addDataSource can read both new tracks at
		// their indexes.
		mTrackItems.remove(mCurrentTrackIndex);
		mTrackItems.add(mCurrentTrackIndex, trackItem1);
		mTrackItems.add((mCurrentTrackIndex + 1), trackItem2);

		TransitionItem.removeTransitionLast(trackItem1);
		TransitionItem.removeTransitionFirst(trackItem2);
		checkTransition();

		int offsetDuration = 0;
		for (int i = 0; i < mTrackItems.size(); i++) {
			TrackItem data = mTrackItems.get(i);
			data.setStartOffset(offsetDuration);
			data.setEndOffset(offsetDuration + data.getCurrentDuration());
			offsetDuration = data.getEndOffset();
		}

		// The old source is removed and both new ones added in its place, keeping the player and
		// the list index for index.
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
	 * Seeks to a time measured from what the open panel edits: the PIP clip start, the sound
	 * item's offset, or the current track start.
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

	/**
	 * Split mode. An end2 of 0 stands for the clip's max duration. With the left handle, it seeks
	 * to the end of the first part, or to the track start when rightEnd is set. Otherwise it seeks
	 * to where the second part begins.
	 */
	@Override
	public void onFunctionVideoTrackPlayTime(int index, int start1, int end1, int start2, int end2,
											 boolean pause, boolean left, boolean rightEnd) {
		LOG.i("EditorActivity", "============ TEST onFunctionVideoTrackPlayTime index:" + index + " start1:" + start1
				+ " end1:" + end1 + " start2:" + start2 + " end2:" + end2 + " handleLeft:" + left
				+ " endSeek:" + rightEnd);
		LOG.i("EditorActivity", "============ TEST mOffsetDuration mOffsetDuration:" + mOffsetDuration);
		TrackItem trackItem = mTrackItems.get(index);

		int end2Swap = (end2 == 0) ? trackItem.getMaxDuration() : end2;
		trackItem.setPlayStartTime(start1);
		trackItem.setPlayEndTime(end1);

		trackItem.setPlayStartTime2(start2);
		trackItem.setPlayEndTime2(end2Swap);

		trackItem.setEnabledDivide(true);

		if (pause) {
			pause();
		}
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

	/**
	 * Moves both the overlay's PIP and the main player to the PIP clip's start, or to its end when
	 * the right handle moved.
	 */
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
		if (handleLeft) {
			mStickerView.seekPIP(offset);
			seekTo(offset);
		} else {
			mStickerView.seekPIP(offset + (playEndTime - playStartTime));
			seekTo(offset + (playEndTime - playStartTime));
		}
	}

	/**
	 * Speed preview. It sets the current track's speed and the player's rate, then refreshes the
	 * clip-local times.
	 */
	@Override
	public void onFunctionVideoSpeedChange(float speed) {
		LOG.i("EditorActivity", "onFunctionVideoSpeedChange:" + speed);

		// set speed
		mTrackItems.get(mCurrentTrackIndex).setSpeed(speed);
		mGExoPlayer.setSpeed(speed);

		updateTotalPlayTimeInEditorMode();
	}

	/**
	 * Stored on the track so it survives closing the panel; stopPreviewMode applies it again.
	 */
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

	/**
	 * The index is stored on the track and also looked up in filterTypes for the player view, so
	 * it must be a valid index into that list.
	 */
	@Override
	public void onFunctionFilterChange(int index) {
		LOG.i("EditorActivity", "onFunctionFilterChange:" + index);
		TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
		trackItem.filter = index;
		mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(index), this), trackItem);
	}

	/**
	 * Adds a copy of the picked sound at the playhead on the first free sound row, records history
	 * code 2 and saves at once. The timeline is expanded, then scrolled to the new item on the
	 * next frame, once it is laid out.
	 */
	@Override
	public void onExternalSoundFileSelected(final SoundItem item) {
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.title);
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.path);
		LOG.i("EditorActivity", "onExternalSoundFileSelected:" + item.getPlayMaxDuration());

		int videoPosition = getCurrentVideoPosition(mCurrentTrackIndex);

		int validIndex = mTrackLayouts.findAddSoundTrackIndex(videoPosition);
		final SoundItem soundItem = item.copy();
		soundItem.setTrackIndex(validIndex);
		soundItem.setPlayOffset(videoPosition);
		soundItem.setBitrate(item.getBitrate());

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

	/**
	 * Applies a sound trim, pauses, and moves the playhead and the strip to the sound's start. The
	 * float cast keeps the pixel division fractional before rounding.
	 */
	@Override
	public void onFunctionSoundTrackPlayTime(SoundItem item, int start, int end) {
		int playOffset = item.getPlayOffset();
		item.setPlayStartTime(start);
		item.setPlayEndTime(end);
		pause();
		seekTo(playOffset);
		scrollRecyclerView(-Math.round((float)playOffset / PIXEL_MILLISECONDS));
		mFunctionSoundEditorLayout.setUpdateCurrentTime(mGExoPlayer.getCurrentPosition());
		LOG.i("EditorActivity", "onFunctionSoundTrackPlayTime start:" + start
				+ " end:" + end + " maxDuration:" + item.getPlayDuration());
	}

	/**
	 * Adds a blank white text sticker in the first font, sized to the display width, for the text
	 * panel to fill in.
	 */
	@Override
	public void onFunctionTextAdd() {
		LOG.i("EditorActivity", "Sticker onFunctionTextAdd");
		mStickerView.addSticker(new TextSticker(getApplicationContext()).setTextColor(Color.WHITE)
				.setTypeface(FontManager.getInstance().getFonts().get(0).getTypeface())
				.resizeText(Utils.getDisplayWidth(getApplicationContext())), 2);
	}

	/**
	 * Copies the panel's text, colour, opacity, alignment and font onto the selected text sticker,
	 * resizes it and keeps it inside the overlay.
	 */
	@Override
	public void onFunctionTextChanged(TextItem textItem) {

		// 스티커 변경
		Sticker sticker = mStickerView.getCurrentSticker();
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
			mStickerView.constrainSticker(sticker);
			mStickerView.invalidate();
			LOG.i("EditorActivity", "Sticker onFunctionTextChanged:" + textItem.getTitle()
					+ " trackIndex:" + textItem.getTrackIndex() + " matrix:" + textSticker.getMatrix());
		}
	}

	/**
	 * After the swap panel reorders the tracks, the player moves the matching source and the
	 * thumbnails are rebuilt. Aspect ratio and orientation are applied again from the new first
	 * track. The panel's before list is reset, so the next swap is measured from this order.
	 */
	@Override
	public void onFunctionSwapTrack(int index, int fromPosition, int toPosition) {
		LOG.i("EditorActivity", "onFunctionSwapTrack:" + index);
		mCurrentTrackIndex = index;
		mGExoPlayer.moveDataSource(fromPosition, toPosition);
		initThumbnails();

		changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
		updateTotalPlayTime();
		updateAddTrack();
		updatePreviewSize();

		mFunctionSwapLayout.setBeforeTrackItems(mTrackItems);
	}

	/**
	 * Removes the player source at removePosition and moves to currentIndex. The thumbnails, the
	 * totals and the orientation are then refreshed from mTrackItems.
	 */
	@Override
	public void onFunctionRemoveTrack(int currentIndex, int removePosition) {
		LOG.e("EditorActivity", "onFunctionRemoveTrack:" + currentIndex + " removePosition:" + removePosition);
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

	/**
	 * Only a real swap reorders the PIP rows and returns the preview to the PIP start.
	 */
	@Override
	public void onFunctionSwapPIPTrack(int type, int fromPosition, int toPosition, boolean swap) {
		LOG.i("EditorActivity", "onFunctionSwapPIPTrack from:" + fromPosition + " to:" + toPosition);

		if (swap) {
			mTrackLayouts.swapPIPItem(type, fromPosition, toPosition);
			mTrackLayouts.updatePIPViews();
			initPIPPreviewMode();
		}
	}

	/**
	 * Removing the last PIP clip closes the PIP editor as a save (103). Otherwise the preview
	 * returns to the PIP start.
	 */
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

    @Override
    public void onFunctionTransitionChanged(int trackIndex, boolean isFirstTransition, boolean hasTransition, boolean isCancel) {
        LOG.i("EditorActivity", "onFunctionTransitionChanged:" + trackIndex + " transitionFirstOnly:" + isFirstTransition);
        int duration = 0;
        // Switch clips before reading mTrackItems, so trackIndex must be a valid index into it.
        changeTrackIndex(trackIndex);
        TrackItem trackItem = mTrackItems.get(trackIndex);
        // For the first transition, the clip plays from its start for the transition delay. For
        // the last, the playhead goes to 100 ms before the transition begins near the clip's end,
        // and waits twice the delay plus 400 ms. Example: end 10000, start 0, ratio 1, offset
        // 20000 and delay 1000 seek to 28900 and wait 2400 ms before mTransitionRunnable starts
        // checking.
        if (isFirstTransition) {
            if (!isCancel) {
                start();
                duration = trackItem.getTransitionDelay();
            }
        } else {
            int endTime = trackItem.getPlayEndTime() == 0 ?
                    trackItem.getMaxDuration() :
                    trackItem.getPlayEndTime();
            seekTo(Math.round((endTime - trackItem.getPlayStartTime()) * trackItem.speedRatio) + mOffsetDuration - trackItem.getTransitionDelay() - 100);

            if (!isCancel) {
                start();
                duration = (trackItem.getTransitionDelay() * 2) + 400;
            }
        }
        // A cancel only moves the playhead. Otherwise any earlier transition poller is cancelled
        // before the new one is posted.
        if (!isCancel) {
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
            // Selecting a sound item clears the other selections and takes a before-snapshot of
            // the sound list before the sub-menu opens, so a later edit can pair it with an after
            // list.
            if (item != null) {
                mTrackLayouts.setDecoEditMode(null);
                mTrackLayouts.setPIPEditMode(null);
                mStickerView.removeHandlingSticker();
                mTrackLayouts.saveBeforeSoundItems();
                showSubMenus(1, item);

                // With scroll on, the item's start is clamped to the total length. The player
                // switches to the track under it, seeks, and the strip scrolls there; round(12000
                // / 16.666666) = 720 px, for example. The poller is then stopped so it does not
                // move the strip away.
                if (scroll) {
                    int offset = ((SoundItem) item).getPlayOffset();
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
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / PIXEL_MILLISECONDS));

                    LOG.i("EditorActivity", "onTrackClick seekTo:" + offset);
                    mAnimationHandler.removeCallbacks(mAnimationRunnable);
                }

                mTrackLayouts.updateScrollPosition(item);
            } else {
                hideSubMenus(0, true);
                hideSubMenus(1, true);
            }
        } else if (type == 1) {
            if (item != null) {
                mTrackLayouts.setPIPEditMode(null);
                mTrackLayouts.setSoundEditMode(null);

                // The overlay sticker holding the same item becomes the selected one.
                int count = mStickerView.getStickerCount();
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
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / PIXEL_MILLISECONDS));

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
                // The PIP editor gets every PIP clip with this row index, with the tapped one
                // preselected.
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
                    scrollRecyclerView(-Math.round(Math.round((mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio)) / PIXEL_MILLISECONDS));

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

    /**
     * Takes the before-snapshot for a drag. For text and stickers, matrices are captured first so
     * the snapshot holds the positions on screen.
     */
    @Override
    public void onTrackDragStart(int type) {
        LOG.d("EditorActivity", "onTrackDragStart type:" + type);
        if (type == 1) {
            mStickerView.setMatrixItems();
            mTrackLayouts.saveBeforeDecoItems();
        } else if (type == 2) {
            mTrackLayouts.saveBeforePIPItems();
        } else if (type == 0) {
            mTrackLayouts.saveBeforeSoundItems();
        }
    }

    /**
     * A handle drag has ended, so its history is recorded at once. For sound, the audio sources
     * and the player are synced to the playhead again.
     */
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

    /**
     * Whole-item moves are handled on the next frame, after the layouts have moved the item. The
     * playhead is recomputed from the strip, a draft is saved and the history is recorded. The
     * overlay width is read before posting.
     */
    @Override
    public void onTrackMoved(int type) {
        final int stickerViewWidth = mStickerView.getWidth();
        mStickerView.post(new Runnable() {
            @Override
            public void run() {
                LOG.d("EditorActivity", "onTrackMoved type:" + type + " addNow view:" + stickerViewWidth + " mStickerView:" + mStickerView.getWidth());
                scrollComputeSeekTo();
                saveDraft(0);
                if (type == 2) {
                    PIPTrackHistory history = new PIPTrackHistory(103,
                            mStickerView, mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(history);
                } else if (type == 1) {
                    DecoTrackHistory history = new DecoTrackHistory(302, stickerViewWidth,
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

    /**
     * Aspect preview. Overlay transforms stay locked until the panel closes.
     */
    @Override
    public void onFunctionAspectRatioChange(int width, int height) {
        mStickerView.lockTransform(true);
        changeAspectRatio(width, height);
    }

   /**
    * Closes a function panel. Shared teardown runs first, then each code saves or reverts its
    * edit. Codes that break go on to return to the track start and save in 500 ms. Codes that
    * return schedule their own save, or none.
    */
   @Override
    public void onFunctionFinish(int function, FunctionConfirm conf) {
        LOG.i("EditorActivity", "onFunctionFinish:" + function);

        stopPreviewMode();
        // The selected sticker is read before lockSticker clears the selection, since the text
        // cases below still need it.
        Sticker sticker = mStickerView.getCurrentSticker();
        lockSticker(false, true);
        mLayoutFunctions.setVisibility(View.VISIBLE);
        mStickerView.show();
        getSupportActionBar().show();
        setTransitionEnabled(true);

        switch (function) {
            case 1: {
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                if (conf.save) {
                    // A split made in the cutter becomes two tracks. A plain trim rebuilds only
                    // this track's thumbnails and drops its transitions if it is now shorter than
                    // 1000 ms.
                    if (trackItem.getEnabledDivide()) {
                        trackItem.setEnabledDivide(false);

                        videoCutDivide(mCurrentTrackIndex, trackItem.getPlayStartTime(), trackItem.getPlayEndTime(),
                                trackItem.getPlayStartTime2(), trackItem.getPlayEndTime2(), true);
                    } else {
                        updateThumbnails(mCurrentTrackIndex);
                        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);
                        checkTransition();
                    }

                    // History code 1 pairs the panel's before list with the current tracks.
                    addHistory(new VideoTrackHistory.Builder(1, mFunctionVideoEditorLayout.getIndex())
                            .beforeTrackItemList(mFunctionVideoEditorLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());

                } else {
                    // Cancel restores the play range the panel held when it opened, passing
                    // getBeforeSeekTo as start and getBeforeSeekFrom as end.
                    trackItem.setEnabledDivide(false);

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

                // Saving either deletes the sound or moves the playhead and the strip to its
                // start. Both record code 3 history against the list saved at selection.
                if (conf.save) {
                    if (conf.delete) {
                        mTrackLayouts.removeSoundItem(soundItem);
                        mGExoPlayer.removeAudioSource(soundItem);
                    } else {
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
                        float speedRatio = trackItem.speedRatio;

                        float scrollX = mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * speedRatio;
                        scrollRecyclerView(-Math.round(Math.round(scrollX) / PIXEL_MILLISECONDS));
                    }

                    SoundTrackHistory history = new SoundTrackHistory(3);
                    history.setBeforeItemList(mTrackLayouts.getBeforeSoundItems());
                    history.setAfterItemList(mTrackLayouts.getSoundItems());
                    addHistory(history);

                    mTrackLayouts.updateSoundViews();
                    hideSubMenus(1, false);
                } else {
                    onFunctionSoundVolumeChange(soundItem, mFunctionSoundEditorLayout.getBeforeVolume());
                    onFunctionSoundTrackPlayTime(soundItem, mFunctionSoundEditorLayout.getBeforeSeekTo(), mFunctionSoundEditorLayout.getBeforeSeekFrom());
                }
                mVideoThumbAdapter.notifyDataSetChanged();

                saveDraft(500);
            }
            return;
            case 301: {
                // Pending stickers become text and sticker items and are confirmed. 100 ms later
                // the matrices are captured, code 301 history is recorded, the timeline expands
                // and scrolls to the last added sticker's row, and the pending list is emptied. At
                // least one sticker must be pending when saving.
                if (conf.save) {

                    mTrackLayouts.saveBeforeDecoItems();
                    for (ImageSticker imageSticker : mDrawableStickerBeforeApply) {
                        StickerImageData stickerImageData = imageSticker.getStickerImageData();
                        SplunkClient.getInstance().sendAddSticker(getApplicationContext(), stickerImageData.getFolder(), stickerImageData.getFile());
                        mTrackLayouts.setDecoItem(imageSticker.getStickerItem());
                        imageSticker.confirm(getApplicationContext());
                    }
                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStickerView.setMatrixItems();

                            DecoTrackHistory history = new DecoTrackHistory(301, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                            history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());
                            history.setAfterItemList(mTrackLayouts.getDecoItems());
                            addHistory(history);

                            if (!mTrackLayouts.isExpandTimeline()) {
                                toggleExpandTimeline();
                            }
                            ImageSticker currentSticker = mDrawableStickerBeforeApply.get(mDrawableStickerBeforeApply.size() - 1);
                            mMaxHeightScrollView.scrollBy(0, mTrackLayouts.getTrackLineOffsetY(currentSticker.getStickerItem()));
                            mDrawableStickerBeforeApply.clear();

                            saveDraft(100);
                        }
                    }, 100);
                } else {
                    // Cancel removes every pending sticker from the overlay and clears the panel's
                    // data.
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
                // Apply-all copies the current track's filter to every track.
                if (conf.save) {
                    int filterId = mTrackItems.get(mCurrentTrackIndex).filter;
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
                    onFunctionFilterChange(mFunctionFilterLayout.getBeforeIndex());
                }
                updateTotalPlayTime();
            }
            break;
            case 14: {
                // Transitions were edited on the tracks in place, so cancel puts back the
                // transitions the panel saved and returns the preview to the start.
                if (conf.save) {
                    addHistory(new VideoTrackHistory.Builder(14, 0)
                            .beforeTrackItemList(mFunctionTransitionLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                    mVideoThumbAdapter.notifyDataSetChanged();
                } else {
                    mFunctionTransitionLayout.setBeforeTransitions(mTrackItems);
                    initPreviewMode();
                }

                setTransition(mTrackItems.get(mCurrentTrackIndex));
                mFunctionTransitionLayout.setVisibility(View.GONE);
                saveDraft(0);
            }
            return;
            case 7: {
                // A kept speed change works out the track's duration and thumbnails again through
                // updateThumbnails.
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
                // Cancel restores the PIP items saved when the panel opened. On the next frame it
                // rebuilds the overlay's PIP stickers, moves them to the playhead and updates
                // their volume.
                if (conf.save) {
                    mTrackLayouts.updatePIPViews();

                    PIPTrackHistory history = new PIPTrackHistory(103, mStickerView, mTrackLayouts.isExpandTimeline());
                    history.setBeforeItemList(mTrackLayouts.getBeforePIPItems());
                    history.setAfterItemList(mTrackLayouts.getPIPItems());
                    addHistory(history);

                    int currentPlayTime = getCurrentVideoPosition(mCurrentTrackIndex);
                    scrollRecyclerView(-Math.round(currentPlayTime / PIXEL_MILLISECONDS));
                } else {
                    ArrayList<TrackItem> beforePIPItems = mTrackLayouts.getBeforePIPItems();

                    mTrackLayouts.updatePIPItems(beforePIPItems);

                    mStickerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mStickerView.updatePIPItems(mTrackLayouts.getPIPItems(),"FUNCTION_EDIT_PIP cancel");
                            mStickerView.reorder();

                            int currentPlayTime = getCurrentVideoPosition(mCurrentTrackIndex);
                            mStickerView.seekPIP(currentPlayTime);

                            mStickerView.updateVolume();

                            scrollRecyclerView(-Math.round(currentPlayTime / PIXEL_MILLISECONDS));
                        }
                    });
                }
                mFunctionPIPEditorLayout2.setVisibility(View.GONE);
                updateTotalPlayTime();
                mGExoPlayer.setAudioEnabled(true);
            }
            return;
            // 104 only refreshes the strip and skips the shared ending below.
            case 104:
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
                        // The tag holds the height saved when the panel opened. Nothing happens
                        // until the overlay is that height again. Then the listener removes itself
                        // and either records code 302 history or restores the pre-edit text and
                        // matrix.
                        int tagHeight = (Integer) mStickerView.getTag();
                        LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT height:" + height + " tagHeight:" + tagHeight);

                        if (height == tagHeight) {
                            mStickerView.removeOnLayoutChangeListener(this);
                            if (conf.save) {
                                LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT save");

                                mStickerView.setMatrixItems();

                                DecoTrackHistory history = new DecoTrackHistory(302, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
                                history.setBeforeItemList(mTrackLayouts.getBeforeDecoItems());

                                TextItem textItem = mFunctionAddTextLayout.getTextItem();
                                mTrackLayouts.updateDecoItem(textItem);
                                history.setAfterItemList(mTrackLayouts.getDecoItems());
                                addHistory(history);

                                saveDraft(500);
                                SplunkClient.getInstance().sendEditText(getApplicationContext(), textItem.getFontNameKO(), textItem.getColorHex(), textItem.getAlignmentIndex());
                            } else {
                                LOG.e("EditorActivity", "matrix FUNCTION_EDIT_TEXT cancel");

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
                // A new text item joins the text and sticker rows. 100 ms later its matrix is
                // captured, code 301 is recorded and its row scrolled into view. Cancel removes
                // the sticker that was selected when the panel closed.
                if (conf.save) {
                    mTrackLayouts.saveBeforeDecoItems();

                    TextItem textItem = mFunctionAddTextLayout.getTextItem();
                    mTrackLayouts.setDecoItem(textItem);

                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.i("EditorActivity", "addNow FUNCTION_ADD_TEXT save:"+ Arrays.toString(textItem.getMatrixValue()));
                            mStickerView.setMatrixItems();

                            DecoTrackHistory history = new DecoTrackHistory(301, mStickerView.getWidth(), mTrackLayouts.isExpandTimeline());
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
                mFunctionSwapLayout.setVisibility(View.GONE);
                break;
            // Cancel applies the ratio and scale type from when the panel opened again. Transforms
            // are unlocked either way.
            case 15: {
                if (conf.save) {
                    addHistory(new VideoTrackHistory.Builder(15, 0)
                            .beforeTrackItemList(mFunctionAspectRatioLayout.getBeforeTrackItems())
                            .afterTrackItemList(mTrackItems)
                            .build());
                } else {
                    onFunctionAspectRatioChange(mFunctionAspectRatioLayout.getBeforeAspectRatio(), mFunctionAspectRatioLayout.getBeforeScaleType());
                }
                mStickerView.lockTransform(false);
                mFunctionAspectRatioLayout.setVisibility(View.GONE);
            }
            break;
            default:
                break;
        }
        initPreviewMode();
        mVideoThumbAdapter.notifyDataSetChanged();

        saveDraft(500);
    }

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
            // A panel is open, so it is cancelled through onFunctionFinish. The cutter and the
            // sound editor are told to cancel first, and the swap panel closes only when its own
            // finish agrees.
            if (mFunctionSpeedLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(7, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionVolumeLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(5, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionFilterLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(6, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionSoundEditorLayout.getVisibility() == View.VISIBLE) {
                mFunctionSoundEditorLayout.cancel();
                onFunctionFinish(3, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionVideoEditorLayout.getVisibility() == View.VISIBLE) {
                mFunctionVideoEditorLayout.cancel();
                onFunctionFinish(1, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionAddStickerLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(301, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if (mFunctionTransitionLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(14, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if(mFunctionSwapLayout.getVisibility() == View.VISIBLE) {
                if(mFunctionSwapLayout.finish()) {
                    onFunctionFinish(13, FunctionLayoutListener.FunctionConfirm.cancel());
                }
            } else if(mFunctionAspectRatioLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(15, FunctionLayoutListener.FunctionConfirm.cancel());
            } else if(mFunctionPIPEditorLayout2.getVisibility() == View.VISIBLE) {
                onFunctionFinish(103, FunctionLayoutListener.FunctionConfirm.cancel());
            }
        } else {
            // With the main bar showing, back first pops a fragment, then closes sub-menus. Only
            // when neither applies does back leave the editor.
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

    /**
     * The sound, cutter and PIP panels are given the resume call.
     */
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
        // Playback stops whenever the activity leaves the foreground.
        pause();

        mFunctionSoundEditorLayout.onPause();
        mFunctionVideoEditorLayout.onPause();
        mFunctionPIPEditorLayout2.onPause();
    }

    /**
     * When the player's media ends, a looping preview returns to the track start and updates the
     * open panel. Otherwise playback restarts only when the position is 0.
     */
    @Override
    public void onPlaybackStateChanged(@Player.State int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
        switch (state) {
            case Player.STATE_READY:
                LOG.i("EditorActivity", "onPlaybackStateChanged STATE_READY:" + mGExoPlayer.getCurrentPosition());
                break;
            case Player.STATE_ENDED:
                LOG.e("EditorActivity", "onPlaybackStateChanged STATE_ENDED mCurrentTrackIndex:" + mCurrentTrackIndex + " currentPosition:" + mGExoPlayer.getCurrentPosition());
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
        // Taps within 200 ms of the last accepted one are ignored.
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
                // Being within 30 ms of the play end counts as at the end. With no looping and no
                // next item in the player's playlist, play first goes back to the start.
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
            // Adding sound requires a free sound row at the playhead.
            int currentVideoPosition = getCurrentVideoPosition(mCurrentTrackIndex);
            int trackIndex = mTrackLayouts.findAddSoundTrackIndex(currentVideoPosition);
            LOG.i("EditorActivity", "FUNCTION_ADD_SOUND trackIndex:" + trackIndex + " size:" + mTrackLayouts.getPIPItems().size());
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
            // Only logs the player's duration and position.
            int pos = mGExoPlayer.getCurrentPosition();
            LOG.i("EditorActivity", "============ TEST duration:" + mGExoPlayer.getDuration() + " currentPosition:"+pos);
        } else if (id == R.id.btn_timeline_expand) {
            toggleExpandTimeline();
        }
    }

    /**
     * Flips the expand state kept by the track layouts.
     */
    private void toggleExpandTimeline() {
        boolean expanded = mTrackLayouts.isExpandTimeline();
        mTrackLayouts.setExpandTimeline(!expanded);
    }

    private void setExpandTimeline(boolean expanded) {
        mTrackLayouts.setExpandTimeline(expanded);
        LOG.i("EditorActivity", "setExpandTimeline:"+expanded);
    }

    /**
     * Inserts a copy of the current track right after it, while under the track limit. The
     * original loses its last transition and the copy all of its own, so no transition covers the
     * new join. History code 201 points at the copy's index.
     */
    private void copyTrack() {
        int size = mTrackItems.size();
        if(size< Utils.getMaximumFileAddCount()) {
            VideoTrackHistory.Builder builder = new VideoTrackHistory.Builder(201, mCurrentTrackIndex + 1).beforeTrackItemList(mTrackItems);
            pause();
            ArrayList<TrackItem> trackList = new ArrayList<>();
            TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);

            TransitionItem.removeTransitionLast(trackItem);
            TrackItem copiedItem = trackItem.copy();
            copiedItem.setStartOffset(mTrackItems.get(mCurrentTrackIndex).getEndOffset());
            copiedItem.setEndOffset(copiedItem.getStartOffset() + copiedItem.getCurrentDuration());
            TransitionItem.removeTransitions(copiedItem);
            trackList.add(copiedItem);
            addVideoTrack(trackList);
            builder.afterTrackItemList(mTrackItems);
            addHistory(builder.build());
            if(mFunctionSwapLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(13, FunctionLayoutListener.FunctionConfirm.cancel());
            }
            SplunkClient.getInstance().sendCopyVideo(getApplicationContext());
            saveDraft(500);
        } else {
            mToaster.showToast(getApplicationContext(), R.string.copy_error);
        }
    }

    /**
     * Applies the ratio and scale type to every track. The frame size comes from the first track
     * where the chosen side is nonzero. For a rotation of 90 or 270 the stored width and height
     * are used as they are; otherwise they are swapped. The views receive the ratio, then height,
     * then width.
     */
    private void changeAspectRatio(int aspectRatio, int scaleType) {
        int height = 0, width = 0;
        for(TrackItem trackItem : mTrackItems) {
            trackItem.setAspectRatio(aspectRatio);
            trackItem.setScaleType(scaleType);

            if(height == 0) {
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

    /**
     * Opens the file picker with request code 1000 and tells it how many tracks exist;
     * onActivityResult adds the picks.
     */
    private void showAddTrack() {
        int currentFileCount = mTrackItems.size();
        if (currentFileCount < Utils.getMaximumFileAddCount()) {
            Intent intent = new Intent(this, ExternalStorageActivity.class);
            intent.putExtra("SELECTED_ITEM_COUNT", currentFileCount);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * Opens the picker for a PIP clip (request 1001), but only if a PIP row is free at the
     * playhead.
     */
    private void showAddPIP() {
        int currentPosition = getCurrentVideoPosition(mCurrentTrackIndex);
        int pipTrackIndex = mTrackLayouts.findAddPIPTrackIndex(currentPosition);
        LOG.i("EditorActivity", "showAddPIP pipTrackIndex:" + pipTrackIndex + " size:" + mTrackLayouts.getPIPItems().size());
        if (pipTrackIndex >= 0) {
            Intent intent = new Intent(this, ExternalStorageActivity.class);
            intent.putExtra("PIP_CONTENT", true);

            startActivityForResult(intent, 1001);
        } else {
            mToaster.showToast(this, R.string.error_add_pip_current_position);
        }

    }

    /**
     * Saves at once, returns to the main screen unless the editor was opened from drafts, and
     * finishes.
     */
    private void showFinishDialog() {
        saveDraft(0);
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

    /**
     * Runs after delay ms through the overlay's message queue. Each sticker's live matrix is
     * copied into its item's stored array, then every list, the title and the expand state are
     * written to the draft path.
     */
    private void saveDraft(int delay) {
        LOG.i("EditorActivity", "saveDraft delay:" + delay);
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

                for(DecoItem decoItem : mTrackLayouts.getDecoItems()) {
                    LOG.i("EditorActivity", "saveDraft deco matrix:"+ Arrays.toString(decoItem.getMatrixValue()));
                }
                for(TrackItem trackItem : mTrackLayouts.getPIPItems()) {
                    LOG.i("EditorActivity", "saveDraft pip matrix:"+ Arrays.toString(trackItem.getMatrixValue()));
                }
                for(SoundItem soundItem : mTrackLayouts.getSoundItems()) {
                    LOG.i("EditorActivity", "saveDraft sound trackIndex:"+ soundItem.getTrackIndex() + "]" + soundItem.title);
                }

                String title = TextUtils.isEmpty(mTitleDraft) ? DraftUtils.generateDraftTitle() : mTitleDraft;
                DraftUtils.saveDraft(getApplicationContext(), mTrackItems, mTrackLayouts.getSoundItems(), mTrackLayouts.getDecoTextItems()
                        , mTrackLayouts.getPIPItems(), mTrackLayouts.getDecoStickerItems(), mLoadDraftPath, title, mTrackLayouts.isExpandTimeline());
            }
        }, delay);
    }

    private void clearDraft() {
        DraftUtils.removeDraft(getApplicationContext(), mLoadDraftPath);
    }

    /**
     * A current track shorter than 1000 ms cannot hold transitions, so its own and the
     * neighbouring ones at its edges are removed.
     */
    private void checkTransition() {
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

    /**
     * Inserts tracks after the current one and shifts the following tracks to start at the last
     * new track's end. With A[0,5000) and B[5000,9000), current 0, a new C[5000,8000) moves B to
     * [8000,12000). Transitions at the new joins are removed and the thumbnails rebuilt. Once the
     * player has the new sources, the first new track becomes current.
     */
    private void addVideoTrack(ArrayList<TrackItem> sources) {
        final int start = mCurrentTrackIndex + 1;
        final int end = start + sources.size();

        if (start != mTrackItems.size()) {
            int offset = sources.get(sources.size() - 1).getEndOffset();
            for (int i = start; i < mTrackItems.size(); i++) {
                TrackItem trackItem = mTrackItems.get(i);
                trackItem.setStartOffset(offset);
                trackItem.setEndOffset(offset + trackItem.getCurrentDuration());
                offset = trackItem.getEndOffset();
            }
        }
        mTrackItems.addAll(start, sources);

        mVideoThumbItemDecoration.setThumbnailsCount(mThumbTotalCount);

        int finalNextIndex = -1;
        if (mTrackItems.size() > start + sources.size()) {
            finalNextIndex = start + sources.size();
        }
        TransitionItem.removeTransitions(mTrackItems, mCurrentTrackIndex, finalNextIndex);

        initThumbnails();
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
     * Type 0 shows the video-track menu for an index; any other type shows the item menu. Each
     * hides the other.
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

    /**
     * Hiding the item menu also drops the selected sticker and every edit mode.
     */
    private void hideSubMenus(int type, boolean isAnimate) {
        LOG.i("EditorActivity", "hideSubMenus type:" + type + " anim:" + isAnimate);
        if (type == 0) {
            mFunctionSubMenuLayout.hide(isAnimate);
            mVideoThumbAdapter.setSelected(false);
        } else {
            mFunctionSubDecoMenuLayout.hide(isAnimate);
            mStickerView.removeHandlingSticker();
            mTrackLayouts.removeEditMode();
        }
    }

    /**
     * Ignored while the swap panel is open. Tapping the current track toggles its menu, while
     * another track opens its menu and becomes current. Overlay selections are cleared and the
     * preview returns to the track start.
     */
    @Override
    public void onVideoThumbClick(int trackIndex) {
        LOG.i("EditorActivity", "onVideoThumbClick:" + trackIndex);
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
        // PIP result. Only the first picked file is used, and only if it is a video. Matrices and
        // the before list are captured now. 100 ms later the clip is added at the playhead as a
        // video sticker and a PIP item, and on the next frame code 101 history is recorded and a
        // draft saved.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<BaseFile> sources = data.getParcelableArrayListExtra("EXTRA_DATA");
                if (sources.size() > 0 && sources.get(0) instanceof VideoFile) {
                    mStickerView.setMatrixItems();
                    mTrackLayouts.saveBeforePIPItems();

                    mStickerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VideoFile videoFile = (VideoFile) sources.get(0);
                            int startOffset = getCurrentVideoPosition(mCurrentTrackIndex);
                            int pipTrackIndex = mTrackLayouts.findAddPIPTrackIndex(startOffset);

                            updateCurrentPlayTime(startOffset);
                            VideoSticker videoSticker = new VideoSticker(EditorActivity.this, videoFile, pipTrackIndex,
                                    startOffset);
                            mStickerView.addSticker(videoSticker, 1);
                            mTrackLayouts.setPIPItem(videoSticker.getTrackItem());

                            mStickerView.seekPIP(startOffset);
                            if (!mTrackLayouts.isExpandTimeline()) {
                                toggleExpandTimeline();
                            }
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
            // Track result. Each picked file becomes a track placed after the current one, using
            // the first track's ratio and scale type. Videos read duration, rotation, audio and
            // frame rate from metadata; images keep 4000 ms, no audio and 24 fps. History code 200
            // wraps the insertion.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 선택한 파일들을 현재 트랙 다음에 새로운 트랙으로 추가
                VideoTrackHistory.Builder builder =
                        new VideoTrackHistory.Builder(200, mCurrentTrackIndex)
                                .beforeTrackItemList(mTrackItems);

                ArrayList<BaseFile> sources = data.getParcelableArrayListExtra("EXTRA_DATA");
                LOG.i("EditorActivity",
                        "onActivityResult sources:" + sources.size() + " mCurrentTrackIndex:" + mCurrentTrackIndex);

                ArrayList<TrackItem> appendItems = new ArrayList<>();
                int startOffset = mTrackItems.get(mCurrentTrackIndex).getEndOffset();
                int aspectRatio = mTrackItems.get(0).getAspectRatio();
                int scaleType = mTrackItems.get(0).getScaleType();

                for (BaseFile source : sources) {
                    int maxDuration = 4000;
                    boolean isVideo = source instanceof VideoFile;

                    int videoWidth = source.getWidth();
                    int videoHeight = source.getHeight();

                    int videoRotation = 0;
                    boolean hasAudio = false;
                    float videoFrameRate = 24f; // 기본값으로 24를 설정합니다.

                    if (isVideo) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(source.getPath());
                        maxDuration = Integer.parseInt(
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        String metadataRotation = mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        if (metadataRotation != null) {
                            videoRotation = Integer.parseInt(metadataRotation);
                        }
                        String hasAudioMetadata =
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                        hasAudio = hasAudioMetadata != null;

                        // MediaMetadataRetriever로 프레임레이트를 못 가져오면 Utils.getFrameRate 사용.
                        String frameRateMetadata = mediaMetadataRetriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                        if (TextUtils.isEmpty(frameRateMetadata)) {
                            videoFrameRate = Utils.getFrameRate(source.getPath());
                        } else {
                            videoFrameRate = Float.parseFloat(frameRateMetadata);
                        }
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    int thumbSize = 4000;
                    LOG.d("EditorActivity", "VideoThumb maxDuration:" + maxDuration + " width:" + videoWidth
                            + " height:" + videoHeight + " framerate:" + videoFrameRate);

                    // Same rounding as initValues: 4000 ms slices, rounded up.
                    int thumbCount = maxDuration / thumbSize;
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

                builder.afterTrackItemList(mTrackItems);
                addHistory(builder.build());

                SplunkClient.getInstance().sendAddVideo(getApplicationContext());
                saveDraft(500);
            }
        }
    }

    /**
     * Back leaves the editor only when closeFunctionLayout reports nothing left to close.
     */
    @Override
    public void onBackPressed() {
        boolean allClosed = closeFunctionLayout();
        if (allClosed) {
            showFinishDialog();
        }
    }

    /**
     * Dialogs are dismissed with state loss allowed, and exceptions are printed rather than
     * rethrown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            EncodingOptionsDialog encodingOptionsDialog =
                    (EncodingOptionsDialog) getSupportFragmentManager().findFragmentByTag(
                            FRAGMENT_ENCODING_OPTIONS);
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

    /**
     * Besides freeing the player, this stops scroll handling and clears the shared history.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();
        mRecyclerVideoThumbnailView.removeOnScrollListener(mOnScrollListener);
        Utils.abandonAudioFocus(getApplicationContext());

        if (mEditHistory != null) {
            mEditHistory.clear();
        }
        LOG.e("EditorActivity", "onDestroy");
    }

    /**
     * The icons show whether undo or redo is available.
     */
    private void updateUndoRedoViewState() {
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

    /**
     * Called by the history whenever an entry is added.
     */
    @Override
    public void onAddHistory() {
        updateUndoRedoViewState();
    }

    /**
     * Restores the state before an entry. Video-track codes that change structure or timing
     * rebuild the player and thumbnails from the before list. Volume, filter, rotation, transition
     * and ratio codes swap the list and reapply only what changed. Sound codes replace all audio
     * with copies. Undo of an add removes the items, undo of a delete adds them back, and edit
     * codes restore the whole before list.
     */
    @Override
    public void onUndo(HistoryItem item) {
        LOG.d("EditorActivity", "------ onUndo");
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
                mTrackItems.addAll(history.getBeforeTrackItemList());
                // The player is cleared and reloaded so its sources match the restored list index
                // for index.
                mGExoPlayer.clear();
                mGExoPlayer.setDataSource(mTrackItems);
                changeTrackIndex(trackIndex);
                initThumbnails();
                mOffsetDuration = mTrackItems.get(mCurrentTrackIndex).getStartOffset();
                seekTo(mOffsetDuration);
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                float trackSpeedRatio = trackItem.speedRatio;
                int timelineTime = Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition() - trackItem.getPlayStartTime()) * trackSpeedRatio);
                // convert the play time to a timeline pixel offset
                scrollRecyclerView(-Math.round(timelineTime / PIXEL_MILLISECONDS));
            } else if (function == 5 || function == 6) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
                // These codes change only volume and filter, so the player keeps its sources and
                // mCurrentTrackIndex must still be valid in the restored list.
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                mGExoPlayer.setVolume(trackItem.volume);
                // trackItem.filter selects from filterTypes, so it must be a valid index into that
                // list.
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(trackItem.filter), this), trackItem);
                initThumbnails();
            } else if (function == 8 || function == 9) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getBeforeTrackItemList());
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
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
                        // Each restored sound is a copy, so later edits do not change the list
                        // stored in the entry.
                        SoundItem inner = items.get(i).copy();
                        mTrackLayouts.setSoundItem(inner);
                        mGExoPlayer.setAudioSource(inner);
                        mGExoPlayer.setAudioVolume(inner);
                    }
                }
                seekTo(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (function == 101 || function == 106) {
                // Undoing a PIP add removes, from the layouts and the overlay, the items the
                // history resolves.
                ArrayList<TrackItem> pipItems = PIPTrackHistory.modifyItem((PIPTrackHistory) item, mTrackLayouts);

                for (int i = 0, s = pipItems.size(); i < s; i++) {
                    TrackItem pipItem = pipItems.get(i);
                    mTrackLayouts.removePIPItem(pipItem);
                    mStickerView.removePIPItem(pipItem);
                }
                mStickerView.seekPIP(getCurrentVideoPosition(mCurrentTrackIndex));
            } else if (function == 102 || function == 104) {
                // Undoing a PIP delete adds the items back at the playhead.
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
                // PIP trims restore the expand state recorded in the entry before applying the
                // before list. The overlay is rebuilt on the next frame, after the layouts have
                // changed.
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
                        mStickerView.seekPIP(getCurrentVideoPosition(mCurrentTrackIndex));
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

        // Runs even for a null item. The ratio comes from track 0, so the list must not be empty.
        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
        updateTotalPlayTime();
        updateAddTrack();
        updatePreviewSize();
        updateUndoRedoViewState();
    }

    /**
     * Mirror of onUndo using the after lists: adds are replayed and deletes removed again. For
     * structural video codes no seek is made; only the strip is scrolled to the track time.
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
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                float trackSpeedRatio = trackItem.speedRatio;
                int timelineTime = Math.round(mOffsetDuration + (mGExoPlayer.getCurrentPosition()
                        - trackItem.getPlayStartTime()) * trackSpeedRatio);
                // convert the play time to a timeline pixel offset
                scrollRecyclerView(-Math.round(timelineTime / PIXEL_MILLISECONDS));
            } else if (function == 5 || function == 6) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                mGExoPlayer.setVolume(trackItem.volume);
                mEPlayerView.setGPUFilter(FilterType.createGPUFilter(filterTypes.get(trackItem.filter), this), trackItem);

                initThumbnails();
            } else if (function == 8 || function == 9) {
                mTrackItems.clear();
                mTrackItems.addAll(((VideoTrackHistory) item).getAfterTrackItemList());
                TrackItem trackItem = mTrackItems.get(mCurrentTrackIndex);
                mEPlayerView.setRotate(trackItem.rotate, trackItem.hflip);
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
                        SoundItem inner = items.get(i).copy();
                        mTrackLayouts.setSoundItem(inner);
                        mGExoPlayer.setAudioSource(inner);
                        mGExoPlayer.setAudioVolume(inner);
                    }
                }
                seekTo(getCurrentVideoPosition(mCurrentTrackIndex));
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
                        mStickerView.seekPIP(getCurrentVideoPosition(mCurrentTrackIndex));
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

        changeAspectRatio(mTrackItems.get(0).getAspectRatio(), mTrackItems.get(0).getScaleType());
        updateTotalPlayTime();
        updateAddTrack();
        updatePreviewSize();
        updateUndoRedoViewState();
    }

    /**
     * Adds the chosen image as a pending sticker at the playhead, on the add panel's free row,
     * lasting 4000 ms. Its stacking index is the pending count, and the overlay is given the
     * pending list.
     */
    @Override
    public void onStickerAddImage(StickerImageData stickerImageData) {
        int currentPlayTime = getCurrentVideoPosition(mCurrentTrackIndex);
        int trackIndex = mFunctionAddStickerLayout.findAddStickerTrackIndex(currentPlayTime);
        updateCurrentPlayTime(currentPlayTime);

        LOG.i("EditorActivity", "FUNCTION_ADD_STICKER onStickerAddImage trackIndex:" +
                trackIndex + " size:" + mTrackLayouts.getDecoItems().size());

        if (trackIndex >= 0) {
            StickerItem stickerItem = new StickerItem(trackIndex);
            stickerItem.setPlayOffset(currentPlayTime);
            stickerItem.setPlayDuration(4000);
            stickerItem.setStickerData(stickerImageData);

            mFunctionAddStickerLayout.setStickerItem(stickerItem);

            ImageSticker sticker = new ImageSticker(this, stickerItem, true);
            mStickerView.addSticker(sticker, 2,
                    mDrawableStickerBeforeApply.size(), mStickerView.getHeight());
            mDrawableStickerBeforeApply.add(sticker);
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
