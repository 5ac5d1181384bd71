package com.cyrono.gommix.editors;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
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
import com.cyrono.gommix.editors.sounds.OnExternalSoundFileSelected;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.TrackLayouts;
import com.cyrono.gommix.editors.timeline.VideoThumbAdapter;
import com.cyrono.gommix.editors.timeline.VideoThumbItemDecoration;
import com.cyrono.gommix.editors.unredo.EditHistory;
import com.cyrono.gommix.player.AspectFrameLayout;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.DraftUtils;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Preferences;
import com.cyrono.gommix.utils.Toaster;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.views.MaxHeightScrollView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import java.util.ArrayList;
import java.util.List;

import sticker.ImageSticker;
import sticker.StickerView;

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

    private static final String FRAGMENT_SOUND_LIST = "FRAGMENT_SOUND_LIST";
    private static final String FRAGMENT_ENCODING_OPTIONS = "FRAGMENT_ENCODING_OPTIONS";

    public static final String EXTRA_LOAD_DRAFT_PATH = "load_draft_path";
    public static final String EXTRA_IS_LOAD_DRAFT = "is_load_draft";
    public static final String EXTRA_TRACK_ITEMS = "trackItems";
    public static final String EXTRA_SOUND_ITEMS = "soundItems";
    public static final String EXTRA_TEXT_ITEMS = "textItems";
    public static final String EXTRA_STICKER_ITEMS = "stickerItems";
    public static final String EXTRA_PIP_ITEMS = "pipItems";
    public static final String EXTRA_EXTRACTOR_AUDIO_ONLY = "EXTRA_EXTRACTOR_AUDIO_ONLY";

    public static final float PIXEL_MILLISECONDS = 16.666666F;
    public static final int THUMBNAIL_WIDTH = 240;
    public static int HALF_DISPLAY_WIDTH = Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2;
    public static final int THUMBNAIL_DELAY = 4_000;

    private boolean isFromDraftFragment;

    private String mLoadDraftPath;
    private String mTitleDraft;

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
    private final List<FilterType> filterTypes = FilterType.createFilterList();
    private ProgressDialogFragment mProgressDialog;
    private GestureDetector mGestureDetector;

    private final EditHistory mEditHistory = EditHistory.getInstance();
    private ItemTouchHelper mItemTouchHelper;

    //track
    private ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    private ImageButton mBtnUndo;
    private ImageButton mBtnRedo;
    private ImageButton mBtnExpandTrack;
    private ImageButton mBtnAddTrack;

    private VideoThumbAdapter mVideoThumbAdapter;
    private VideoThumbItemDecoration mVideoThumbItemDecoration;

    private int mThumbTotalCount = 0;
    private int mThumbPIPTotalCount = 0;

    private View mViewTime;

    private int mOffsetDuration = 0;
    private int mCurrentTrackIndex = 0;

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
    private GExoPlayer mGExoPlayer;
    private Handler mAnimationHandler = new Handler(Looper.getMainLooper());

    private Runnable mAnimationRunnable = () -> updateVideoProgress();

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                // When scrolling stops, the seek mode returns to exact and one last seek is made
                // at the resting position before the controls come back.
                case RecyclerView.SCROLL_STATE_IDLE:
                    changeSeekMode(SeekParameters.DEFAULT);
                    scrollComputeSeekTo();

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

                    // A finger drag seeks exactly, while a fling that is settling switches to
                    // keyframe seeking because positions change too quickly for exact seeks.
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

            // In the idle state the final seek comes from onScrollStateChanged, so seeking here
            // only during a drag or fling avoids a duplicate seek.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                // A move of more than 1 px per frame counts as fast and uses keyframe seeking to
                // keep up. Slower moves seek exactly so the preview matches the scroll position.
                if (Math.abs(dx) > 1) {
                    changeSeekMode(SeekParameters.CLOSEST_SYNC);
                } else {
                    changeSeekMode(SeekParameters.DEFAULT);
                }
                scrollComputeSeekTo();
            }
        }
    };

    private SeekParameters mSeekMode = SeekParameters.DEFAULT;

    // Keeps polling until the current track has played past its transition delay, then pauses.
    private Runnable mTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            // Requires mCurrentTrackIndex to be a valid index into mTrackItems when this runs.
            TrackItem item = mTrackItems.get(mCurrentTrackIndex);
            // Allows 100 past the transition delay, so the pause lands just after the transition
            // has finished rather than on its edge.
            int delay = item.getTransitionDelay() + 100;
            // Elapsed time inside the current track, scaled by speedRatio. Example: player at
            // 5,000, track start 4,000, speedRatio 1.5 gives 1,500.
            int currentPosition = Math.round((mGExoPlayer.getCurrentPosition() - item.getPlayStartTime())
                    * item.speedRatio);
            if (currentPosition < delay) {
                // Re-posts itself every 10 ms on the main-looper handler; it stops only once the
                // threshold is reached and pause() runs.
                mAnimationHandler.postDelayed(mTransitionRunnable, 10L);
                LOG.i(TAG, "mTransitionRunnable currentPosition:" + currentPosition + " delay:" + delay);
                return;
            }
            pause();
            LOG.e(TAG, "mTransitionRunnable pause:" + currentPosition + " delay:" + delay);
        }
    };

    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    private void changeSeekMode(SeekParameters seekMode) {
        // Skips repeated calls with the same mode, which arrive on every scroll frame, so the
        // player and sticker view are not reconfigured needlessly.
        if (mSeekMode == seekMode) {
            return;
        }
        mSeekMode = seekMode;
        // The player and the sticker view are always switched together, so stickers follow the
        // same seek precision as the video.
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

        // The static initializer runs only once per process. Recomputing here refreshes the value
        // for each new activity instance, for example after the display width has changed.
        HALF_DISPLAY_WIDTH = Utils.getDisplayWidth(GOMMixApplication.getInstance()) / 2;

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        initViews();

        isFromDraftFragment = getIntent().getBooleanExtra("EXTRA_FROM_DRAFT", false);
        mLoadDraftPath = getIntent().getStringExtra(EXTRA_LOAD_DRAFT_PATH);
        // A fresh path is generated when none was passed, so a draft path is always set from here
        // on.
        if (TextUtils.isEmpty(mLoadDraftPath)) {
            mLoadDraftPath = DraftUtils.generateDraftPath();
        }

        // Either restores a saved draft or builds a new project from the EXTRA_DATA list. Both
        // paths fill mTrackItems before the preview and time updates below, which read it.
        if (getIntent().getBooleanExtra(EXTRA_IS_LOAD_DRAFT, false)) {
            loadDraft();
        } else {
            initValues(getIntent().getParcelableArrayListExtra("EXTRA_DATA"));
        }

        updatePreviewSize();
        updateCurrentPlayTime(0);
        updateTotalPlayTime();
        updateAddTrack();

        Utils.requestAudioFocus(getApplicationContext());
        // EditHistory is a shared instance, so this activity registers itself as its listener on
        // every creation.
        mEditHistory.setHistoryListener(this);
        SplunkClient.getInstance().sendPlayingEditor(this);

        // The flag is cleared before the guide is shown, so the guide appears only on the first
        // editor launch.
        if (Preferences.isEditGuideFirst(getApplicationContext())) {
            Preferences.setEditGuideFirst(getApplicationContext(), false);
            mEditorGuideView.setVisibility(View.VISIBLE);
            // Requires at least one track item to be loaded by this point.
            mEditorGuideView.setDataPath(mTrackItems.get(0).path);
            mEditorGuideView.setTimeLineHeight(mTimeLineView);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Rewrites the launching intent so a recreated activity takes the loadDraft branch with
        // the same draft path instead of rebuilding from EXTRA_DATA.
        getIntent().putExtra("EXTRA_FROM_DRAFT", isFromDraftFragment);
        getIntent().putExtra(EXTRA_IS_LOAD_DRAFT, true);
        getIntent().putExtra(EXTRA_LOAD_DRAFT_PATH, mLoadDraftPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button opens the finish dialog, and the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            showFinishDialog();
        }
        return super.onOptionsItemSelected(item);
    }
}
