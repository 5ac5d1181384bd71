/*
 * Wraps one MediaPlayer for a single SoundItem on the timeline, creating it when the timeline time
 * falls inside the item and releasing it otherwise. Timeline milliseconds are mapped to a position
 * in the source file in seek, using the item's play offset, play duration and play start time. A
 * command issued before preparation is kept in lastCommand, with the time in mCurrentPlayTime, so
 * the prepared listener can replay a play or a seek. Volume follows the enabled flag and the
 * item's volume.
 */
package com.cyrono.gommix.editors.timeline.sound;

import android.media.MediaPlayer;

import com.cyrono.gommix.utils.LOG;

import java.io.IOException;

public class SoundPlayer {
    private final static String TAG = "GAudio_SoundPlayer";

    private final SoundItem soundItem;
    /**
     * Null before initPlayer and after releasePlayer; every method that touches the player checks
     * this first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Gates isPlaying, the seek and updateVolume; reset to false on release so a new player must
     * be prepared again.
     */
    private boolean isPrepared;
    /**
     * Codes recording the last requested action, read by the prepared listener to decide whether
     * to start and seek, seek only, or do nothing.
     */
    private final int COMMAND_IDLE = 0;
    private final int COMMAND_PLAY = 1;
    private final int COMMAND_PAUSE = 2;
    private final int COMMAND_SEEK = 3;

    private int lastCommand = COMMAND_IDLE;
    private boolean isEnabled = true;
    /**
     * Last timeline time in ms passed to availablePlaytime or seek; the prepared listener seeks to
     * it.
     */
    private int mCurrentPlayTime = 0;

    public SoundPlayer(SoundItem soundItem) {
        this.soundItem = soundItem;
    }

    public SoundItem getSoundItem() {
        return soundItem;
    }

    /**
     * Keeps a player only while currentPlayTime lies inside the item's playable range, and frees
     * it otherwise.
     */
    public void initPlayer(int currentPlayTime) {
        if (soundItem.availablePlaytime(currentPlayTime)) {
            initPlayer();
        } else {
            releasePlayer();
        }
    }

    /**
     * Also stores the time as a side effect, so every range check updates the position the
     * prepared listener will seek to.
     */
    public boolean availablePlaytime(int currentPlayTime) {
        this.mCurrentPlayTime = currentPlayTime;
        return soundItem.availablePlaytime(currentPlayTime);
    }

    /**
     * Does nothing if a player already exists; on IOException the new player is released, leaving
     * mediaPlayer null again.
     */
    public void initPlayer() {
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(soundItem.path);
                mediaPlayer.prepare();

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LOG.d(TAG, "onPrepared:" + soundItem.title + " lastCommand:" +lastCommand);
                        isPrepared = true;
                        updateVolume();
                        if (lastCommand == COMMAND_PLAY) {
                            start();
                            seek(mCurrentPlayTime);
                        } else if (lastCommand == COMMAND_SEEK) {
                            seek(mCurrentPlayTime);
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LOG.e(TAG, "onError what:" + what + " extra:" + extra + " lastCommand:" +lastCommand);
                        // Returning false tells MediaPlayer the error was not handled, so its
                        // completion listener is called.
                        return false;
                    }
                });
                LOG.v(TAG, "initPlayer Track[" + soundItem.getTrackIndex() +"] title:" + soundItem.title);
            } catch (IOException e) {
                e.printStackTrace();
                releasePlayer();
            }
        }
    }

    /**
     * Drives the player from the timeline clock: inside the item's range a stopped player is
     * started and seeked to msec, outside it the player is paused.
     */
    public void setUpdateCurrentTime(int msec) {
        boolean isAvailablePlaytime = availablePlaytime(msec);
        if (availablePlaytime(msec)) {
            if (!isPlaying()) {
                start();
                seek(msec);
            }
        } else {
            pause();
        }
    }

    public boolean isPlaying() {
        // Checks isPrepared so MediaPlayer.isPlaying is only asked of a prepared player.
        return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null) {
            lastCommand = COMMAND_PLAY;
            if (!isPlaying()) {
                mediaPlayer.start();
                LOG.i(TAG, "start()");
                lastCommand = COMMAND_IDLE;
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            lastCommand = COMMAND_PAUSE;
            if (isPlaying()) {
                mediaPlayer.pause();
                LOG.i(TAG, "----------pause()");
            }
            lastCommand = COMMAND_IDLE;
        }
    }

    public void seek(int msec) {
        mCurrentPlayTime = msec;
        if (mediaPlayer != null) {
            lastCommand = COMMAND_SEEK;
            if (isPrepared) {
                // Example: play offset 5000, play duration 3000, play start time 1000; msec 6500
                // gives diff 1500, inside 0..3000, so the file is seeked to 2500; msec 4000 gives
                // diff -1000 and no seek happens.
                int diff = msec - soundItem.getPlayOffset();
                if (diff >= 0 && diff <= soundItem.getPlayDuration()) {
                    int realSeekTo = soundItem.getPlayStartTime() + diff;
                    mediaPlayer.seekTo(realSeekTo);
                    LOG.i(TAG, "seekTo msec:" + msec + " diff:" + diff + " getPlayOffset:" + soundItem.getPlayOffset()+ " realSeekTo:" + (realSeekTo));
                }
                // Reached only when prepared; otherwise lastCommand stays COMMAND_SEEK for the
                // prepared listener to replay.
                lastCommand = COMMAND_IDLE;
            }
        }
    }

    public void setAudioEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        updateVolume();
    }

    public void updateVolume() {
        if (mediaPlayer != null && isPrepared) {
            // Disabling mutes both channels to 0 without pausing, so playback position keeps
            // advancing.
            mediaPlayer.setVolume((isEnabled ? soundItem.volume : 0), (isEnabled ? soundItem.volume : 0));
        }
    }

    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            isPrepared = false;
            LOG.e(TAG, "releasePlayer Track[" + soundItem.getTrackIndex() +"] title:" + soundItem.title);
        }
    }
}
