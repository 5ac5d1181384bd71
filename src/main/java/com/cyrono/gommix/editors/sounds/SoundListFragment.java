/*
 * Lets the user pick a sound file from an embedded child list, preview it in a looping mini
 * player, and hand the chosen file to the hosting activity. The child announces each pick through
 * a local ACTION_SELECTED broadcast. The receiver stores the track details, rebuilds the
 * MediaPlayer asynchronously and shows the mini player; picking the same path again deselects it.
 * play() and pause() broadcast ACTION_PLAY or ACTION_PAUSE, take or keep audio focus, and start or
 * stop a handler loop that refreshes the circular progress while a track is playing. The receiver
 * is registered in onActivityCreated, and onDestroyView unregisters it and releases the player.
 */
package com.cyrono.gommix.editors.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.CircleProgressBar;

public class SoundListFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    private static final String TAG = "SoundListFragment";

    /**
     * The action and extras below form the contract of the selection broadcast; a missing
     * EXTRA_DURATION reads as 0.
     */
    public static final String ACTION_SELECTED = "ACTION_SELECTED";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_ARTIST = "EXTRA_ARTIST";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_DURATION = "EXTRA_DURATION";

    /**
     * Every play() and pause() call sends one of these, including the pause() at the end of
     * releaseMediaPlayer, even when no player exists.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";

    /**
     * Clicks closer than this many milliseconds to the last accepted one are dropped: with a last
     * click at 10,000 ms, a click at 10,150 is ignored and a click at 10,200 is handled.
     */
    private static final long MIN_CLICK_INTERVAL = 200;
    public long mLastClickTime;
    private OnExternalSoundFileSelected mListener;
    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next releaseMediaPlayer; it decides whether stop() may
     * be called and whether onResume restarts playback.
     */
    private boolean isPrepared;
    private ExternalSoundFragment mExternalSoundFragment;

    private View mViewMiniPlayer;
    private ImageButton mBtnPlayPause;
    private CircleProgressBar mCircleProgressBar;
    private TextView mTxtTitle;
    private TextView mTxtArtist;

    private String mFilePath = null;
    private String mTitle = null;
    private String mArtist = null;
    /**
     * First set from the broadcast extra, then overwritten in onPrepared with the player's length
     * in milliseconds, which also becomes the progress maximum.
     */
    private int mDuration = 0;
    private Button mBtnAdd;

    /**
     * Message 0 posted here drives the progress loop in handleMessage; play() posts it, and
     * pause() and onDestroyView remove it.
     */
    private WeakHandler<SoundListFragment> mHandler = new WeakHandler<>(this);

    public SoundListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is darkened while this screen is shown; onDestroyView sets it back to a
        // different colour.
        Utils.setStatusBarColor(getActivity().getWindow(),
                getContext().getColor(R.color.MidnightExpress_100_262A33));
        LOG.i(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOG.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_sound_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.i(TAG, "onActivityCreated");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SELECTED);
        // The receiver is registered on the application instance, so it must be unregistered in
        // onDestroyView or it would outlive the view it updates.
        LocalBroadcastManager.getInstance(GOMMixApplication.getInstance()).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and Add only pops the
        // back stack without delivering anything.
        if (context instanceof OnExternalSoundFileSelected) {
            mListener = (OnExternalSoundFileSelected) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume restarts any prepared player, so a track the user had paused before leaving
        // resumes on return.
        if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
            pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG.d(TAG, "onResume");
        if (mMediaPlayer != null && isPrepared ) {
            play();
        }
    }

    private void initView(View view) {
        // The list is hosted as a child fragment; commitAllowingStateLoss keeps the transaction
        // from throwing if state has already been saved.
        mExternalSoundFragment = new ExternalSoundFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, mExternalSoundFragment);
        transaction.commitAllowingStateLoss();

        mBtnAdd = view.findViewById(R.id.btn_add);
        // Add stays hidden until a file is selected and is hidden again on deselection or failure.
        mBtnAdd.setVisibility(View.INVISIBLE);

        mViewMiniPlayer = view.findViewById(R.id.lin_bottom_bar);
        mBtnPlayPause = view.findViewById(R.id.btn_play_pause);
        mCircleProgressBar = view.findViewById(R.id.circle_progress);
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtArtist = view.findViewById(R.id.txt_artist);

        mViewMiniPlayer.setVisibility(View.GONE);

        mViewMiniPlayer.setOnClickListener(this);
        mBtnPlayPause.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        view.findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    private void releaseMediaPlayer() {
        // The flag is cleared before teardown so that onResume cannot restart a released player,
        // while the saved copy still tells whether stop() is allowed.
        boolean wasPrepared = isPrepared;
        isPrepared = false;
        if ( mMediaPlayer != null ) {
            // stop() throws before the player is prepared; release() alone frees one still
            // preparing.
            if ( wasPrepared ) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
            Utils.abandonAudioFocus(getContext());
        }
        // pause() runs even without a player, so the icon resets to play, the progress loop stops
        // and ACTION_PAUSE is broadcast.
        pause();
    }

    private void prepare() {
        // Each selection discards the previous player and starts again with a fresh one.
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LOG.i(TAG, "onPrepared");
                // Once the player is ready it loops at half volume, sizes the progress bar to the
                // track length and starts playing at once.
                isPrepared = true;
                mp.setLooping(true);
                mp.setVolume(0.5f, 0.5f);
                mDuration = mp.getDuration();
                mCircleProgressBar.setMax(mDuration);
                play();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                LOG.e(TAG, "onCompletion");
            }
        });

        // If the path is empty, the new player never gets a source and is never prepared. If
        // setting the source fails, releaseMediaPlayer nulls mMediaPlayer, and the receiver checks
        // for that to undo the selection.
        if (!TextUtils.isEmpty(mFilePath)) {
            try {
                mMediaPlayer.setDataSource(mFilePath);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                releaseMediaPlayer();
            }
        }
    }

    private void selected() {
        if ( mListener != null ) {
            String path = mFilePath;
            // The display name is "title - artist"; a null part is formatted as the text "null".
            String name = String.format("%s - %s", mTitle, mArtist);

            SoundItem item = new SoundItem(path, name, mDuration);
            // The bitrate stays 0 when there is no audio track or the extractor throws; if there
            // are several audio tracks, the last one read wins.
            int bitrate = 0;
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(mFilePath);
                int trackCount = extractor.getTrackCount();
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                        bitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The extractor is released in finally whether or not reading the formats failed.
                extractor.release();
            }
            item.setBitrate(bitrate);

            mListener.onExternalSoundFileSelected(item);
        }
        // The screen closes whether or not a listener received the item.
        finish();
    }

    private void showMiniPlayer() {
        // The slide-in animation plays only on the transition to visible, so picking another file
        // while the player shows does not replay it.
        if ( mViewMiniPlayer.getVisibility() != View.VISIBLE ) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            mViewMiniPlayer.startAnimation(anim);

            mViewMiniPlayer.setVisibility(View.VISIBLE);
        }
    }

    private void hideMiniPlayer() {
        mViewMiniPlayer.setVisibility(View.GONE);
        mBtnPlayPause.setImageResource(R.drawable.ico_music_stop);
    }

    /**
     * Whether to play or pause is decided by isPlaying(); with no player the button does nothing.
     */
    private void togglePlayButton() {
        if ( mMediaPlayer != null ) {
            if( mMediaPlayer.isPlaying() ) {
                pause();
            } else {
                play();
            }
        }
    }

    /**
     * The icon, the progress loop, the broadcast and the audio focus request all happen even when
     * mMediaPlayer is null.
     */
    private void play() {
        if ( mMediaPlayer != null ) {
            mMediaPlayer.start();
        }
        mBtnPlayPause.setImageResource(R.drawable.ico_music_stop);
        mHandler.sendEmptyMessage(0);

        LocalBroadcastManager.getInstance(GOMMixApplication.getInstance()).sendBroadcast(new Intent(ACTION_PLAY));

        Utils.requestAudioFocus(getContext());
    }

    private void pause() {
        if ( mMediaPlayer != null ) {
            mMediaPlayer.pause();
        }
        LocalBroadcastManager.getInstance(GOMMixApplication.getInstance()).sendBroadcast(new Intent(ACTION_PAUSE));
        mBtnPlayPause.setImageResource(R.drawable.ico_music_play);
        mHandler.removeMessages(0);
    }

    private void finish() {
        try {
            // This pops the parent manager's back stack; any exception is printed and swallowed,
            // so the screen may simply stay open.
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Utils.setStatusBarColor(getActivity().getWindow(),
                getContext().getColor(R.color.BlackRussian_100_1A1C20));
        releaseMediaPlayer();
        LocalBroadcastManager.getInstance(GOMMixApplication.getInstance()).unregisterReceiver(mBroadcastReceiver);
        LOG.e(TAG, "onDestroyView");
        mHandler.removeMessages(0);
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so changes to the wall clock cannot break the debounce.
        if ( SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL ) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        final int id = v.getId();
        if ( id == R.id.btn_add ) {
            selected();
        } else if ( id == R.id.btn_finish ) {
            finish();
        } else if ( id == R.id.btn_play_pause ) {
            togglePlayButton();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // The progress only changes while playing, but the message reposts itself every 16 ms,
        // about 60 times a second, until removeMessages(0) stops it.
        if ( mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
            mCircleProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
        }
        mHandler.sendEmptyMessageDelayed(0, 16);
        return false;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ( !TextUtils.isEmpty(action) ) {
                if (action.equals(ACTION_SELECTED)) {
                    String title = intent.getStringExtra(EXTRA_TITLE);
                    String artist = intent.getStringExtra(EXTRA_ARTIST);
                    String path = intent.getStringExtra(EXTRA_PATH);
                    int duration = intent.getIntExtra(EXTRA_DURATION, 0);

                    // Title, artist and duration are overwritten before the deselect check, so
                    // they change even when the pick turns out to be a deselection.
                    mTitle = title;
                    mArtist = artist;
                    mDuration = duration;

                    // Selecting the current file again deselects it
                    if ( !TextUtils.isEmpty(mFilePath) && mFilePath.equals(path) ) {
                        mFilePath = null;
                        mBtnAdd.setVisibility(View.INVISIBLE);
                        releaseMediaPlayer();
                        hideMiniPlayer();
                        return;
                    }

                    mFilePath = path;
                    mBtnAdd.setVisibility(View.VISIBLE);
                    mTxtTitle.setText(mTitle);
                    mTxtArtist.setText(mArtist);

                    // Preparation is asynchronous, so mMediaPlayer being null right after this
                    // call means setting the source failed, and the selection is rolled back.
                    prepare();
                    if ( mMediaPlayer == null ) {
                        mFilePath = null;
                        mBtnAdd.setVisibility(View.INVISIBLE);
                        hideMiniPlayer();
                        return;
                    }
                    // The mini player appears while the track is still preparing; playback begins
                    // later in onPrepared.
                    showMiniPlayer();
                }
            }
        }
    };
}
