/*
 * Tests whether a media file can be opened by preparing a paused ExoPlayer on it and reporting the
 * result to the caller's listener. isSupportedVideo stores the listener and starts preparation;
 * the player's callbacks then pass on only the ready state or an error. The caller hears back
 * either way and must call release afterwards to free the player; after that, isSupportedVideo
 * does nothing.
 */
package com.cyrono.gommix.player;

import android.content.Context;

import com.cyrono.gommix.utils.LOG;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

public class GExoPlayerUtil implements Player.Listener {
    private static final String TAG = "GExoPlayerUtil";
    private ExoPlayer exoPlayer;
    private Player.Listener mEventListener;
    private DataSource.Factory mediaDataSourceFactory;

    public GExoPlayerUtil(Context context) {
        mediaDataSourceFactory = new DefaultDataSource.Factory(context);
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.setSeekParameters(SeekParameters.DEFAULT);
        exoPlayer.addListener(this);
    }

    /**
     * Each call replaces the listener and adds another source to the player's playlist instead of
     * replacing the earlier one. It uses the default extractors without the edit-list flags.
     */
    public void isSupportedVideo(String path, Player.Listener eventListener) {
        mEventListener = eventListener;
        if (exoPlayer != null) {
            ProgressiveMediaSource mediaSource =
                    new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(new MediaItem.Builder().setUri(path).build());
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.addMediaSource(mediaSource);
            exoPlayer.prepare();
            LOG.i(TAG, "isSupportedVideo:" + path);
        }
    }

    public void release() {
        if (exoPlayer != null) {
            exoPlayer.clearVideoSurface();

            exoPlayer.removeListener(this);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        mEventListener = null;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        // Buffering, idle and ended states are dropped; only STATE_READY reaches the listener as
        // the sign of success.
        if (playbackState == Player.STATE_READY) {
            if (mEventListener != null) {
                mEventListener.onPlaybackStateChanged(playbackState);
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (mEventListener != null) {
            mEventListener.onPlayerError(error);
        }
    }
}
