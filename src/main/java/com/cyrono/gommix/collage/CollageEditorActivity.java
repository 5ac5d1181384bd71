package com.cyrono.gommix.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.daasuu.FilterType;
import com.daasuu.epf.EPlayerView;
import com.daasuu.epf.PlayerScaleType;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.collage.sticker.StickerImageData;
import com.cyrono.gommix.collage.sticker.StickerImageFragment;
import com.cyrono.gommix.collage.widget.ActionCollageView;
import com.cyrono.gommix.collage.widget.CollageViewGroup;
import com.cyrono.gommix.common.Config;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.EncodingOptionsDialog;
import com.cyrono.gommix.dialog.ProgressDialogFragment;
import com.cyrono.gommix.editors.functions.FunctionAddStickerLayout;
import com.cyrono.gommix.editors.functions.FunctionAddTextLayout2;
import com.cyrono.gommix.editors.functions.FunctionBackgroundLayout;
import com.cyrono.gommix.editors.functions.FunctionFilterLayout;
import com.cyrono.gommix.editors.functions.FunctionLayoutListener;
import com.cyrono.gommix.editors.timeline.StickerItem;
import com.cyrono.gommix.editors.timeline.TextItem;
import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.externalstorage.ExternalStorageActivity;
import com.cyrono.gommix.loader.entity.BaseFile;
import com.cyrono.gommix.player.GExoPlayer;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.FontManager;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sticker.ImageSticker;
import sticker.Sticker;
import sticker.StickerView;
import sticker.TextSticker;

/**
 * Serves as the click listener for its own buttons and tiles, the callback target of every
 * function panel, the listener of each player, the sticker picker's callback, the tile swap
 * listener, and the Handler.Callback that builds players one by one.
 */
