/*
 * Plays or shows one media file whose path comes from the launching intent, and offers buttons
 * that share it to social apps or go home. onCreate reads the path and classifies it as image,
 * audio or video, then initViews builds one of three layouts: Glide shows an image; audio uses a
 * MediaPlayer created here; video uses a VideoView whose internal player arrives through the
 * shared prepared listener. For audio and video, play() and pause() drive the player, the
 * play/pause icon, the keep-screen-on flag and a handler loop that moves the seek bar. The
 * lifecycle callbacks save the video position on pause and release the player on destroy.
 */
package com.cyrono.gommix.album;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.cyrono.gommix.MainActivity;
import com.cyrono.gommix.R;
import com.cyrono.gommix.dialog.CustomDialogFragment;
import com.cyrono.gommix.dialog.MessageDialogFragment;
import com.cyrono.gommix.encoding.EncodingService;
import com.cyrono.gommix.utils.FileUtils;
import com.cyrono.gommix.utils.IntentShareHelper;
import com.cyrono.gommix.utils.PackageUtils;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private static final String TAG = "PlayerActivity";

    private static final String TAG_DIALOG_DELETE = "TAG_DIALOG_DELETE";

    public static final int REQUEST_CODE = 0x3001;

    /**
     * Path of the file taken from the "EXTRA_DATA" extra; it is used for type checks, playback,
     * sharing and deletion.
     */
    private String mDataSource;

    private VideoView mVideoView;
    private ImageButton mBtnPlayPause;
    private SeekBar mSeekBar;
    private TextView mTxtCurrent;
    private TextView mTxtDuration;

    /**
     * For audio, the player created in initViews; for video, the player handed to the prepared
     * listener. It stays null for images and until video preparation, so every use is
     * null-checked.
     */
    private MediaPlayer mMediaPlayer;

    private WeakHandler<PlayerActivity> mHandler = new WeakHandler<>(this);

    private boolean isImage;
    private boolean isAudio;

    /**
     * Whether playback was running when a seek-bar drag began, so the drag's end can resume it.
     */
    private boolean isPlaying;

    /**
     * Video position in milliseconds saved in onPause; a non-zero value makes the next prepare
     * seek there instead of auto-playing, and is then reset to 0.
     */
    private int mResumePosition;

    @Override
    public boolean handleMessage(Message msg) {
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            int progress = getCurrentProgress();
            mSeekBar.setProgress(progress);

            mTxtCurrent.setText(Utils.formatDuration(progress, true));
        }

        mHandler.sendEmptyMessageDelayed(0, 16);

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // The media type is decided from the path before initViews, which uses these flags to
        // choose the layout.
        Intent i = getIntent();
        mDataSource = i.getStringExtra("EXTRA_DATA");

        isImage = FileUtils.isImage(mDataSource);
        isAudio = FileUtils.isAudio(mDataSource);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_home).setOnClickListener(this);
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

        // Clips the background view to its outline, so the content follows the outline's shape,
        // such as rounded corners.
        findViewById(R.id.view_bg).setClipToOutline(true);

        // Images get no playback controls and no YouTube button, and they never create a player,
        // so mMediaPlayer stays null.
        if(isImage) {
            ImageView imageView = findViewById(R.id.imageView);
            Glide.with(imageView).load(mDataSource).into(imageView);

            mBtnPlayPause.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.GONE);
            mTxtCurrent.setVisibility(View.GONE);
            mTxtDuration.setVisibility(View.GONE);
            mVideoView.setVisibility(View.GONE);

            findViewById(R.id.txt_youtube).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.imageView).setVisibility(View.GONE);

            mTxtCurrent.setText("0:00");

            mBtnPlayPause.setOnClickListener(this);

            // Shared by audio and video. On a first prepare it starts playback. After the activity
            // returns from a pause, the saved video position is restored and playback stays paused
            // until the user presses play.
            MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer = mp;

                    mSeekBar.setMax(mp.getDuration());
                    mTxtDuration.setText(Utils.formatDuration(mp.getDuration(), true));

                    if(mResumePosition > 0) {
                        mp.seekTo(mResumePosition);
                        mSeekBar.setProgress(mResumePosition);
                        mTxtCurrent.setText(Utils.formatDuration(mResumePosition, true));
                        mResumePosition = 0;
                    }
                    else {
                        play();
                    }
                }
            };

            MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // pause() stops the progress loop and clears keep-screen-on; the player and UI
                    // are then rewound so the next play starts from 0:00.
                    pause();
                    mMediaPlayer.seekTo(0);
                    mSeekBar.setProgress(0);
                    mTxtCurrent.setText(Utils.formatDuration(0, true));
                }
            };

            if(isAudio) {
                findViewById(R.id.txt_facebook).setVisibility(View.GONE);
                findViewById(R.id.txt_instagram).setVisibility(View.GONE);

                findViewById(R.id.txt_youtube).setVisibility(View.GONE);
                findViewById(R.id.txt_tiktok).setVisibility(View.GONE);

                // Audio keeps only the last button and turns it into a generic share action with a
                // share icon.
                TextView txtShare = findViewById(R.id.txt_more);
                txtShare.setText(R.string.share);
                AppCompatTextView textView = findViewById(R.id.txt_more);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_share, 0, 0);

                mVideoView.setVisibility(View.GONE);
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(mDataSource);
                    // Preparation is asynchronous, so mMediaPlayer is non-null but not yet
                    // playable until onPrepared runs.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(preparedListener);
                    mMediaPlayer.setOnCompletionListener(completionListener);
                } catch (IOException e) {
                    // If setDataSource fails, the player is released and mMediaPlayer is left
                    // null.
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }

                int width = Utils.getDisplayWidth(getApplicationContext());
                int height = Utils.getDisplayHeight(getApplicationContext());

                // The placeholder artwork is sized to half of the shorter screen side; for
                // example, on 1080x1920 the size is 540.
                int size = width > height ? height / 2 : width / 2;

                ImageView imageView = findViewById(R.id.imageView2);

                imageView.setScaleType(ImageView.ScaleType.CENTER);

                Glide.with(imageView).load(R.drawable.img_audio).apply(new RequestOptions().override(size)).into(imageView);
            }
            else {
                // The VideoView prepares the file itself; tapping the video toggles playback
                // through onClick.
                mVideoView.setVideoPath(mDataSource);
                mVideoView.setOnClickListener(this);

                mVideoView.setOnPreparedListener(preparedListener);
                mVideoView.setOnCompletionListener(completionListener);
            }

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags seek the player; progress set by the update loop also fires
                    // this callback and must not seek. On API 26 and above, SEEK_CLOSEST seeks to
                    // the exact position instead of the nearest sync frame.
                    if(fromUser) {
                        if(mMediaPlayer != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                                mMediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
                            }else {
                                mMediaPlayer.seekTo(progress);
                            }
                        }

                        mTxtCurrent.setText(Utils.formatDuration(progress, true));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Playback is paused during a drag so the update loop does not pull the thumb
                    // back, and the earlier state is kept for onStopTrackingTouch.
                    if(mMediaPlayer != null) {
                        isPlaying = mMediaPlayer.isPlaying();
                        pause();
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks again at the final thumb position, then resumes only if the drag began
                    // during playback.
                    int progress = seekBar.getProgress();
                    if(mMediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mMediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
                        }else {
                            mMediaPlayer.seekTo(progress);
                        }
                    }

                    mTxtCurrent.setText(Utils.formatDuration(progress, true));

                    if(isPlaying) {
                        play();
                    }
                }
            });
        }
    }

    /**
     * Current position in milliseconds, or 0 while no player exists.
     */
    private int getCurrentProgress() {
        if(mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    private void keepScreen(boolean flag) {
        // Clearing first and then adding makes the window flag match the argument whatever its
        // previous state.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen, and the item is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the foreground, so the encoding service is stopped
        // while this screen is visible.
        EncodingService.stop(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only video saves its position, since the VideoView reports it directly; audio keeps its
        // player, and pause() leaves it at the same spot.
        if(!isImage && !isAudio) {
            mResumePosition = mVideoView.getCurrentPosition();
        }
        pause();
    }

    private void showDeleteDialog() {
        // A dialog already added under the tag is reused, so none is stacked twice. The click
        // listener is set on a found dialog as well as a new one, so a dialog recreated under the
        // tag still deletes.
        MessageDialogFragment dialogFragment = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_DELETE);
        if(dialogFragment == null) {
            dialogFragment = MessageDialogFragment.create(0, R.string.project_delete_message, R.string.delete, R.string.cancel, false);
            dialogFragment.show(getSupportFragmentManager(), TAG_DIALOG_DELETE);
        }

        dialogFragment.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming deletes the file, asks the media scanner to refresh that path, and
                // returns RESULT_OK to the caller before closing. Any button dismisses the dialog.
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtils.delete(mDataSource);
                    Utils.scanFile(PlayerActivity.this, new File(mDataSource));

                    setResult(RESULT_OK);
                    finish();
                }

                dialog.dismiss();
            }
        });
    }

    private void showFacebook() {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app. getUriForFile throws IllegalArgumentException for a path outside
        // that provider's configured roots. A false return from the helper opens the install
        // prompt for that app.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if(!IntentShareHelper.shareOnFacebook(this, getString(R.string.hashtag), uri, isImage, isAudio)) {
            showWarningDialog(getString(R.string.facebook));
        }
    }

    private void showInstagram() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if(!IntentShareHelper.shareOnInstagram(this, getString(R.string.hashtag), uri, isImage, isAudio)) {
            showWarningDialog(getString(R.string.instagram));
        }
    }

    private void showTwitter() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        // Spaces in the hashtag become underscores for this target; for example, "my tag" becomes
        // "my_tag".
        if(!IntentShareHelper.shareOnTwitter(this, getString(R.string.hashtag).replaceAll(" ", "_"), uri, isImage, isAudio)) {
            showWarningDialog(getString(R.string.twitter));
        }
    }

    private void showYoutube() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if(!IntentShareHelper.shareOnYoutube(this, getString(R.string.hashtag).replaceAll(" ", "_"), uri, isImage, isAudio)) {
            showWarningDialog(getString(R.string.youtube));
        }
    }

    private void showTiktok() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        if(!IntentShareHelper.shareOnTikTok(this, getString(R.string.hashtag).replaceAll(" ", "_"), uri, isImage, isAudio)) {
            showWarningDialog(getString(R.string.tiktok));
        }
    }

    private void showShare() {
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(mDataSource));
        // The generic share ignores the helper's result, so no install prompt follows it.
        IntentShareHelper.shareOnMore(this, getString(R.string.hashtag), uri, isImage, isAudio);
    }

    /**
     * appName is the displayed app name from the string resources. The confirm button maps it back
     * by comparing with the same resources, so a name that matches none of them only closes the
     * dialog.
     */
    private void showWarningDialog(final String appName) {
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.setTitle(getString(R.string.app_not_installed, appName));
        dialogFragment.setMessage(R.string.do_you_want_install);
        dialogFragment.addPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getString(R.string.facebook).equals(appName)) {
                    // Opens the store listing for the package of the matching app.
                    PackageUtils.openPlayStore(PlayerActivity.this, "com.facebook.katana");
                }
                else if(getString(R.string.twitter).equals(appName)) {
                    PackageUtils.openPlayStore(PlayerActivity.this, "com.twitter.android");
                }
                else if(getString(R.string.instagram).equals(appName)) {
                    PackageUtils.openPlayStore(PlayerActivity.this, "com.instagram.android");
                }
                else if(getString(R.string.youtube).equals(appName)) {
                    PackageUtils.openPlayStore(PlayerActivity.this, "com.google.android.youtube");
                }
                else if(getString(R.string.tiktok).equals(appName)) {
                    PackageUtils.openPlayStore(PlayerActivity.this, "com.ss.android.ugc.trill");
                }

                dialogFragment.dismissAllowingStateLoss();
            }
        });

        dialogFragment.addNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismissAllowingStateLoss();
            }
        });

        // Shown without a tag, so repeated failures can stack several dialogs.
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Sets the pause icon before starting the player and restarts the progress loop. Each call
     * clears then reposts the keep-screen-on flag, so the screen stays awake only while playing.
     * With no player yet, only the icon, loop and screen flag change.
     */
    private void play() {
        mBtnPlayPause.setImageResource(R.drawable.btn_pause);

        if(mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        // Repeated play() calls can queue more than one message 0; pause() removes all of them at
        // once.
        mHandler.sendEmptyMessage(0);

        keepScreen(true);
    }

    private void pause() {
        mBtnPlayPause.setImageResource(R.drawable.btn_play);

        if(mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        mHandler.removeMessages(0);

        keepScreen(false);
    }

    private void togglePlay() {
        // Plays whenever no player exists or the player is not playing, so a tap before
        // preparation only switches the icon and starts the loop.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            pause();
        }
        else {
            play();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 200 ms of the last accepted click are ignored, which blocks double taps
        // from starting two share intents or activities.
        if(SystemClock.elapsedRealtime() - mLastClickTime < 200) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();

        int id = v.getId();
        if(id == R.id.btn_home) {
            // Starts the main screen and finishes this one, so back does not return to the player.
            Intent mainIntent = new Intent(PlayerActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
        else if(id == R.id.txt_facebook) {
            showFacebook();
        }
        else if(id == R.id.txt_instagram) {
            showInstagram();
        }
        else if(id == R.id.txt_twitter) {
            showTwitter();
        }
        else if(id == R.id.txt_youtube) {
            showYoutube();
        }
        else if(id == R.id.txt_tiktok) {
            showTiktok();
        }
        else if(id == R.id.txt_more) {
            showShare();
        }
        else if(id == R.id.btn_play_pause || id == R.id.videoView) {
            togglePlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending message is removed first so the update loop cannot touch views or the player
        // after they are released.
        mHandler.removeMessages(0);
        mVideoView.stopPlayback();
        mVideoView = null;

        try {
            if(mMediaPlayer != null) {
                // stop() throws IllegalStateException from some player states, such as before
                // preparation finishes. That exception is ignored here so release() still runs,
                // and the outer catch keeps any other failure from escaping onDestroy.
                try {
                    mMediaPlayer.stop();
                }
                catch(IllegalStateException e) {}
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
        catch(Exception e) {}
    }
}
