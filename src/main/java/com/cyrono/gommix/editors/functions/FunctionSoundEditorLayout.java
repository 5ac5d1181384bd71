/*
 * Edits the trim range and volume of one sound item while looping playback of the trimmed section.
 * setSoundTrackItem loads the item, decodes its waveform on a background thread, records the
 * starting values and prepares a MediaPlayer asynchronously. Once the player is prepared, playback
 * starts and a repeating refresh message keeps the position between mSeekTo and mSeekFrom while
 * updating the position display. Trim and volume changes go to mFunctionLayoutListener as they
 * happen. The save, delete and cancel buttons report onFunctionFinish and release the player,
 * which also ends the refresh loop; hiding the view with GONE releases it as well.
 */
package com.cyrono.gommix.editors.functions;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrono.gommix.GOMMixApplication;
import com.cyrono.gommix.R;
import com.cyrono.gommix.editors.functions.trimmer.TrimView;
import com.cyrono.gommix.editors.timeline.CheapSoundFile;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.splunk.SplunkClient;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.cyrono.gommix.utils.WeakHandler;
import com.cyrono.gommix.views.EWaveformView;

import java.io.IOException;
import java.util.Locale;

public class FunctionSoundEditorLayout extends BaseFunctionLayout implements View.OnClickListener, Handler.Callback {

    private static final String TAG = "FunctionSoundEditorLayout";

    /**
     * What identifies the periodic refresh message: handleMessage posts it again, and
     * releaseMediaPlayer removes it to stop the loop.
     */
    private static final int MESSAGE_REFRESH = 1000;

    private TextView mTxtTitle;
    private TrimView mTrimView;
    private EWaveformView mWaveformView;
    private TextView mTxtCurrent;
    private TextView mTxtDuration;
    private ImageView mImgVolume;
    private TextView mTxtVolume;
    private SeekBar mSeekBarVolume;

    private boolean isMute;
    /**
     * Volume the item had when it was loaded, from 0 to 1. Cancel puts it back, save compares it
     * with the item, and onPrepared applies it to the player.
     */
    private float mBeforeVolume = 1.0f;
    /**
     * Seek bar progress, from 0 to 100, that setMute restores when unmuting.
     */
    private int mBeforeMuteVolume;

    /**
     * Trim start and end recorded when the item was loaded. cancel and the cancel button restore
     * them.
     */
    private int mBeforeSeekTo;
    private int mBeforeSeekFrom;

    /**
     * Current trim range in milliseconds: mSeekTo is the start and mSeekFrom is the end, taken
     * from getPlayStartTime and getPlayEndTime. It stays -1 until an item is loaded.
     */
    private int mSeekTo = -1;
    private int mSeekFrom = -1;

    private MediaPlayer mMediaPlayer;
    /**
     * Set only in onPrepared. releaseMediaPlayer checks it before calling stop().
     */
    private boolean isPrepared;

    private SoundItem mSoundItem;
    private WeakHandler<FunctionSoundEditorLayout> mHandler = new WeakHandler<>(this);
    private CheapSoundFile mSoundFile;

    public FunctionSoundEditorLayout(Context context) {
        this(context, null);
    }

