/*
 * Shows one media file whose path arrives in the EXTRA_DATA intent extra. Images load into an
 * ImageView through Glide, audio plays through a MediaPlayer created here, and video plays through
 * a VideoView whose own MediaPlayer is captured once it is prepared. Both playable kinds share
 * mMediaPlayer, the prepared and completion listeners, and play/pause, which start and stop a
 * self-repeating handler message that moves the seek bar and time label. Share buttons turn the
 * file into a FileProvider URI for IntentShareHelper and offer PackageUtils.openPlayStore when a
 * target app is missing. onPause saves the video position and onDestroy tears the players down.
 */
package com.cyrono.gommix.album;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyrono.gommix.BaseActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.IntentShareHelper;
import com.cyrono.gommix.utils.PackageUtils;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the share buttons, the play/pause button and the video
 * surface, and as the callback for the progress handler.
 */
public class AlbumPlayerActivity extends BaseActivity
        implements View.OnClickListener, Handler.Callback, Player.Listener {

    private static final String TAG = "AlbumPlayerActivity";

    /**
     * Carries the progress loop; message what 0 is the only message used, posted by play and
     * handleMessage and removed by pause and onDestroy.
     */
    private WeakHandler<AlbumPlayerActivity> mHandler = new WeakHandler<>(this);
    /**
     * Whether playback was running when the user began dragging the seek bar, so releasing the bar
     * resumes only in that case.
     */
    private boolean isPlaying;

    private VideoView mVideoView;
    private ImageButton mBtnPlayPause;
    private TextView mTxtCurrent, mTxtDuration;
    private SeekBar mSeekBar;
    /**
     * In audio mode the player created in initViews; in video mode the VideoView's player,
     * assigned in onPrepared; null for images, before preparation, or after a failed
     * setDataSource, so each use checks it.
     */
    private MediaPlayer mMediaPlayer;

    private String mDataSource;
    private boolean isImage, isAudio;

    /**
     * Video position in ms saved by onPause; when above zero, the next onPrepared seeks there and
     * stays paused instead of starting, then resets it to 0.
     */
    private int mResumePosition;

    @Override
    public boolean handleMessage(Message msg) {
        // UI moves only while the player is actually playing; otherwise the loop keeps ticking
        // every 16 ms (about 60 times a second) without touching the views.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int currentProgress = getCurrentProgress();
            mSeekBar.setProgress(currentProgress);
            mTxtCurrent.setText(Utils.formatDuration(currentProgress, true));
        }
        // Repeat update.
        mHandler.sendEmptyMessageDelayed(0, 16);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_player);
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The path fixes the mode once, before initViews branches on it; when neither isImage nor
        // isAudio is true the file is treated as video.
        mDataSource = getIntent().getStringExtra("EXTRA_DATA");
        isImage = FileUtils.isImage(mDataSource);
        isAudio = FileUtils.isAudio(mDataSource);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.txt_facebook).setOnClickListener(this);
        findViewById(R.id.txt_twitter).setOnClickListener(this);
        findViewById(R.id.txt_instagram).setOnClickListener(this);
        findViewById(R.id.txt_youtube).setOnClickListener(this);
        findViewById(R.id.txt_tiktok).setOnClickListener(this);
        findViewById(R.id.txt_more).setOnClickListener(this);

        mBtnPlayPause = findViewById(R.id.btn_play_pause);
        mSeekBar = findViewById(R.id.seekBar);
        mTxtCurrent = findViewById(R.id.txt_current);
        mTxtDuration = findViewById(R.id.txt_duration);
        mVideoView = findViewById(R.id.videoView);
        // Image mode hides every playback control and the video surface and returns before any
        // player or seek-bar listener is wired.
        if (isImage) {
            ImageView imageView = findViewById(R.id.imageView);
            Glide.with(imageView).load(mDataSource).into(imageView);

            mBtnPlayPause.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            mTxtCurrent.setVisibility(View.GONE);
            mTxtDuration.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);
            findViewById(R.id.txt_youtube).setVisibility(View.GONE);
            return;
        }
        mTxtCurrent.setText("0:00");

        mBtnPlayPause.setOnClickListener(this);
        MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // For video this is the first point at which mMediaPlayer exists; for audio it is
                // the same instance already held.
                mMediaPlayer = mp;
                // The seek bar's max is the duration in ms, so a progress value can be passed
                // straight to seekTo.
                mSeekBar.setMax(mp.getDuration());
                mTxtDuration.setText(Utils.formatDuration(mp.getDuration(), true));
                // After onPause saved, say, 42000 ms, the re-prepared player seeks to 0:42, shows
                // it and waits for play; with 0 stored, playback starts at once.
                if (mResumePosition > 0) {
                    mp.seekTo(mResumePosition);
                    mSeekBar.setProgress(mResumePosition);
                    mTxtCurrent.setText(Utils.formatDuration(mResumePosition, true));
                    mResumePosition = 0;
                } else {
                    play();
                }
            }
        };
        MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Pausing first stops the progress loop and drops the keep-screen flag, then
                // rewinding to 0 makes the next press play from the start.
                pause();
                mMediaPlayer.seekTo(0);
                mSeekBar.setProgress(0);
                mTxtCurrent.setText(Utils.formatDuration(0L, true));
            }
        };
        if (isAudio) {
            findViewById(R.id.txt_facebook).setVisibility(View.GONE);
            findViewById(R.id.txt_instagram).setVisibility(View.GONE);
            findViewById(R.id.txt_youtube).setVisibility(View.GONE);
            findViewById(R.id.txt_tiktok).setVisibility(View.GONE);
            ((AppCompatTextView) findViewById(R.id.txt_more)).setText(R.string.share);
            ((AppCompatTextView) findViewById(R.id.txt_more))
                    .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_share, 0, 0);

            mVideoView.setVisibility(View.GONE);

            // Audio mode owns this player directly, unlike video where the VideoView supplies it.
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(mDataSource);
                // Preparation is asynchronous, so the duration and the automatic start only arrive
                // later in onPrepared.
                mMediaPlayer.prepareAsync();

                mMediaPlayer.setOnPreparedListener(onPreparedListener);
                mMediaPlayer.setOnCompletionListener(onCompletionListener);
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            int displayWidth = Utils.getDisplayWidth(getApplicationContext());
            int displayHeight = Utils.getDisplayHeight(getApplicationContext());
            // Artwork size is half the shorter display side: for 1080 by 2340 pixels it is loaded
            // at 540 pixels and shown centred without scaling.
            int halfSize = displayWidth > displayHeight ? displayHeight / 2 : displayWidth / 2;
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(imageView)
                    .load(Integer.valueOf(R.drawable.img_audio))
                    .apply(new RequestOptions().override(halfSize))
                    .into(imageView);
        } else {
            // The VideoView hands its player to the shared listeners; tapping the video toggles
            // playback like the button.
            mVideoView.setVideoPath(mDataSource);
            mVideoView.setOnClickListener(this);
            mVideoView.setOnPreparedListener(onPreparedListener);
            mVideoView.setOnCompletionListener(onCompletionListener);
        }
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the update loop's setProgress also fires this callback and
                // must not feed back into seekTo.
                if (fromUser) {
                    if (mMediaPlayer != null) {
                        // SEEK_CLOSEST, available from API 26, seeks to the exact position rather
                        // than the nearest sync frame; older versions fall back to plain seekTo.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mMediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mMediaPlayer.seekTo(progress);
                        }
                    }
                    mTxtCurrent.setText(Utils.formatDuration(progress, true));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during the drag keeps the update loop from moving the thumb under the
                // finger, and the prior state is kept in isPlaying.
                if (mMediaPlayer != null) {
                    isPlaying = mMediaPlayer.isPlaying();
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once more at the final position, then resumes only if playback was running
                // before the drag began.
                int progress = seekBar.getProgress();
                if (mMediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mMediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
                    } else {
                        mMediaPlayer.seekTo(progress);
                    }
                }
                mTxtCurrent.setText(Utils.formatDuration(progress, true));
                if (isPlaying) {
                    play();
                }
            }
        });
    }

    /**
     * Playback position in ms, or 0 while no player exists.
     */
    private int getCurrentProgress() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    private void keepScreen(boolean isPlaying) {
        // Clearing first and re-adding only when playing leaves a single outcome: the screen is
        // held on during playback and released otherwise.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isPlaying) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only video stores a resume point; audio keeps its own player, which pause() just halts
        // in place.
        if (!isImage && !isAudio) {
            mResumePosition = mVideoView.getCurrentPosition();
        }
        pause();
    }

    private void showFacebook() {
        // Each share method builds a content URI for the file through FileProvider with the
        // package name plus ".provider" as authority, and shows the missing-app dialog when the
        // helper returns false.
        if (!IntentShareHelper.shareOnFacebook(this, getString(R.string.hashtag),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio)) {
            showWarningDialog(getString(R.string.facebook));
        }
    }

    private void showInstagram() {
        if (!IntentShareHelper.shareOnInstagram(this, getString(R.string.hashtag),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio)) {
            showWarningDialog(getString(R.string.instagram));
        }
    }

    private void showTwitter() {
        // showTwitter, showYoutube and showTiktok turn spaces in the hashtag into underscores, so
        // "my tag" becomes "my_tag"; showFacebook and showInstagram pass it unchanged.
        if (!IntentShareHelper.shareOnTwitter(this, getString(R.string.hashtag).replaceAll(" ", "_"),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio)) {
            showWarningDialog(getString(R.string.twitter));
        }
    }

    private void showYoutube() {
        if (!IntentShareHelper.shareOnYoutube(this, getString(R.string.hashtag).replaceAll(" ", "_"),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio)) {
            showWarningDialog(getString(R.string.youtube));
        }
    }

    private void showTiktok() {
        if (!IntentShareHelper.shareOnTikTok(this, getString(R.string.hashtag).replaceAll(" ", "_"),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio)) {
            showWarningDialog(getString(R.string.tiktok));
        }
    }

    private void showShare() {
        // The helper's result is ignored here, so the generic share never shows the warning
        // dialog.
        IntentShareHelper.shareOnMore(this, getString(R.string.hashtag),
                FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource)), isImage, isAudio);
    }

    /**
     * appName is a target's display string; the confirm handler matches it against the same string
     * resources to pick the package id for PackageUtils.openPlayStore, so the title and the match
     * come from one source.
     */
    private void showWarningDialog(final String appName) {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(getString(R.string.app_not_installed, appName));
        dialogFragment.setMessage(R.string.do_you_want_install);
        dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getString(R.string.facebook).equals(appName)) {
                    PackageUtils.openPlayStore(AlbumPlayerActivity.this, "com.facebook.katana");
                } else if (getString(R.string.twitter).equals(appName)) {
                    PackageUtils.openPlayStore(AlbumPlayerActivity.this, "com.twitter.android");
                } else if (getString(R.string.instagram).equals(appName)) {
                    PackageUtils.openPlayStore(AlbumPlayerActivity.this, "com.instagram.android");
                } else if (getString(R.string.youtube).equals(appName)) {
                    PackageUtils.openPlayStore(AlbumPlayerActivity.this, "com.google.android.youtube");
                } else if (getString(R.string.tiktok).equals(appName)) {
                    PackageUtils.openPlayStore(AlbumPlayerActivity.this, "com.ss.android.ugc.trill");
                }
                // Dismissing with state loss allowed keeps a tap after the activity saved its
                // state from throwing.
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    private void play() {
        mBtnPlayPause.setImageResource(R.drawable.btn_pause);
        // Also reached before any player exists, such as a tap before preparation: the icon and
        // loop still switch but start is skipped.
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        // Starts the progress loop, which then reposts itself until pause() removes it.
        mHandler.sendEmptyMessage(0);
        keepScreen(true);
    }

    private void pause() {
        mBtnPlayPause.setImageResource(R.drawable.btn_play);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        mHandler.removeMessages(0);
        keepScreen(false);
    }

    private void togglePlay() {
        // The choice comes from the player's own state, not from the button icon.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks within 200 ms of the last accepted one are dropped: clicks at 1000 and 1150 ms
        // run only the first, while one at 1300 ms runs.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int id = view.getId();
        if (id == R.id.txt_facebook) {
            showFacebook();
        } else if (id == R.id.txt_instagram) {
            showInstagram();
        } else if (id == R.id.txt_twitter) {
            showTwitter();
        } else if (id == R.id.txt_youtube) {
            showYoutube();
        } else if (id == R.id.txt_tiktok) {
            showTiktok();
        } else if (id == R.id.txt_more) {
            showShare();
        } else if (id == R.id.btn_play_pause || id == R.id.videoView) {
            togglePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the progress loop first keeps a queued tick from reaching players that are
        // being torn down.
        mHandler.removeMessages(0);
        mVideoView.stopPlayback();
        mVideoView = null;
        try {
            // stop is guarded because MediaPlayer throws IllegalStateException when called in a
            // state that does not allow it, and the outer catch keeps any other failure here from
            // escaping onDestroy.
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException ignore) {}
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ignore) {}
    }
}