public class CollageEditorActivity extends BaseActivity implements
        View.OnClickListener,
        FunctionLayoutListener,
        Player.Listener,
        StickerImageFragment.OnStickerImageClick,
        CollageViewGroup.OnSwapListener,
        Handler.Callback {
    private static final String TAG = "CollageEditorActivity";

    /**
     * Upper bound applied in initMaxDuration, e.g. if the shortest track lasts 45,000 ms the
     * collage plays and encodes only 30,000 ms.
     */
    public static final int MAX_DURATION = 1000 * 30; // 밀리초 단위

    /**
     * Indexed by TrackItem.filter whenever a GPU filter is built, so a track's filter value must
     * stay within this list's range.
     */
    private final List<FilterType> filterTypes = FilterType.createFilterList();

    /**
     * Source kind per slot, kept at the same indexes as mTrackItems; the picker result replaces
     * one entry in place and getContentsType reads the whole list for reporting.
     */
    private final ArrayList<Integer> mCollageContentType = new ArrayList<>();
    /**
     * One track per tile in tile order; index i drives mGExoPlayer[i], mEPlayerView[i] and
     * mCollageView[i], so any reordering here must be mirrored in the players (see onDropped).
     */
    private final ArrayList<TrackItem> mTrackItems = new ArrayList<>();
    /**
     * Image stickers added since the sticker panel opened; onFunctionFinish(301) either confirms
     * or removes each of them and then empties the list.
     */
    private final ArrayList<ImageSticker> mDrawableStickerBeforeApply = new ArrayList<>();

    /**
     * Shortest track duration capped at MAX_DURATION; it limits each player's data source and sets
     * the total time text, the text and sticker durations and the encoding length.
     */
    private int mMaxDuration = 0;
    private int mCollageType;
    /**
     * Number of tiles in the chosen layout; it sizes the tile, player and player-view arrays built
     * in initViews.
     */
    private int mViewCount;

    private FrameLayout mContentView;
    private CollageViewGroup mCollageViewGroup;
    private ActionCollageView[] mCollageView;
    private FrameLayout mCollageMenuFrameView;

    private StickerView mStickerView;

    private EPlayerView[] mEPlayerView;
    private GExoPlayer[] mGExoPlayer;
    /**
     * Carries the logo watermark for encoding: onFunctionBackGroundColor sets its colour and image
     * path, and the encode thread sets its scaled size and position.
     */
    private final GOMMixLogo mGOMMixLogo = new GOMMixLogo();

    private ImageView mImageLogo;

    private FrameLayout mLayoutMediaButtons;
    private View mViewTime;
    private TextView mTxtCurrentTime, mTxtDurationTotal;
    private ImageButton mBtnGotoFirst, mBtnPlayPause;

    private FunctionBackgroundLayout mFunctionBackgroundLayout;
    private FunctionFilterLayout mFunctionFilterLayout;
    private FunctionAddTextLayout2 mFunctionAddTextLayout;
    private FunctionAddStickerLayout mFunctionAddStickerLayout;

    private View mLayoutFunctionButtons;

    private ProgressDialogFragment mProgressDialog;

    /**
     * Main-looper handler used for the playback clock polling and for the delay before the encode
     * thread starts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each run refreshes the clock and, while the position is below mMaxDuration and no player has
     * ended, posts itself again 100 ms later.
     */
    private final Runnable mTimeCheckRunnable = () -> updateCurrentPlayTime(true);

    private ActivityResultLauncher<Intent> mIntentActivityResultLauncher;

    /**
     * Messages with what 0 and a tile index as obj are the ones handleMessage consumes to create
     * players in sequence.
     */
    private WeakHandler<CollageEditorActivity> mWeakHandler = new WeakHandler<>(this);

    /**
     * Filled by onFunctionFilterChange with tile index to filter index, so repeated changes on one
     * tile keep only the last filter; cleared in the filter branch of onFunctionFinish.
     */
    private HashMap<Integer, Integer> mSplunkFilterData = new HashMap<>();

    /**
     * Creates the player and player view for the tile index in message.obj, applies that track's
     * aspect ratio and filter, and attaches the view to the tile. It then schedules the next index
     * after 100 ms, so tiles are built one per message instead of all at once; e.g. with
     * mViewCount 4 the chain runs for 0, 1, 2 and 3, and index 3 stops because 4 - 1 > 3 is false.
     */
    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 0:
                int index = (int) message.obj;
                LOG.i(TAG, "initPlayer:" + index);

                mGExoPlayer[index] = new GExoPlayer(getApplicationContext());
                mGExoPlayer[index].setDataSource(mTrackItems.get(index).path, false, mMaxDuration);
                mGExoPlayer[index].addListener(this);

                mEPlayerView[index] = new EPlayerView(this);
                mEPlayerView[index].setExoPlayer(mGExoPlayer[index].getExoPlayer());
                mEPlayerView[index].setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                mEPlayerView[index].setPlayerScaleType(PlayerScaleType.RESIZE_FULL);

                int orientation = 0;
                mEPlayerView[index].initAspectRatio(orientation, mTrackItems.get(index).width, mTrackItems.get(index).height, 1);

                // The filter comes from the track's stored index, so a rebuilt player shows the
                // filter the track already had.
                mEPlayerView[index].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(mTrackItems.get(index).filter), this), mTrackItems.get(index));
                mCollageView[index].setEPlayerView(mEPlayerView[index]);
                // Inserting at child index 0 places the video beneath any other views the tile
                // already holds.
                mCollageView[index].addView(mEPlayerView[index], 0);

                // 다음 플레이어는 순차적으로 생성
                if (mViewCount - 1 > index) {
                    mWeakHandler.sendMessageDelayed(Message.obtain(mWeakHandler, 0, index + 1), 100);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setStatusBarColor(getWindow(), getColor(R.color.BlackRussian_100_1A1C20));

        setContentView(R.layout.activity_collage_editor);

        initToolbar(R.id.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // initValues must run before initViews, because initViews sizes its arrays from mViewCount
        // and hands mTrackItems to the collage group.
        initValues(getIntent());
        initViews();

        // The result code, not RESULT_OK, tells which picker answered. With a valid COLLAGE_INDEX
        // the first returned file replaces the track and content type of that slot and the tile's
        // motion matrix is reset. Players are not rebuilt here; release() ran before the picker
        // was launched, and initPlayers runs again in onResume when the screen returns.
        mIntentActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultCode = result.getResultCode();
                    if (resultCode == ExternalStorageActivity.REQUEST_COLLAGE_CODE || resultCode == CollageActivity.REQUEST_COLLAGE_CAMERA_CODE) {
                        if (result.getData() != null) {
                            ArrayList<BaseFile> baseFiles = result.getData().getParcelableArrayListExtra("EXTRA_DATA");
                            int collageIndex = result.getData().getIntExtra("COLLAGE_INDEX", -1);
                            if (collageIndex >= 0) {
                                TrackItem trackItem = Utils.generatorTrackItem(baseFiles.get(0), 0);
                                // Removing and re-adding at the same index keeps both lists
                                // aligned with the tiles.
                                mCollageContentType.remove(collageIndex);
                                // A camera result code records CONTENT_TYPE_CAMERA; any other
                                // accepted code records CONTENT_TYPE_GALLERY.
                                mCollageContentType.add(collageIndex, (resultCode != CollageActivity.REQUEST_COLLAGE_CAMERA_CODE ? CollageActivity.CONTENT_TYPE_GALLERY : CollageActivity.CONTENT_TYPE_CAMERA));

                                mTrackItems.remove(collageIndex);
                                mTrackItems.add(collageIndex, trackItem);

                                mCollageView[collageIndex].resetMatrix();
                            }

                            checkIsAllImage();
                        }
                    }

                    // Runs for every result, including cancelled ones, so mMaxDuration always
                    // reflects the current tracks.
                    initMaxDuration();
                });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar Up arrow asks for exit confirmation instead of leaving directly; the item is
        // still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            showFinishDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    // 모든 콘텐츠가 이미지인지 확인하고 재생 관련 UI와 스티커 미리보기를 갱신함.
    private boolean checkIsAllImage() {
        boolean isAllImage = isAllImageContents();
        if (isAllImage) {
            mViewTime.setVisibility(View.INVISIBLE);
            mBtnGotoFirst.setVisibility(View.INVISIBLE);
            mBtnPlayPause.setVisibility(View.INVISIBLE);
        } else {
            mViewTime.setVisibility(View.VISIBLE);
            mBtnGotoFirst.setVisibility(View.VISIBLE);
            mBtnPlayPause.setVisibility(View.VISIBLE);
        }
        // Image stickers render their preview differently depending on whether any tile holds
        // video.
        updateStickers(isAllImage);
        return isAllImage;
    }

    /**
     * Reads the file list and layout type from the intent, turning each file into a TrackItem in
     * the order given. A missing layout type (-1) finishes the activity, and the content type list
     * is optional.
     */
    private void initValues(Intent intent) {
        ArrayList<BaseFile> baseFiles = intent.getParcelableArrayListExtra("EXTRA_DATA");
        mCollageType = intent.getIntExtra("EXTRA_COLLAGE_TYPE", -1);

        if (mCollageType == -1) {
            finish();
            return;
        }

        mViewCount = CollageViewManager.getCollageViewCount(mCollageType);

        for (BaseFile baseFile : baseFiles) {
            TrackItem trackItem = Utils.generatorTrackItem(baseFile, 0);
            mTrackItems.add(trackItem);
        }

        ArrayList<Integer> contentsTypes = intent.getIntegerArrayListExtra("EXTRA_COLLAGE_CONTENT_TYPE");
        if (contentsTypes != null) {
            mCollageContentType.addAll(contentsTypes);
        }

        initMaxDuration();
    }

    /**
     * Takes the minimum track duration, treating a running value of 0 as unset so the next track
     * replaces it, then caps it. E.g. 12,000, 8,000 and 25,000 ms give 8,000; 40,000 and 35,000
     * give 35,000, which the cap turns into 30,000. An empty track list leaves 0.
     */
    private void initMaxDuration() {
        mMaxDuration = 0;
        for (TrackItem trackItem : mTrackItems) {
            int duration = trackItem.getMaxDuration();
            LOG.i(TAG, "MediaEncoder duration origin:" + duration);

            if (mMaxDuration == 0) {
                mMaxDuration = duration;
            } else if (mMaxDuration > duration) {
                mMaxDuration = duration;
            }
        }
        LOG.i(TAG, "MaxDuration origin:" + mMaxDuration);

        if (mMaxDuration >= MAX_DURATION) {
            mMaxDuration = MAX_DURATION;
        }
        LOG.i(TAG, "MaxDuration limit:" + mMaxDuration);
    }

    private void initViews() {
        findViewById(R.id.btn_done).setOnClickListener(this);

        mContentView = findViewById(R.id.content);
        mStickerView = findViewById(R.id.layout_sticker);
        mCollageMenuFrameView = findViewById(R.id.layout_menus);

        // Stickers start unlocked and constrained; preview modes lock them and stopPreviewMode
        // unlocks them again.
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        // The sticker layer covers the 2:3 collage (720x1080 output), not the 16:9 default.
        mStickerView.initAspectRatio(Config.ASPECT_RATIO_ORIGINAL, 720, 1080);
        // Only the delete, add and edit callbacks react; the other sticker events are ignored on
        // this screen.
        mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                LOG.e(TAG, "onStickerDeleted:" + sticker);
                // Deleting a text sticker while the text panel is open cancels that panel with its
                // current type, 10 or 11, so the panel is not left editing a removed sticker.
                if (sticker instanceof TextSticker) {
                    if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                        onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionConfirm.cancel());
                    }
                }
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                LOG.i(TAG, "onStickerAdd:" + sticker.getMatrix());

                mStickerView.invalidate();
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerEditClicked(@NonNull Sticker sticker) {
                // The edit handle opens text edit mode (type 11) only when the text panel is not
                // already showing.
                if (mFunctionAddTextLayout.getVisibility() != View.VISIBLE) {
                    showFunctionLayout(11);
                }
            }
        });

        mLayoutMediaButtons = findViewById(R.id.lin_media_buttons);
        mBtnGotoFirst = findViewById(R.id.btn_goto_first);
        mBtnPlayPause = findViewById(R.id.btn_play_pause);
        mViewTime = findViewById(R.id.view_time);
        mTxtCurrentTime = findViewById(R.id.txt_current);
        mTxtDurationTotal = findViewById(R.id.txt_duration);

        mBtnGotoFirst.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);

        mFunctionBackgroundLayout = findViewById(R.id.layout_function_background);
        mFunctionFilterLayout = findViewById(R.id.layout_function_filter);
        mFunctionAddTextLayout = findViewById(R.id.layout_function_addtext);
        mFunctionAddStickerLayout = findViewById(R.id.layout_function_add_sticker);

        mFunctionBackgroundLayout.setFunctionLayoutListener(this);
        mFunctionFilterLayout.setFunctionLayoutListener(this);
        mFunctionAddTextLayout.setFunctionLayoutListener(this);
        mFunctionAddStickerLayout.setFunctionLayoutListener(this);

        mLayoutFunctionButtons = findViewById(R.id.layout_function_buttons);
        findViewById(R.id.btn_background).setOnClickListener(this);
        findViewById(R.id.btn_filters).setOnClickListener(this);
        findViewById(R.id.btn_add_text).setOnClickListener(this);
        findViewById(R.id.btn_add_sticker).setOnClickListener(this);

        // The layout for the collage type is inflated without a parent and added to mContentView
        // below with match-parent params.
        mCollageViewGroup = (CollageViewGroup) getLayoutInflater().inflate(CollageViewManager.getCollageViewRes(mCollageType), null);
        mImageLogo = mCollageViewGroup.findViewById(R.id.img_logo);

        mCollageView = new ActionCollageView[mViewCount];
        mGExoPlayer = new GExoPlayer[mViewCount];
        mEPlayerView = new EPlayerView[mViewCount];

        for (int i = 0; i < mViewCount; i++) {
            // Tiles are found by resource name view_step1 to view_stepN, so each layout must
            // define these ids numbered from 1.
            int id = getResources().getIdentifier("view_step" + (i + 1), "id", getPackageName());
            mCollageView[i] = mCollageViewGroup.findViewById(id);
            // Clipping to the outline keeps each video inside its tile's shape.
            mCollageView[i].setClipToOutline(true);
            mCollageView[i].setViewIndex(i);
        }
        // The group receives the same track list and tile array this activity mutates, so both see
        // swaps and replacements.
        mCollageViewGroup.setTrackItems(mTrackItems);
        mCollageViewGroup.setActionCollageView(mCollageView);
        mCollageViewGroup.setMenuLayoutFrameView(mCollageMenuFrameView);
        mCollageViewGroup.setOnClickListener(this);
        mCollageViewGroup.setOnSwapListener(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mContentView.addView(mCollageViewGroup, 0, layoutParams);

        // The initial colour goes through the same path as the background panel, so the logo image
        // and watermark file exist before any encoding; startEncoding compares the logo colour
        // against this same value to report whether it changed.
        int bgColor = Color.parseColor("#FEE498");
        onFunctionBackGroundColor(bgColor);

        // Sets the starting visibility of the playback controls from the loaded media.
        checkIsAllImage();
    }

    /**
     * Tears down any existing players first, writes the total time and starts the player creation
     * chain at tile 0.
     */
    private void initPlayers() {
        release();

        // The tenths digit is mMaxDuration % 1000 / 100, e.g. 8,450 ms gives 450 and then 4,
        // appended after the seconds text from formatDate.
        mTxtDurationTotal.setText(Utils.formatDate("ss.", mMaxDuration) + mMaxDuration % 1000 / 100);
        mWeakHandler.sendMessage(Message.obtain(mWeakHandler, 0, 0));
    }

    /**
     * The position comes from player 0 only. At or past mMaxDuration, or when any player has
     * ended, it shows the total time and rewinds everything; otherwise it shows the current time,
     * passes it to the sticker view and reposts the poll when post is true. gotoFirst passes false
     * so the rewind does not schedule another poll.
     */
    private void updateCurrentPlayTime(boolean post) {
        int current = getCurrentDuration();
        LOG.i(TAG, "updateCurrentPlayTime:" + Utils.formatDuration(current, true, true) + "(" + current + ")" + " MaxDuration:" + mMaxDuration + " ended:" + isEnded());
        if (current >= mMaxDuration || isEnded()) {
            mTxtCurrentTime.setText(Utils.formatDate("ss.", mMaxDuration) + mMaxDuration % 1000 / 100);

            gotoFirst();
        } else {
            mTxtCurrentTime.setText(Utils.formatDate("ss.", current) + current % 1000 / 100);
            mStickerView.setCurrentPlayTime(current);

            if (post) {
                mHandler.postDelayed(mTimeCheckRunnable, 100);
            }
        }
    }

    /**
     * Starts every existing player, begins clock polling and shows the pause icon.
     */
    private void play() {
        for (int i = 0; i < mViewCount; i++) {
            if (mGExoPlayer[i] != null) {
                mGExoPlayer[i].start();
            }
        }
        mHandler.post(mTimeCheckRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_pause_editor);
    }

    /**
     * Pauses every existing player, stops clock polling and shows the play icon.
     */
    private void pause() {
        for (int i = 0; i < mViewCount; i++) {
            if (mGExoPlayer[i] != null) {
                mGExoPlayer[i].pause();
            }
        }
        mHandler.removeCallbacks(mTimeCheckRunnable);
        mBtnPlayPause.setImageResource(R.drawable.btn_play_editor);
    }

    /**
     * True as soon as any one player reports playing; false when every player is null or idle.
     */
    private boolean isPlaying() {
        boolean isPlaying = false;
        for (int i = 0; i < mViewCount; i++) {
            if (mGExoPlayer[i] != null) {
                isPlaying = mGExoPlayer[i].isPlaying();
                if (isPlaying) {
                    return isPlaying;
                }
            }
        }
        return isPlaying;
    }

    /**
     * Pauses and seeks every player to 0, shows the play icon and refreshes the clock without
     * reposting. The pending poll is removed afterwards and the sticker time is reset to 0 so
     * timed stickers match the rewind.
     */
    private void gotoFirst() {
        for (int i = 0; i < mViewCount; i++) {
            if (mGExoPlayer[i] != null) {
                mGExoPlayer[i].pause();
                mGExoPlayer[i].seekTo(0);
            }
        }
        mBtnPlayPause.setImageResource(R.drawable.btn_play_editor);
        updateCurrentPlayTime(false);
        mHandler.removeCallbacks(mTimeCheckRunnable);

        mStickerView.setCurrentPlayTime(0);
    }

    /**
     * Player 0 serves as the clock for all tiles, which play() starts together; returns 0 while
     * that player does not exist.
     */
    private int getCurrentDuration() {
        int duration = 0;
        if (mGExoPlayer[0] != null) {
            duration = (int) mGExoPlayer[0].getCurrentPosition();
        }
        return duration;
    }

    /**
     * True if any existing player has ended; false when the array is missing or all entries are
     * null.
     */
    private boolean isEnded() {
        boolean isEnded = false;
        if (mGExoPlayer == null) {
            return false;
        }
        for (GExoPlayer exoPlayer : mGExoPlayer) {
            if (exoPlayer != null) {
                isEnded = exoPlayer.isEnded();
                if (isEnded) {
                    return isEnded;
                }
            }
        }
        return isEnded;
    }

    /**
     * Clears each tile's children, selection and highlight, releases and nulls every player so
     * later loops skip it, and stops polling. It ends by cancelling any open function panel, so
     * onResume (through initPlayers), onStop and picker launches all discard unfinished panel
     * edits.
     */
    private void release() {
        mCollageViewGroup.removeCollageInButtonsView();
        for (int i = 0; i < mViewCount; i++) {
            mCollageView[i].removeAllViews();
            mCollageView[i].setSelected(false);
            mCollageView[i].setForeground(null);
            if (mGExoPlayer[i] != null) {
                LOG.e(TAG, "release");
                mGExoPlayer[i].release();
                mGExoPlayer[i].removeListener(this);
                mGExoPlayer[i] = null;
            }
        }

        mHandler.removeCallbacks(mTimeCheckRunnable);

        mBtnPlayPause.setImageResource(R.drawable.btn_play_editor);

        // 열려있는 편집 기능 레이아웃은 취소 처리
        closeFunctionLayout();
    }

    /**
     * Confirming clears the collage cache files and then finishes; cancelling only dismisses the
     * dialog.
     */
    private void showFinishDialog() {
        final CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setTitle(R.string.edit_exit_ask);
        fragment.addNegativeButton(R.string.cancel, v -> fragment.dismissAllowingStateLoss());
        fragment.addPositiveButton(R.string.confirm, v -> {
            removeCacheFiles();

            finish();

            fragment.dismissAllowingStateLoss();
        });
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Deletes only plain files directly inside the cache directory, so subdirectories such as
     * watermark and their files are kept. A missing directory is created first; a null listing
     * deletes nothing, and delete results are ignored.
     */
    public void removeCacheFiles() {
        // 4컷 캐시 디렉토리 안의 파일을 지움.
        File dir = new File(Config.SAVE_4CUT_DIR);
        if (!dir.exists()) {
            LOG.d(TAG, "checkDirs cut_dir:" + dir.mkdirs());
        }

        File files[] = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    // type: 300 배경, 6 필터, 10 텍스트 추가, 11 텍스트 편집, 301 스티커 추가
    private void showFunctionLayout(int type) {
        // Every panel first enters preview mode, which rewinds playback, hides the toolbar and
        // disables tile input.
        startPreviewMode(type);

        if (type == 300) {
            mFunctionBackgroundLayout.setVisibility(View.VISIBLE);
            // The current colour is stored so cancelling can restore it; the cast works because
            // the group background is always set through setBackgroundColor, which produces a
            // ColorDrawable.
            mFunctionBackgroundLayout.setBeforeColor(((ColorDrawable) mCollageViewGroup.getBackground()).getColor());
            lockSticker(true, true);
        } else if (type == 6) {
            mFunctionFilterLayout.setVisibility(View.VISIBLE);
            // The panel opens showing tile 0's media and filter and snapshots every track's filter
            // for a later cancel.
            mFunctionFilterLayout.setFilter(mTrackItems.get(0).path, mTrackItems.get(0).filter);
            mFunctionFilterLayout.setBeforeTrackItems(mTrackItems);

            // Selects the first tile through the click path, which only takes effect when no tile
            // is already selected.
            playerClickAndFunctionView(R.id.view_step1);

            lockSticker(true, true);
        } else if (type == 10) {
            mFunctionAddTextLayout.setVisibility(View.VISIBLE);

            // TextItem 생성
            TextItem item = new TextItem(0);
            item.setPlayOffset(0);
            // The new text lasts the whole collage: offset 0 and duration mMaxDuration.
            item.setPlayDuration(mMaxDuration);

            // 텍스트 편집 레이아웃에 텍스트 아이템 설정
            mFunctionAddTextLayout.addTextItem(item);

            // 스티커 편집 모드 활성화
            editSticker(true);
        } else if (type == 11) {
            mFunctionAddTextLayout.setVisibility(View.VISIBLE);

            Sticker sticker = mStickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                TextItem item = ((TextSticker) sticker).getTextItem();
                // Copies the sticker's current matrix into the item so a cancel can put the
                // sticker back where it was.
                sticker.getMatrix().getValues(item.getMatrixValue());
                mFunctionAddTextLayout.setEditTextItem(item);
            }

            // The sticker view height is kept in its tag; on a type 11 cancel the restore waits
            // until the view is back at this height.
            mStickerView.setTag(mStickerView.getHeight());

            editSticker(true);
        } else if (type == 301) {
            // The sticker panel neither locks stickers nor enables edit mode, unlike the other
            // panels.
            mFunctionAddStickerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The function button row is hidden whenever a panel is open, so its visibility doubles as "no
     * panel open".
     */
    private boolean isShowFunctionLayouts() {
        return (mLayoutFunctionButtons.getVisibility() == View.VISIBLE);
    }

    /**
     * Cancels whichever panel is visible, then pops one back-stack fragment if any. Returns true
     * only when no panel was open and nothing was popped, which onBackPressed treats as "nothing
     * left to close, ask to exit"; e.g. Back with the filter panel open cancels the filter and
     * returns false.
     */
    private boolean closeFunctionLayout() {
        boolean changeParent = isShowFunctionLayouts();
        if (!changeParent) {
            if (mFunctionBackgroundLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(300, FunctionConfirm.cancel());
            } else if (mFunctionFilterLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(6, FunctionConfirm.cancel());
            } else if (mFunctionAddTextLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(mFunctionAddTextLayout.getType(), FunctionConfirm.cancel());
            } else if (mFunctionAddStickerLayout.getVisibility() == View.VISIBLE) {
                onFunctionFinish(301, FunctionConfirm.cancel());
            }
        }

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            changeParent = false;
        }
        return changeParent;
    }

    private void startPreviewMode(int type) {
        mCollageViewGroup.setFunctionType(type);
        mCollageViewGroup.setUserInputEnable(false);

        // Text and sticker panels make both button rows INVISIBLE, keeping their space; background
        // and filter panels remove the function buttons with GONE and keep the media buttons
        // visible.
        if ((type == 10) || (type == 11) || (type == 301)) {
            mLayoutFunctionButtons.setVisibility(View.INVISIBLE);
            mLayoutMediaButtons.setVisibility(View.INVISIBLE);
        } else {
            mLayoutFunctionButtons.setVisibility(View.GONE);
            mLayoutMediaButtons.setVisibility(View.VISIBLE);
        }

        getSupportActionBar().hide();
        gotoFirst();
    }

    /**
     * Restores tile input and both button rows, then lets checkIsAllImage hide the playback
     * controls again for image-only collages, unlocks stickers, shows the toolbar and rewinds.
     */
    private void stopPreviewMode() {
        mCollageViewGroup.setFunctionType(0);
        mCollageViewGroup.setUserInputEnable(true);

        mLayoutFunctionButtons.setVisibility(View.VISIBLE);
        mLayoutMediaButtons.setVisibility(View.VISIBLE);

        checkIsAllImage();
        lockSticker(false, true);

        getSupportActionBar().show();

        gotoFirst();
    }

    /**
     * Unlocking also turns sticker edit mode off; removeHandlingSticker is called only when asked.
     */
    private void lockSticker(boolean lock, boolean removeHandlingSticker) {
        mStickerView.setLocked(lock);
        if (removeHandlingSticker) {
            mStickerView.removeHandlingSticker();
        }
        if (!lock) {
            editSticker(false);
        }
    }

    private void editSticker(boolean show) {
        mStickerView.setEditing(show);
    }

    /**
     * Players are rebuilt every time the screen comes back, since onStop released them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initPlayers();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releasing here also cancels any open panel; the progress dialog is dismissed and
        // forgotten so the next done press creates a new one, and dismissal errors are only
        // printed.
        release();
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismissAllowingStateLoss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog once, then after 500 ms on the main handler starts a worker thread
     * that measures the layout and prepares the encoding inputs.
     */
    private void showEncodingOptionsFragment() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialogFragment.create();
            mProgressDialog.show(getSupportFragmentManager(), null);
        }
        mHandler.postDelayed(() -> new Thread(() -> {

            Rect rect = new Rect();

            float contentWidth = mContentView.getWidth();
            float contentHeight = mContentView.getHeight();

            // The content view's on-screen rectangle; every tile and the logo are offset by its
            // left and top, so positions are relative to the content view.
            mContentView.getGlobalVisibleRect(rect);

            LOG.i(TAG, "Encoding contentWidth:" + contentWidth + " contentHeight:" + contentHeight
                    + " contentRatio:" + (contentWidth / contentHeight) + " rect:" + rect);

            final float targetWidth = 720f;
            final float targetHeight = 1080f;
            // One scale for both axes, from width alone: content 1,080 px wide gives 0.6667, so a
            // 540x810 tile becomes 360x540. Heights land on 1,080 only when the content view is
            // 2:3.
            final float scale = targetWidth / contentWidth;

            ArrayList<StickerItem> stickerItems = new ArrayList<>();
            ArrayList<SoundItem> soundItems = new ArrayList<>();

            int outputWidth = (int) targetWidth;
            int outputHeight = (int) targetHeight;

            // Bit rate for the fixed 720x1080 output from the encoding options helper.
            int targetBitRate = EncodingOptionsDialog.calcBitRate(outputWidth, outputHeight, 0);

            boolean usingFilter = false;
            // mEPlayerView is indexed by track position, so every track must have its player view
            // built before done is pressed. Each track gets its tile's scaled size and position
            // plus the tile's own pan offset and zoom for the encoder.
            for (int i = 0; i < mTrackItems.size(); i++) {
                TrackItem trackItem = mTrackItems.get(i);
                CollageViewSize cvs = CollageViewSize.getCollageViewSize(mEPlayerView[i], rect, scale);

                LOG.i(TAG, "Encoding output[" + i + "] = " + cvs);

                trackItem.setPipEncodingWidth(cvs.width);
                trackItem.setPipEncodingHeight(cvs.height);
                trackItem.setPipEncodingX(cvs.x);
                trackItem.setPipEncodingY(cvs.y);
                trackItem.setPipEncodingOffsetX(mCollageView[i].getEncodingTranslateX());
                trackItem.setPipEncodingOffsetY(mCollageView[i].getEncodingTranslateY());
                trackItem.setPipEncodingScaled(mCollageView[i].getEncodingScaleFactor());

                // Any non-zero filter index counts as filter use, reported later as 1 or 0.
                if (trackItem.filter != 0) {
                    usingFilter = true;
                }
            }

            // The logo is measured with the same rect and scale so the watermark lands where it
            // appears on screen.
            CollageViewSize cvs = CollageViewSize.getCollageViewSize(mImageLogo, rect, scale);
            mGOMMixLogo.setWidth(cvs.width);
            mGOMMixLogo.setHeight(cvs.height);
            mGOMMixLogo.setX(cvs.x);
            mGOMMixLogo.setY(cvs.y);
            LOG.i(TAG, "Encoding LOGO = " + cvs);

            // Read without checkIsAllImage: this runs on the encode thread, which must not touch
            // views.
            if (isAllImageContents()) {
                // 이미지만 있는 콜라주 --> 스티커와 텍스트를 하나의 이미지로 저장해서 인코딩함
                String stickerImagePath = mStickerView.saveAllStickerImageAndText();

                // An empty path means there was nothing to flatten, so no sticker layer is passed
                // to the encoder.
                if (!TextUtils.isEmpty(stickerImagePath)) {
                    StickerItem stickerItem = new StickerItem(0, mMaxDuration);
                    stickerItem.setPath(stickerImagePath);
                    stickerItems.add(stickerItem);
                }

                startEncoding(mTrackItems, soundItems, stickerItems, mGOMMixLogo, outputWidth, outputHeight, targetBitRate, (usingFilter ? 1 : 0));
            } else {
                // With a GIF sticker the stickers cannot be flattened into one image: encoding
                // geometry is computed for 720x1080, each sticker is saved to its own file, and
                // encoding starts only inside the save callback.
                if (mStickerView.existsGifSticker()) {
                    // GIF 스티커가 있는 콜라주 --> 스티커들을 별도의 파일로 저장 완료 후 인코딩함
                    mStickerView.calcEncodingData((int) targetWidth, (int) targetHeight);

                    // usingFilter is reassigned in the loop above, so it is not effectively final;
                    // this final copy lets the anonymous listener capture it.
                    final int usedFilter = usingFilter ? 1 : 0;
                    mStickerView.saveAllStickerToFiles(new StickerView.OnStickerFileSaveListener() {
                        @Override
                        public void onStickerFileSaveEnd() {

                            int stickerCount = mStickerView.getStickerCount();
                            for (int i = 0; i < stickerCount; i++) {
                                Sticker sticker = mStickerView.getSticker(i);
                                if (sticker instanceof TextSticker) {
                                    TextSticker textSticker = (TextSticker) sticker;
                                    TextItem textItem = textSticker.getTextItem();
                                    final String path = textItem.getPath();
                                    // Text stickers without a saved file are skipped rather than
                                    // passed with an empty path.
                                    if (TextUtils.isEmpty(path)) continue;

                                    StickerItem stickerItem = new StickerItem(0, mMaxDuration);
                                    stickerItem.setPath(path);
                                    stickerItems.add(stickerItem);

                                } else if (sticker instanceof ImageSticker) {
                                    ImageSticker imageSticker = (ImageSticker) sticker;
                                    StickerItem stickerItem = imageSticker.getStickerItem();
                                    // Image stickers reuse their own StickerItem, with the play
                                    // duration set to the collage length.
                                    stickerItem.setPlayDuration(mMaxDuration);
                                    stickerItems.add(stickerItem);
                                }
                            }

                            startEncoding(mTrackItems, soundItems, stickerItems, mGOMMixLogo, outputWidth, outputHeight, targetBitRate, usedFilter);
                        }
                    });
                } else {
                    // 일반적인 비디오+이미지 콜라주
                    String stickerImagePath = mStickerView.saveAllStickerImageAndText();
                    if (!TextUtils.isEmpty(stickerImagePath)) {
                        StickerItem stickerItem = new StickerItem(0, mMaxDuration);
                        stickerItem.setPath(stickerImagePath);
                        stickerItems.add(stickerItem);
                    }

                    startEncoding(mTrackItems, soundItems, stickerItems, mGOMMixLogo, outputWidth, outputHeight, targetBitRate, (usingFilter ? 1 : 0));
                }
            }
        }).start(), 500);
    }

    /**
     * Starts the encoding service, opens the encoding display screen and sends the usage report.
     * It is called from the worker thread or from the sticker save callback, not from a click
     * handler.
     */
    private void startEncoding(ArrayList<TrackItem> trackItems, ArrayList<SoundItem> soundItems, ArrayList<StickerItem> stickerItems,
                               GOMMixLogo logo,
                               int targetWidth, int targetHeight, int targetBitRate,
                               int usingFilter) {

        EncodingService.startFourEncoding(getApplicationContext(), trackItems, soundItems, stickerItems, logo, targetWidth, targetHeight, targetBitRate);
        // 인코딩 화면으로 이동
        startActivity(new Intent(this, CollageEncodingDisplayActivity.class));

        SplunkClient splunkClient = SplunkClient.getInstance();
        int type = mCollageType;
        int contents_type = getContentsType();
        int sticker_text_count = mStickerView.getTextStickerCount();
        int sticker_image_count = mStickerView.getImageStickerCount();
        // The logo colour is compared as hex text without "#" against the default applied in
        // initViews; any other colour reports 1.
        int isColorChanged = !mGOMMixLogo.getColorHex().equals("FEE498") ? 1 : 0;

        splunkClient.sendCut4EncodingInfo(CollageEditorActivity.this, type, contents_type, sticker_text_count, sticker_image_count, isColorChanged, usingFilter, mMaxDuration);
    }

    /**
     * False if any track is a video; an empty track list counts as all images. It reads only
     * mTrackItems and touches no views, which is why the encode thread calls it directly.
     */
    private boolean isAllImageContents() {
        boolean isAllImages = true;
        for (TrackItem trackItem : mTrackItems) {
            if (trackItem.isVideo) {
                isAllImages = false;
            }
        }
        return isAllImages;
    }

    /**
     * Only ImageStickers change their preview; text stickers are left as they are.
     */
    private void updateStickers(boolean isOnlyImage) {
        int stickerCount = mStickerView.getStickerCount();
        for (int i = 0; i < stickerCount; i++) {
            Sticker sticker = mStickerView.getSticker(i);

            if (sticker instanceof ImageSticker) {
                ImageSticker imageSticker = (ImageSticker) sticker;
                imageSticker.setPreviewContent(getApplicationContext(), isOnlyImage);
            }
        }
    }

    /**
     * A camera entry sets isImage and a gallery entry sets isVideo. Both present gives
     * CONTENT_TYPE_CAMERA_GALLERY, camera only gives CONTENT_TYPE_CAMERA, and everything else,
     * including an empty list, gives CONTENT_TYPE_GALLERY.
     */
    private int getContentsType() {
        boolean isImage = mCollageContentType.contains(CollageActivity.CONTENT_TYPE_CAMERA);
        boolean isVideo = mCollageContentType.contains(CollageActivity.CONTENT_TYPE_GALLERY);

        int contents_type;
        if (isImage && isVideo) {
            contents_type = CollageActivity.CONTENT_TYPE_CAMERA_GALLERY;
        } else if (isImage) {
            contents_type = CollageActivity.CONTENT_TYPE_CAMERA;
        } else {
            contents_type = CollageActivity.CONTENT_TYPE_GALLERY;
        }

        return contents_type;
    }

    /**
     * Index of the first selected tile, or -1 when none is selected.
     */
    private int getSelectedPlayer() {
        for (int i = 0; i < mViewCount; i++) {
            if (mCollageView[i].isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Acts only while the filter panel is visible. An existing selection is kept, so clicks on
     * other tiles do not move it; with no selection the tile whose id matches becomes selected and
     * gets the highlight stroke while the others lose theirs. The panel is then pointed at the
     * selected tile's media and filter.
     */
    private void playerClickAndFunctionView(int id) {
        if (mFunctionFilterLayout.getVisibility() == View.VISIBLE) {
            int selectedPosition = getSelectedPlayer();

            if (selectedPosition == -1) {
                for (int i = 0; i < mViewCount; i++) {
                    mCollageView[i].setSelected(mCollageView[i].getId() == id);
                    if (mCollageView[i].isSelected()) {
                        mCollageView[i].setForeground(AppCompatResources.getDrawable(getApplicationContext(),R.drawable.bg_square_radicalred_stroke_03));
                        selectedPosition = i;
                    } else {
                        mCollageView[i].setForeground(null);
                    }
                }
            }
            mFunctionFilterLayout.setFilter(mTrackItems.get(selectedPosition).path, mTrackItems.get(selectedPosition).filter);
        }
    }

    /**
     * Rebuilds one tile's player synchronously with the same steps handleMessage uses, after
     * releasing the old player.
     */
    private void refreshPlayer(int index) {
        mCollageView[index].removeAllViews();
        mCollageView[index].setSelected(false);

        if (mGExoPlayer[index] != null) {
            mGExoPlayer[index].release();
            mGExoPlayer[index].removeListener(this);
            mGExoPlayer[index] = null;
        }
        mGExoPlayer[index] = new GExoPlayer(getApplicationContext());
        mGExoPlayer[index].setDataSource(mTrackItems.get(index).path, false, mMaxDuration);
        mGExoPlayer[index].addListener(this);

        mEPlayerView[index] = new EPlayerView(this);
        mEPlayerView[index].setExoPlayer(mGExoPlayer[index].getExoPlayer());
        mEPlayerView[index].setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mEPlayerView[index].setPlayerScaleType(PlayerScaleType.RESIZE_FULL);

        int orientation = 0;
        mEPlayerView[index].initAspectRatio(orientation, mTrackItems.get(index).width, mTrackItems.get(index).height, 1);
        mEPlayerView[index].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(mTrackItems.get(index).filter), this), mTrackItems.get(index));
        mCollageView[index].setEPlayerView(mEPlayerView[index]);
        mCollageView[index].addView(mEPlayerView[index], 0);
    }

    //<editor-fold desc="View.OnClickListener">
    @Override
    public void onClick(View v) {
        // Taps arriving within 200 ms of the last handled tap are ignored.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        final int id = v.getId();
        // Tile taps matter only for choosing which tile the filter panel edits.
        if ((id == R.id.view_step1) || (id == R.id.view_step2) || (id == R.id.view_step3) || (id == R.id.view_step4)) {
            playerClickAndFunctionView(id);
        } else if (id == R.id.btn_done) {
            showEncodingOptionsFragment();
        } else if (id == R.id.btn_goto_first) {
            gotoFirst();
        } else if (id == R.id.btn_play_pause) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (id == R.id.btn_camera) {
            // The selected tile index goes out as COLLAGE_INDEX and comes back in the result,
            // where the launcher callback replaces that slot; players are released right after
            // launching.
            Intent intent = new Intent(this, CollageActivity.class);
            intent.putExtra("RECORD_CAPTURE_ONLY", true);
            intent.putExtra("COLLAGE_INDEX", getSelectedPlayer());
            intent.putExtra("EXTRA_COLLAGE_TYPE", mCollageType);

            mIntentActivityResultLauncher.launch(intent);
            release();
        } else if (id == R.id.btn_gallery) {
            Intent intent = new Intent(this, ExternalStorageActivity.class);
            // The gallery may hold mViewCount items and is told mViewCount - 1 are taken, leaving
            // room for one new pick.
            intent.putExtra("MAXIMUM_ITEM_COUNT", mViewCount);
            intent.putExtra("SELECTED_ITEM_COUNT", mViewCount - 1);
            intent.putExtra("COLLAGE_CONTENT", true);
            intent.putExtra("COLLAGE_INDEX", getSelectedPlayer());

            mIntentActivityResultLauncher.launch(intent);
            release();
        } else if (id == R.id.btn_background) {
            showFunctionLayout(300);
        } else if (id == R.id.btn_filters) {
            showFunctionLayout(6);
        } else if (id == R.id.btn_add_text) {
            showFunctionLayout(10);
        } else if (id == R.id.btn_add_sticker) {
            showFunctionLayout(301);
        }
    }
    //</editor-fold>

    //<editor-fold desc="CollageViewGroup.OnSwapListener">

    @Override
    public void onDropped(int selectedPosition, int position) {
        Collections.swap(mTrackItems, selectedPosition, position);

        for (int i = 0; i < mViewCount; i++) {
            if (i == selectedPosition || i == position) {
                mCollageView[i].removeAllViews();
                mCollageView[i].setSelected(false);

                if (mGExoPlayer[i] != null) {
                    mGExoPlayer[i].release();
                    mGExoPlayer[i].removeListener(this);
                    mGExoPlayer[i] = null;
                }
            }
        }

        for (int i = 0; i < mViewCount; i++) {
            if (i == selectedPosition || i == position) {
                mGExoPlayer[i] = new GExoPlayer(getApplicationContext());
                mGExoPlayer[i].setDataSource(mTrackItems.get(i).path, false, mMaxDuration);
                mGExoPlayer[i].addListener(this);

                mEPlayerView[i] = new EPlayerView(this);
                mEPlayerView[i].setExoPlayer(mGExoPlayer[i].getExoPlayer());
                mEPlayerView[i].setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                mEPlayerView[i].setPlayerScaleType(PlayerScaleType.RESIZE_FULL);

                int orientation = 0;
                mEPlayerView[i].initAspectRatio(orientation, mTrackItems.get(i).width, mTrackItems.get(i).height, 1);

                mEPlayerView[i].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(mTrackItems.get(i).filter), this), mTrackItems.get(i));
                mCollageView[i].setEPlayerView(mEPlayerView[i]);
                mCollageView[i].addView(mEPlayerView[i], 0);
            }
        }

        // Drag and Drop 에 따른 모션 matrix 교체 처리
        float beforeMatrix[] = mCollageView[selectedPosition].getMatrixValue();
        float afterMatrix[] = mCollageView[position].getMatrixValue();
        mCollageView[selectedPosition].setMatrixValue(afterMatrix);
        mCollageView[position].setMatrixValue(beforeMatrix);
    }
    //</editor-fold>

    //<editor-fold desc="FunctionLayoutListener">
    @Override
    public void onFunctionFinish(int type, FunctionConfirm confirm) {
        Sticker sticker = mStickerView.getCurrentSticker();

        if (type == 300) {
            mFunctionBackgroundLayout.setVisibility(View.GONE);

            // Saving reports the chosen colour; cancelling reapplies the stored colour through
            // onFunctionBackGroundColor, so the logo image and watermark file revert too.
            if (confirm.save) {
                SplunkClient splunkClient = SplunkClient.getInstance();
                splunkClient.sendCut4EditorBackground(CollageEditorActivity.this, mGOMMixLogo.getColorHex());
            } else {
                int beforeColor = mFunctionBackgroundLayout.getBeforeColor();
                onFunctionBackGroundColor(beforeColor);
            }

        } else if (type == 6) {
            mFunctionFilterLayout.setVisibility(View.GONE);
            // With saveAll the selected tile's filter is copied to every track and reapplied to
            // every player view. Cancelling restores each track's filter from the snapshot taken
            // when the panel opened, e.g. tile 2 changed to filter 5 goes back to its earlier
            // index.
            if (confirm.save) {
            	mSplunkFilterData.clear();
                int position = getSelectedPlayer();
                int filter = mTrackItems.get(position).filter;
				if (confirm.saveAll) {
					for (int i = 0; i < mTrackItems.size(); i++) {
						mTrackItems.get(i).filter = filter;
						mEPlayerView[i].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(mTrackItems.get(i).filter), this), mTrackItems.get(i));
					}
					SplunkClient.getInstance().sendCut4EditorFilter(CollageEditorActivity.this, filter);
				} else {
					for (int dataFilter : mSplunkFilterData.values()) {
						SplunkClient.getInstance().sendCut4EditorFilter(CollageEditorActivity.this, dataFilter);
					}
				}
            } else {
                ArrayList<TrackItem> beforeTrackItems = mFunctionFilterLayout.getBeforeTrackItems();
                for (int i = 0; i < beforeTrackItems.size(); i++) {
                    mTrackItems.get(i).filter = beforeTrackItems.get(i).filter;
                    mEPlayerView[i].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(mTrackItems.get(i).filter), this), mTrackItems.get(i));
                }
            }
        } else if (type == 10) {
            mFunctionAddTextLayout.setVisibility(View.GONE);
            if (confirm.save) {
                TextItem item = mFunctionAddTextLayout.getTextItem();
                SplunkClient.getInstance().sendCut4AddText(getApplicationContext(),
                        item.getFontNameKO(), item.getColorHex(), item.getAlignmentIndex());
            } else {
                // Cancelling a new text removes the sticker added for it.
                mStickerView.remove(sticker);
            }
        } else if (type == 11) {
            mFunctionAddTextLayout.setVisibility(View.GONE);
            if (confirm.save) {
                TextItem textItem = mFunctionAddTextLayout.getTextItem();
                SplunkClient.getInstance().sendCut4EditText(getApplicationContext(),
                        textItem.getFontNameKO(), textItem.getColorHex(), textItem.getAlignmentIndex());
            } else {
                // The restore is deferred until a layout pass brings the sticker view back to the
                // height stored at open, e.g. a tag of 1,600 ignores a 900 px pass and restores on
                // the next 1,600 px pass. The listener then unregisters itself and reapplies the
                // saved matrix, text and style.
                mStickerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        int height = view.getHeight();
                        int tagHeight = (int) mStickerView.getTag();

                        if (height == tagHeight) {
                            mStickerView.removeOnLayoutChangeListener(this);

                            // 편집 전 텍스트 아이템 상태 복원
                            TextItem textItem = mFunctionAddTextLayout.getRestoredItem();

                            if (sticker != null) {
                                Matrix m = new Matrix();
                                m.setValues(textItem.getMatrixValue());

                                sticker.setMatrix(m);
                                LOG.e(TAG, "transformSticker restored:" + textItem.getTitle());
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

                        LOG.d(TAG, "transformSticker onLayoutChange height:" + height + " tagHeight:" + tagHeight);
                    }
                });
            }
        } else if (type == 301) {
            mFunctionAddStickerLayout.setVisibility(View.GONE);

            if (confirm.save) {
                // Saving reports each new sticker and, when any tile holds video, calls confirm on
                // it; cancelling removes every sticker added in this session.
                for (ImageSticker sticker1 : mDrawableStickerBeforeApply) {
                    StickerImageData data = sticker1.getStickerImageData();

                    SplunkClient
                            .getInstance()
                            .sendCut4AddSticker(getApplicationContext(), data.getFolder(), data.getFile());

                    if (!isAllImageContents()) {
                        // 비디오 콘텐츠가 있을 때 스티커 확정 처리
                        sticker1.confirm(getApplicationContext());
                    }
                }
            } else {
                // 화면에서 스티커 삭제
                for (Sticker sticker1 : mDrawableStickerBeforeApply) {
                    mStickerView.remove(sticker1);
                }
            }

            mDrawableStickerBeforeApply.clear();
        }

        stopPreviewMode();
    }

    /**
     * The timeline, track, sound and speed callbacks of FunctionLayoutListener are not used by
     * this editor and do nothing.
     */
    @Override
    public void onFunctionAspectRatioChange(int ratioType, int value) {

    }

    @Override
    public void onFunctionPIPTrackPlayTime(int trackIndex, int startTime, int endTime, boolean dropped, boolean playing) {

    }

    @Override
    public void onFunctionPIPVolumeChange(float volume) {

    }

    @Override
    public void onFunctionRemovePIPTrack(TrackItem trackItem, boolean removed) {

    }

    @Override
    public void onFunctionRemoveTrack(int trackIndex, int playPosition) {

    }

    @Override
    public void onFunctionSeek(int position) {

    }

    @Override
    public void onFunctionSelectedPIPTrack(int position) {

    }

    @Override
    public void onFunctionSelectedTrack(int position) {

    }

    @Override
    public void onFunctionSoundTrackPlayTime(SoundItem soundItem, int startTime, int endTime) {

    }

    @Override
    public void onFunctionSoundVolumeChange(SoundItem soundItem, float volume) {

    }

    @Override
    public void onFunctionSwapPIPTrack(int fromIndex, int toIndex, int position, boolean swapped) {

    }

    @Override
    public void onFunctionSwapTrack(int fromIndex, int toIndex, int position) {

    }

    @Override
    public void onFunctionTransitionChanged(int type, boolean value1, boolean value2, boolean value3) {

    }

    @Override
    public void onFunctionVideoSpeedChange(float speed) {

    }

    @Override
    public void onFunctionVideoTrackPlayTime(int trackIndex, int startTime, int endTime, int value1, int value2, boolean dropped, boolean playing, boolean value3) {

    }

    @Override
    public void onFunctionVideoTrackPlayTime(int trackIndex, int startTime, int endTime, boolean dropped, boolean playing) {

    }

    @Override
    public void onFunctionVideoVolumeChange(float volume) {

    }
    //</editor-fold>

    @Override
    public void onPlaybackStateChanged(int playbackState) {

    }

    /**
     * Sets the collage background and asks the background panel for the logo icon and file name
     * matching the colour. The icon is shown on screen, decoded and written as PNG into the
     * watermark subdirectory, which is created if missing. The colour and file path are stored on
     * the logo for encoding; the path is set even if the directory could not be created.
     */
    @Override
    public void onFunctionBackGroundColor(int color) {
        mCollageViewGroup.setBackgroundColor(color);

        final String file = mFunctionBackgroundLayout.getGOMMixIconName(color);
        final int res = mFunctionBackgroundLayout.getGOMMixIconRes(color);

        mImageLogo.setImageResource(res);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);

        File dir = new File(Config.SAVE_4CUT_DIR + File.separator + "watermark");
        if (dir.exists() || dir.mkdirs()) {
            FileUtils.saveBitmapToFile(dir, file, bitmap, Bitmap.CompressFormat.PNG, 100);
        }

        mGOMMixLogo.setColor(color);
        mGOMMixLogo.setPath(new File(dir, file).getAbsolutePath());
    }

    /**
     * Applies the chosen filter only to the selected tile and records it for reporting; with no
     * tile selected the change is ignored.
     */
    @Override
    public void onFunctionFilterChange(int index) {

        int position = getSelectedPlayer();
        if (position >= 0) {
            TrackItem trackItem = mTrackItems.get(position);
            trackItem.filter = index;

            mEPlayerView[position].setGPUFilter(FilterType.createGPUFilter(filterTypes.get(index), this), trackItem);
			mSplunkFilterData.put(position, index);
        }
    }

    /**
     * Adds a new white text sticker using the first loaded font and sized from the display width.
     */
    @Override
    public void onFunctionTextAdd() {
        LOG.i(TAG, "Sticker onFunctionTextAdd");

        TextSticker textSticker = new TextSticker(getApplicationContext());
        textSticker.setTextColor(Color.WHITE);
        textSticker.setTypeface(FontManager.getInstance().getFonts().get(0).getTypeface());
        textSticker.resizeText(Utils.getDisplayWidth(getApplicationContext()));

        mStickerView.addSticker(textSticker, 2);
    }

    /**
     * Applies the panel's text, colour, opacity, alignment and font to the current sticker while
     * the user edits, keeps the TextItem on the sticker, then calls constrainSticker and redraws.
     * Nothing happens when no sticker is current, and a non-text sticker is only logged.
     */
    @Override
    public void onFunctionTextChanged(TextItem textItem) {
        Sticker sticker = mStickerView.getCurrentSticker();
        if (sticker != null) {
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;

                textSticker.setText(textItem.getTitle());
                textSticker.setTextColor(textItem.getColor());
                textSticker.setAlpha(textItem.getOpacity());
                textSticker.setTextAlign(textItem.getAlignment());
                textSticker.setTypeface(textItem.getTypeface());
                textSticker.resizeText(Utils.getDisplayWidth(getApplicationContext()));
                textSticker.setTextItem(textItem);

                mStickerView.constrainSticker(sticker);
                mStickerView.invalidate();
            }

            LOG.i(TAG, "Sticker onFunctionTextChanged:" + textItem.getTitle()
                    + " trackIndex:" + textItem.getTrackIndex()
                    + " opacity:" + textItem.getOpacity()
            );
        }
    }

    /**
     * Creates an image sticker lasting the collage length and adds it above the sticker panel; y
     * is display height minus the sticker view's top minus the panel height, e.g. 2,400 - 200 -
     * 800 = 1,400. The number of stickers already added in this session is passed along, and the
     * sticker is tracked for confirm or cancel; on an exception it is only printed and not
     * tracked.
     */
    @Override
    public void onStickerAddImage(StickerImageData data) {
        try {
            StickerItem stickerItem = new StickerItem(0);
            stickerItem.setStickerData(data);
            stickerItem.setPlayDuration(mMaxDuration);

            ImageSticker drawableSticker = new ImageSticker(CollageEditorActivity.this, stickerItem, true);
            // 스티커 추가 레이아웃 위쪽 영역을 기준으로 y 위치 계산
            int y = Utils.getDisplayHeight(getApplicationContext()) - mStickerView.getTop() - mFunctionAddStickerLayout.getHeight();

            mStickerView.addSticker(drawableSticker, 2, mDrawableStickerBeforeApply.size(), y);

            // 적용 전 스티커 목록에 추가
            mDrawableStickerBeforeApply.add(drawableSticker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a panel or fragment; only when nothing was open does it ask to exit,
        // and super is never called, so leaving goes through the dialog.
        if(closeFunctionLayout()){
            showFinishDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases players and stops polling when the activity is destroyed.
        release();
    }

    //<editor-fold desc="CollageViewSize">
    public static class CollageViewSize {
        public int width;
        public int height;
        public int x;
        public int y;
        public float ratio;

        /**
         * Position comes from the visible global rect shifted by the parent's left and top; size
         * comes from the view's full width and height. Both are multiplied by scale and rounded,
         * e.g. scale 0.6667 with a 540x810 view whose global top equals the parent's top gives x
         * 0, y 0, 360x540 and ratio 0.6667.
         */
        public static CollageViewSize getCollageViewSize(View view, Rect parent, float scale) {
            Rect child = new Rect();
            view.getGlobalVisibleRect(child);
            child.offset(-parent.left, -parent.top);

            CollageViewSize result = new CollageViewSize();
            result.width = Math.round(view.getWidth() * scale);
            result.height = Math.round(view.getHeight() * scale);
            result.ratio = result.width / (result.height * 1.0f);
            result.x = Math.round(child.left * scale);
            result.y = Math.round(child.top * scale);

            return result;
        }

        @Override
        public String toString() {
            // The ratio field is left out of this text.
            return "width:" + width
                    + " height:" + height
                    + " x:" + x
                    + " y:" + y
                    ;
        }
    }
    //</editor-fold>

}