    public FunctionSoundEditorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSoundEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionSoundEditorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_function_sound_track, this);
        mTxtTitle = findViewById(R.id.txt_function_sound_track_title);
        mTrimView = findViewById(R.id.trim_function_sound_track);
        mWaveformView = findViewById(R.id.trim_function_sound_waveform);
        mTxtCurrent = findViewById(R.id.txt_function_sound_track_current);
        mTxtDuration = findViewById(R.id.txt_function_sound_track_duration);
        mImgVolume = findViewById(R.id.img_function_sound_track_volume);
        mTxtVolume = findViewById(R.id.txt_function_sound_track_volume);
        mSeekBarVolume = findViewById(R.id.seek_function_sound_track_volume);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        mImgVolume.setOnClickListener(this);

        mTrimView.setAudio(true);
        mTrimView.setOnTimeLineChangeListener(new TrimView.OnTimeLineChangeListener() {
            @Override
            public void onChanged(int seekTo, int seekFrom, boolean trimSeek) {
                // The new range replaces the current one, the player jumps to the new start, and
                // the shown length is refreshed before the change is reported.
                mSeekTo = seekTo;
                mSeekFrom = seekFrom;
                mMediaPlayer.seekTo(mSeekTo);
                updatePlayTime();

                if (mFunctionLayoutListener != null) {
                    mFunctionLayoutListener.onFunctionSoundTrackPlayTime(mSoundItem, mSeekTo, mSeekFrom);
                }
            }

            @Override
            public void onEnd(boolean end) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });

        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the pre-mute value; setProgress calls from setMute arrive
                // with fromUser false and leave it alone.
                if (fromUser) {
                    mBeforeMuteVolume = progress;
                    calculateVolumeValue(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                calculateVolumeValue(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                calculateVolumeValue(seekBar.getProgress());
            }
        });
    }

    private void calculateVolumeValue(int progress) {
        // Turns seek bar progress into a 0 to 1 volume rounded to two decimals, so progress 57
        // gives round(57.0) / 100 = 0.57.
        updateVolume(Math.round(progress * 0.01f * 100) / 100f);
    }

    public void setSoundTrackItem(SoundItem soundTrackItem) {
        // Call this only after init has bound the views.
        this.mSoundItem = soundTrackItem;

        // Decoding runs off the UI thread; the result is handed to the waveform view through the
        // handler. On IOException mSoundFile is cleared and null is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long delay1 = System.currentTimeMillis();
                try {
                    mSoundFile = CheapSoundFile.create(soundTrackItem.path, new CheapSoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            return true;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    mSoundFile = null;
                }
                LOG.i(TAG, "delay1 :" + (System.currentTimeMillis() - delay1));

                long delay2 = System.currentTimeMillis();
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWaveformView.setSoundFile(mSoundFile);
                        }
                    });
                }
                LOG.i(TAG, "delay2 :" + (System.currentTimeMillis() - delay2));
            }
        }).start();

        // The player does not exist yet at this point, so updateVolume here only sets the text,
        // the icon and the listener; onPrepared applies the volume to the player later. A stored
        // volume of 0.5 becomes progress 50.
        mBeforeVolume = soundTrackItem.volume;
        int progress = (int) (mBeforeVolume * 100);
        mSeekBarVolume.setProgress(progress);
        mBeforeMuteVolume = progress;
        updateVolume(mBeforeVolume);

        mTxtTitle.setText(soundTrackItem.title);
        // The trim view gets the source and maximum duration before the range, so setSeekTo works
        // against a loaded duration.
        mTrimView.setDataSource(soundTrackItem.path, soundTrackItem.getPlayMaxDuration());

        mSeekTo = soundTrackItem.getPlayStartTime();
        mSeekFrom = soundTrackItem.getPlayEndTime();
        // These snapshots are taken once per loaded item; later trims change only mSeekTo and
        // mSeekFrom.
        mBeforeSeekTo = mSeekTo;
        mBeforeSeekFrom = mSeekFrom;
        mTrimView.setSeekTo(mSeekTo, mSeekFrom);

        try {
            mMediaPlayer = new MediaPlayer();
            // prepareAsync returns at once. Playback, volume and the refresh loop all start only
            // here, after preparation finishes.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LOG.d(TAG, "onPrepared SeekTo:" + mSeekTo + " SeekFrom:" + mSeekFrom);
                    isPrepared = true;
                    volume(mBeforeVolume);
                    start();
                    updatePlayTime();
                    mHandler.sendEmptyMessage(MESSAGE_REFRESH);
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LOG.e(TAG, "onError:" + what + " - " + extra);
                    // Returning false lets MediaPlayer go on to call the completion listener,
                    // which seeks back and restarts.
                    return false;
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LOG.d(TAG, "onCompletion:");

                    // From API 26, SEEK_NEXT_SYNC moves to the sync frame at or after mSeekTo;
                    // older versions only have the plain seekTo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mMediaPlayer.seekTo(mSeekTo, MediaPlayer.SEEK_NEXT_SYNC);
                    } else {
                        mMediaPlayer.seekTo(mSeekTo);
                    }

                    // Restarting after the seek makes playback loop over the trimmed range instead
                    // of stopping at the end of the file.
                    mMediaPlayer.start();
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    LOG.d(TAG, "onSeekComplete");
                }
            });

            mMediaPlayer.setDataSource(soundTrackItem.path);
            mMediaPlayer.prepareAsync();

            Utils.requestAudioFocus(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SoundItem getSoundItem() {
        return mSoundItem;
    }

    /**
     * Starts or resumes playback and then pulls the position back inside the range when it lies
     * outside it. With a range of 2000 to 8000 ms, a position of 0 or 8000 seeks to 2000, while
     * 5000 is left alone.
     */
    private void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            int currentPosition = mMediaPlayer.getCurrentPosition();
            LOG.i(TAG, "start currentPosition:" + currentPosition + " mSeekTo:" + mSeekTo + " mSeekFrom:" + mSeekFrom);
            if (currentPosition < mSeekTo || currentPosition >= mSeekFrom) {
                LOG.i(TAG, "start seekTo:" + mSeekTo);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(mSeekTo, MediaPlayer.SEEK_NEXT_SYNC);
                } else {
                    mMediaPlayer.seekTo(mSeekTo);
                }
            }
        }
    }

    private void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    private void volume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public int getBeforeSeekTo() {
        return mBeforeSeekTo;
    }

    public int getBeforeSeekFrom() {
        return mBeforeSeekFrom;
    }

    public float getBeforeVolume() {
        return mBeforeVolume;
    }

    private void updateVolume(float volume) {
        // The percent text is truncated, so 0.5 shows as "50%".
        int volPercent = (int) (volume * 100);
        mTxtVolume.setText(String.format(Locale.getDefault(), "%d%%", volPercent));
        volume(volume);
        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionSoundVolumeChange(mSoundItem, volume);
        }

        // The mute state comes from the volume itself, so dragging to 0 also shows the muted icon.
        isMute = volume == 0;
        mImgVolume.setImageResource(isMute ? R.drawable.ico_no_volume : R.drawable.ico_volume);
    }

    /**
     * Muting saves the current progress and sets it to 0; unmuting restores the saved progress.
     * These setProgress calls arrive with fromUser false, so the volume is applied afterwards
     * through calculateVolumeValue.
     */
    private void setMute(boolean mute) {
        this.isMute = mute;
        if (isMute) {
            mBeforeMuteVolume = mSeekBarVolume.getProgress();
            mSeekBarVolume.setProgress(0);
        } else {
            mSeekBarVolume.setProgress(mBeforeMuteVolume);
        }
        calculateVolumeValue(mSeekBarVolume.getProgress());
    }

    private void updatePlayTime() {
        // Shows the length of the trimmed section, not the file; a range of 2000 to 8000 ms shows
        // 6000 ms formatted.
        mTxtDuration.setText(GOMMixApplication.getInstance().getString(R.string.total_duration, Utils.formatDuration(mSeekFrom - mSeekTo, true, true)));
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        pause();
    }

    /**
     * Resets only the trim range and the trim view; volume and the item's fields are restored by
     * the cancel button handler.
     */
    public void cancel() {
        mSeekTo = mBeforeSeekTo;
        mSeekFrom = mBeforeSeekFrom;
        mTrimView.setSeekTo(mSeekTo, mSeekFrom);
    }

    @Override
    public void onClick(View view) {
        // Clicks closer together than MIN_CLICK_INTERVAL after the last accepted one are ignored.
        // mLastClickTime is updated only when a click is accepted.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        FunctionLayoutListener.FunctionConfirm functionConfirm = new FunctionLayoutListener.FunctionConfirm();
        switch (view.getId()) {
            case R.id.btn_save:
                functionConfirm.save = true;
                functionConfirm.saveAll = false;
                StringBuilder sb = new StringBuilder();
                boolean concat = false;
                // Compares the values recorded at load with the item's current values to name what
                // was edited, giving "trim", "volume", "trim,volume" or an empty string.
                if (mBeforeSeekTo != mSoundItem.getPlayStartTime() || mBeforeSeekFrom != mSoundItem.getPlayEndTime()) {
                    sb.append("trim");
                    concat = true;
                }
                if (mBeforeVolume != mSoundItem.volume) {
                    if (concat) {
                        sb.append(",");
                    }
                    sb.append("volume");
                }
                SplunkClient.getInstance().sendEditAudio(getContext(), sb.toString().replaceAll("\\[|\\]", ""));
                break;
            // Delete is reported as save and delete set together.
            case R.id.btn_delete:
                functionConfirm.save = true;
                functionConfirm.delete = true;
                break;
            case R.id.btn_cancel:
                cancel();
                // The item fields go back to their loaded values before the listener is told of
                // the cancel.
                if (mSoundItem != null) {
                    mSoundItem.volume = mBeforeVolume;
                    mSoundItem.setPlayStartTime(mBeforeSeekTo);
                    mSoundItem.setPlayEndTime(mBeforeSeekFrom);
                }

                functionConfirm.save = false;
                functionConfirm.saveAll = false;
                break;
            case R.id.img_function_sound_track_volume:
                // Mute returns early, so the editor stays open and the player is not released.
                setMute(!isMute);
                return;
        }

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_EDIT_SOUND, functionConfirm);
        }

        // Save, delete and cancel all end by freeing the player, stopping the refresh loop and
        // clearing the waveform.
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // stop() throws before the player is prepared; release() alone frees one still
            // preparing.
            if (isPrepared) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
        // Without this the refresh loop would keep posting itself after the player is gone.
        mHandler.removeMessages(MESSAGE_REFRESH);
        mWaveformView.setSoundFile(null);

        Utils.abandonAudioFocus(getContext());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the editor releases playback even when no button was pressed; a later release
        // finds mMediaPlayer null and skips the player steps.
        if (visibility == GONE) {
            releaseMediaPlayer();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When the player is playing and has passed the end or sits before the start of the range,
        // it seeks back to mSeekTo. The trim view and current-time text follow the position on
        // each tick.
        if (mMediaPlayer != null) {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            LOG.i(TAG, "currentPosition:" + currentPosition + " seekTo:" + mSeekTo);
            if (mMediaPlayer.isPlaying() && (currentPosition >= mSeekFrom || currentPosition < mSeekTo)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(mSeekTo, MediaPlayer.SEEK_NEXT_SYNC);
                } else {
                    mMediaPlayer.seekTo(mSeekTo);
                }
            }
            mTrimView.setCurrentPosition(currentPosition);
            mTxtCurrent.setText(Utils.formatDuration(currentPosition, true, true));
        }
        // The message is posted again on every call, even with no player, at 1000 / 60 = 16 ms in
        // integer division; only removeMessages in releaseMediaPlayer ends the loop.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 1000 / 60);
        return false;
    }
}
