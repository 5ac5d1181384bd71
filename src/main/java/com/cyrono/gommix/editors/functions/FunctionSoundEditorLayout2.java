/*
 * Edits one sound item on the timeline: its trim range through TrimView, and its volume through a
 * seek bar and a mute toggle, with a waveform decoded on a background thread. setSoundTrackItem
 * must run first. It saves the item's start, end and volume in the mBefore fields, which cancel
 * restores and the save click compares to build an edit flag. Trim and volume changes go to
 * mFunctionLayoutListener as they happen. When a MediaPlayer is present, it is paused, seeked and
 * kept looping inside the trim range by a 16 ms MESSAGE_REFRESH cycle in handleMessage. Save,
 * delete and cancel report through onFunctionFinish and then release the player.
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

public class FunctionSoundEditorLayout2 extends BaseFunctionLayout implements View.OnClickListener, Handler.Callback {
    /**
     * Message code for the refresh cycle; handleMessage queues it again every 16 ms and
     * releaseMediaPlayer removes any pending one.
     */
    private static final int MESSAGE_REFRESH = 1000;
    private static final String TAG = "FunctionSoundEditorLayout";

    private TextView mTxtTitle;
    private TrimView mTrimView;
    private TextView mTxtCurrent;
    private TextView mTxtDuration;
    private ImageView mImgVolume;
    private TextView mTxtVolume;
    private SeekBar mSeekBarVolume;
    /**
     * True when the applied volume is exactly zero; updateVolume recomputes it and a tap on the
     * volume icon flips it through setMute.
     */
    private boolean isMute;

    private EWaveformView mWaveformView;

    private SoundItem mSoundItem;

    /**
     * Item volume on a 0.0 to 1.0 scale as read by setSoundTrackItem; the cancel click writes it
     * back and the save click compares against it.
     */
    private float mBeforeVolume = 1.0f;
    /**
     * Seek bar progress that unmuting restores.
     */
    private int mBeforeMuteVolume;
    /**
     * Current trim start in milliseconds, taken from TrimView's fromTime; -1 until an item is set.
     */
    private int mSeekTo = -1;
    /**
     * Current trim end in milliseconds, taken from TrimView's toTime; playback jumps back to
     * mSeekTo once the position reaches it.
     */
    private int mSeekFrom = -1;
    /**
     * Trim start and end read by setSoundTrackItem, used by cancel to roll back and by the save
     * click to detect a trim edit.
     */
    private int mBeforeSeekTo;
    private int mBeforeSeekFrom;

    /**
     * Every use checks for null first, so playback steps do nothing while it is null;
     * releaseMediaPlayer stops it, releases it and clears it.
     */
    private MediaPlayer mMediaPlayer;
    private CheapSoundFile mSoundFile;

    /**
     * Carries the waveform result from the decoding thread and runs the MESSAGE_REFRESH cycle.
     */
    private WeakHandler<FunctionSoundEditorLayout2> mHandler = new WeakHandler<>(this);

    public FunctionSoundEditorLayout2(Context context) {
        this(context, null);
    }

    public FunctionSoundEditorLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionSoundEditorLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FunctionSoundEditorLayout2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout, routes the three buttons and the volume icon to onClick, and installs
     * listeners so trim and volume edits take effect while the user drags.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.layout_function_sound_track, this);

        mTxtTitle = findViewById(R.id.txt_function_sound_track_title);
        mTrimView = findViewById(R.id.trim_function_sound_track);
        mWaveformView = findViewById(R.id.trim_function_sound_waveform);
        mTxtCurrent = findViewById(R.id.txt_function_sound_track_current);
        mTxtDuration = findViewById(R.id.txt_function_sound_track_duration);
        mImgVolume = findViewById(R.id.img_function_sound_track_volume);
        mTxtVolume = findViewById(R.id.txt_function_sound_track_volume);
        mSeekBarVolume = findViewById(R.id.seek_function_sound_track_volume);

        (findViewById(R.id.btn_cancel)).setOnClickListener(this);
        (findViewById(R.id.btn_save)).setOnClickListener(this);
        (findViewById(R.id.btn_delete)).setOnClickListener(this);
        mImgVolume.setOnClickListener(this);

        mTrimView.setAudio(true);
        mTrimView.setOnTimeLineChangeListener(new TrimView.OnTimeLineChangeListener() {
            @Override
            public void onChanged(int fromTime, int toTime, boolean isDrag) {
                // The range is stored before updatePlayTime runs, because that method computes the
                // shown duration from it.
                mSeekTo = fromTime;
                mSeekFrom = toTime;
                if (mMediaPlayer != null) {
                    pause();
                    // The player stays paused at the new start until onEnd resumes it.
                    mMediaPlayer.seekTo(fromTime);
                }

                updatePlayTime();
                if (mFunctionLayoutListener != null) {
                    mFunctionLayoutListener.onFunctionSoundTrackPlayTime(mSoundItem, fromTime, toTime);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (mFunctionLayoutListener != null) {
                    if (mMediaPlayer != null) {
                        LOG.i(TAG, "onProgress:" + progress);
                        pause();
                        mMediaPlayer.seekTo(progress);
                    } else {
                        // With no local player, the trim-view position becomes a time relative to
                        // the item's play start for the outside preview; for example, progress
                        // 3000 with start 1000 seeks to 2000.
                        int seekTo = progress - mSoundItem.getPlayStartTime();
                        LOG.i(TAG, "onProgress:" + progress + " seekTo:" + seekTo);
                        mTxtCurrent.setText(Utils.formatDuration(Math.round(seekTo), true, true));
                        mFunctionLayoutListener.onFunctionSeek(seekTo);
                    }
                }
            }

            @Override
            public void onEnd(boolean isDrag) {
                // Resumes the player paused by onChanged or onProgress; does nothing without one.
                play();
            }
        });

        mSeekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Keeps the user's last non-zero level so unmuting returns to it.
                    if (progress > 0) mBeforeMuteVolume = progress;
                    // Calls to setProgress from code arrive with fromUser false, so only drags
                    // reach this line; setMute applies its own change.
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

    /**
     * Maps seek bar progress to a gain rounded to two decimals, for example progress 57 gives 0.57
     * and progress 100 gives 1.0.
     */
    private void calculateVolumeValue(int progress) {
        updateVolume(Math.round((progress * 0.01f) * 100.f) / 100.f);
    }

    /**
     * setUpdateCurrentTime and the save click read mSoundItem without a null check, so this must
     * run before them.
     */
    public void setSoundTrackItem(final SoundItem soundTrackItem) {
        mSoundItem = soundTrackItem;

        // The sound file is decoded off the UI thread. If create throws, mSoundFile is cleared
        // and the waveform is set with null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long init = System.currentTimeMillis();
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
                LOG.i(TAG, "delay1 :" + (System.currentTimeMillis() - init));
                long init2 = System.currentTimeMillis();

                // Hands the decoded file, or null, back through mHandler so the waveform view is
                // set outside this worker thread.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWaveformView.setSoundFile(mSoundFile);
                        }
                    });
                }

                LOG.i(TAG, "delay2 :" + (System.currentTimeMillis() - init2));
            }
        }).start();

        // Sets the seek bar and the unmute level from the item's volume (0.5 gives progress 50),
        // then applies it, which also notifies the listener.
        int progress = (int) ((mBeforeVolume = soundTrackItem.volume) * 100);
        mSeekBarVolume.setProgress(progress);
        mBeforeMuteVolume = progress;
        updateVolume(mBeforeVolume);
        mTxtTitle.setText(soundTrackItem.title);

        mTrimView.setDataSource(soundTrackItem.path, soundTrackItem.getPlayMaxDuration());
        // The working range and its saved copy both start at the item's current play start and
        // end.
        mSeekTo = mBeforeSeekTo = soundTrackItem.getPlayStartTime();
        mSeekFrom = mBeforeSeekFrom = soundTrackItem.getPlayEndTime();
        mTrimView.setSeekTo(mSeekTo, mSeekFrom);
    }

    public SoundItem getSoundItem() {
        return mSoundItem;
    }

    /**
     * Converts a timeline time to a position in the source file: currentTime minus the item's
     * timeline offset plus its trimmed start, for example 5000 - 2000 + 1000 = 4000.
     */
    public void setUpdateCurrentTime(int currentTime) {
        int startTime = mSoundItem.getPlayStartTime();
        int offsetTime = mSoundItem.getPlayOffset();
        int seekTo = currentTime - offsetTime + startTime;
        LOG.i(TAG,
                "setUpdateCurrentTime:" + currentTime + " offsetTime:" + offsetTime + " startTime:" + startTime + " / "
                        + seekTo);
        mTrimView.setCurrentPosition(seekTo);
        mTxtCurrent.setText(Utils.formatDuration(Math.round(seekTo), true, true));
    }

    /**
     * Starts the player and, if its position lies outside [mSeekTo, mSeekFrom), jumps to the trim
     * start.
     */
    private void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();

            int currentPosition = mMediaPlayer.getCurrentPosition();
            LOG.i(TAG, "start currentPosition:" + currentPosition + " mSeekTo:" + mSeekTo + " mSeekFrom:" + mSeekFrom);

            if (currentPosition < mSeekTo || currentPosition >= mSeekFrom) {
                LOG.i(TAG, "start seekTo:" + mSeekTo);
                // The two-argument seek with SEEK_NEXT_SYNC only exists from API 26.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mMediaPlayer.seekTo(mSeekTo, MediaPlayer.SEEK_NEXT_SYNC);
                } else {
                    mMediaPlayer.seekTo(mSeekTo);
                }
            }
        }
    }

    private void pause() {
        if (mMediaPlayer != null) mMediaPlayer.pause();
    }

    private void play() {
        if (mMediaPlayer != null) mMediaPlayer.start();
    }

    private void volume(float value) {
        if (mMediaPlayer != null) mMediaPlayer.setVolume(value, value);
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

    /**
     * Applies a gain in one place: the percent label, the player, the listener and the mute icon.
     * The label truncates to a whole percent, so 0.5 shows 50%.
     */
    private void updateVolume(float value) {
        mTxtVolume.setText(String.format(Locale.getDefault(), "%d%%", (int) (value * 100)));
        volume(value);

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionSoundVolumeChange(mSoundItem, value);
        }

        // Mute means exact equality with zero, so any non-zero gain shows the volume icon.
        isMute = (value == 0.0f);
        mImgVolume.setImageResource(isMute ? R.drawable.ico_no_volume : R.drawable.ico_volume);
    }

    /**
     * Muting saves the current progress and drops it to 0; unmuting restores mBeforeMuteVolume.
     * calculateVolumeValue is called here because this setProgress reports fromUser false, and the
     * seek bar listener ignores that.
     */
    private void setMute(boolean mute) {
        isMute = mute;
        if (isMute) {
            mBeforeMuteVolume = mSeekBarVolume.getProgress();
            mSeekBarVolume.setProgress(0);
        } else {
            mSeekBarVolume.setProgress(mBeforeMuteVolume);
        }

        calculateVolumeValue(mSeekBarVolume.getProgress());
    }

    private void updatePlayTime() {
        // Length of the trimmed range; for example, start 1000 and end 4500 give 3500 ms.
        int duration = mSeekFrom - mSeekTo;

        mTxtDuration.setText(GOMMixApplication.getInstance()
                .getString(R.string.total_duration, Utils.formatDuration(duration, true, true)));
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        pause();
    }

    /**
     * Restores only the trim range in this view; the cancel click also puts the item's volume,
     * start and end back.
     */
    public void cancel() {
        mSeekTo = mBeforeSeekTo;
        mSeekFrom = mBeforeSeekFrom;
        mTrimView.setSeekTo(mSeekTo, mSeekFrom);
    }

    @Override
    public void onClick(View v) {
        // Taps within MIN_CLICK_INTERVAL of the previous accepted tap are dropped.
        if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) return;
        mLastClickTime = SystemClock.elapsedRealtime();

        FunctionLayoutListener.FunctionConfirm confirm = new FunctionLayoutListener.FunctionConfirm();
        int id = v.getId();
        if (id == R.id.btn_save) {
            confirm.save = true;
            confirm.saveAll = false;

            StringBuilder editFlag = new StringBuilder();
            boolean editedPrevious = false;
            // Compares the saved values with the item's current ones: a changed start or end adds
            // one "trim" entry, and a changed volume as well gives "trim,volume".
            if (mBeforeSeekTo != mSoundItem.getPlayStartTime()) {
                editFlag.append("trim");
                editedPrevious = true;
            } else if (mBeforeSeekFrom != mSoundItem.getPlayEndTime()) {
                editFlag.append("trim");
                editedPrevious = true;
            }

            if (mBeforeVolume != mSoundItem.volume) {
                if (editedPrevious) editFlag.append(",");
                editFlag.append("volume");
            }
            // Square brackets are stripped from the flag before it is sent.
            SplunkClient.getInstance().sendEditAudio(getContext(), editFlag.toString().replaceAll("\\[|\\]", ""));
        } else if (id == R.id.btn_delete) {
            confirm.save = true;
            confirm.delete = true;
        } else if (id == R.id.btn_cancel) {
            cancel();
            if (mSoundItem != null) {
                mSoundItem.volume = mBeforeVolume;
                mSoundItem.setPlayStartTime(mBeforeSeekTo);
                mSoundItem.setPlayEndTime(mBeforeSeekFrom);
            }
            confirm.save = false;
            confirm.saveAll = false;
        } else if (id == R.id.img_function_sound_track_volume) {
            // The mute toggle returns early, so it neither finishes the function nor releases the
            // player.
            setMute(!isMute);
            return;
        }

        if (mFunctionLayoutListener != null) {
            mFunctionLayoutListener.onFunctionFinish(FunctionLayoutListener.FUNCTION_EDIT_SOUND, confirm);
        }

        // Each finishing click releases the player, stops the refresh cycle and clears the
        // waveform.
        releaseMediaPlayer();
    }

    /**
     * Can run more than once; after the first call the player step is skipped because the field is
     * null.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        mHandler.removeMessages(MESSAGE_REFRESH);

        mWaveformView.setSoundFile(null);

        Utils.abandonAudioFocus(getContext());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding the layout with GONE releases playback the same way a finishing click does.
        if (visibility == GONE) {
            releaseMediaPlayer();
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (mMediaPlayer != null) {
            int currentPosition = mMediaPlayer.getCurrentPosition();

            LOG.i(TAG, "currentPosition:" + currentPosition + " seekTo:" + mSeekTo);

            // Loop playback inside the trimmed range
            if (mMediaPlayer.isPlaying()) {
                // While playing, a position at or past the trim end, or before the start, jumps
                // back to mSeekTo; with range 1000 to 4500, position 4510 goes to 1000.
                if (currentPosition >= mSeekFrom || currentPosition < mSeekTo) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mMediaPlayer.seekTo(mSeekTo, MediaPlayer.SEEK_NEXT_SYNC);
                    } else {
                        mMediaPlayer.seekTo(mSeekTo);
                    }
                }
            }

            // The trim view and the time label follow the player's position even while it is
            // paused.
            mTrimView.setCurrentPosition(currentPosition);
            mTxtCurrent.setText(Utils.formatDuration(currentPosition, true, true));
        }

        // Queues itself again every 16 ms, so the cycle goes on until releaseMediaPlayer removes
        // the pending message.
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, 16);

        return false;
    }
}
