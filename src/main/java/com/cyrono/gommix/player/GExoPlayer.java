/*
 * Plays a list of video clips one at a time through a single ExoPlayer, with a separate
 * GAudioPlayer for added sound items, behind simple start, pause and seek calls. setDataSource
 * turns each item path into a progressive media source and keeps them in a
 * ConcatenatingMediaSource. The player is never prepared with the whole sequence, only with one
 * child source at a time, chosen by index in changeTrackIndex, which also applies that item's
 * speed and volume. The class registers itself as the ExoPlayer listener and relays some events to
 * one outside listener. The list form of setDataSource must run before hasNext, moveDataSource,
 * removeDataSource, addDataSource, clear or changeTrackIndex, since they all use the source it
 * creates.
 */
package com.cyrono.gommix.player;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.cyrono.gommix.editors.timeline.TrackItem;
import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.utils.LOG;
import com.cyrono.gommix.utils.Utils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;

public class GExoPlayer implements Player.Listener {
    private static final String TAG = "GExoPlayer";
    private ExoPlayer exoPlayer;
    private final GAudioPlayer audioPlayer;
    private final Context mContext;
    /**
     * Holds at most one outside listener: addListener replaces it and removeListener clears it.
     */
    private Player.Listener mEventListener;
    private final DataSource.Factory mediaDataSourceFactory;
    /**
     * Holds one child source per track item, in the same order as mTrackItems; it is used as an
     * indexed store of sources.
     */
    private ConcatenatingMediaSource mConcatenatingMediaSource;
    private ArrayList<TrackItem> mTrackItems;
    private boolean isLoop = false;
    private int mCurrentIndex = 0;
    /**
     * Kept so release can detach the same view by its type.
     */
    private View surfaceView;

    public GExoPlayer(Context context) {
        mContext = context;
        mediaDataSourceFactory = new DefaultDataSource.Factory(context);
        exoPlayer = new ExoPlayer.Builder(context).build();
        exoPlayer.setSeekParameters(SeekParameters.DEFAULT);
        exoPlayer.addListener(this);
        audioPlayer = new GAudioPlayer();
    }

    public void addListener(Player.Listener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * The argument is ignored; whatever listener is set is cleared.
     */
    public void removeListener(Player.Listener eventListener) {
        mEventListener = null;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public void setSurface(Surface surface) {
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(surface);
        }
    }

    /**
     * The player attaches only a SurfaceView or a TextureView; any other View is still stored but
     * never attached.
     */
    public void setSurfaceView(View surfaceView) {
        if (exoPlayer != null && surfaceView != null) {
            if (surfaceView instanceof SurfaceView) {
                exoPlayer.setVideoSurfaceView((SurfaceView) surfaceView);
            } else if (surfaceView instanceof TextureView) {
                exoPlayer.setVideoTextureView((TextureView) surfaceView);
            }
            this.surfaceView = surfaceView;
        }
    }

    /**
     * True when at least one source follows position; with 3 sources, size - 1 is 2, so position 1
     * gives true and position 2 gives false.
     */
    public boolean hasNext(int position) {
        return mConcatenatingMediaSource.getSize() - 1 > position;
    }

    public void setDataSource(String path, boolean playWhenReady) {
        if (exoPlayer != null) {
            // Edit lists in MP4 and fragmented MP4 files are ignored, so samples play on their raw
            // timestamps without edit-list offsets; every source built in this class uses the same
            // flags.
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
            defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(new MediaItem.Builder().setUri(path).build());
            // playWhenReady is set before prepare so that, when true, playback begins on its own
            // once enough is buffered.
            exoPlayer.setPlayWhenReady(playWhenReady);
            exoPlayer.prepare(mediaSource);
        }
    }

    public void setDataSource(String path, boolean playWhenReady, int startTimeSec) {
        if (exoPlayer != null) {
            DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
            defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
            defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(new MediaItem.Builder().setUri(path).build());
            ClippingMediaSource clippingMediaSource = new ClippingMediaSource(mediaSource, startTimeSec * 1000L);
            exoPlayer.setPlayWhenReady(playWhenReady);
            exoPlayer.prepare(clippingMediaSource);
            // This variant mutes the video player after preparing it.
            exoPlayer.setVolume(0.0f);
        }
    }

    /**
     * Becomes true on the first list passed to setDataSource and picks between building new
     * sources and appending to them; clear and stop set it back to false.
     */
    private boolean isPrepared;

    /**
     * On the first call this builds a new concatenating source, prepares the player paused with
     * only child 0, and applies item 0's speed and volume; an empty list then fails at
     * getMediaSource(0). Later calls append a source for every item in items to the existing ones
     * without removing any.
     */
    public void setDataSource(ArrayList<TrackItem> items) {
        mTrackItems = items;

        if (exoPlayer != null) {
            if (!isPrepared) {
                isPrepared = true;
                mConcatenatingMediaSource = new ConcatenatingMediaSource();
                for (TrackItem item : items) {
                    DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                    defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                    defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(new MediaItem.Builder().setUri(item.path).build());
                    if (mediaSource != null) {
                        mConcatenatingMediaSource.addMediaSource(mediaSource);
                    }
                }
                exoPlayer.setPlayWhenReady(false);
                // Only the first child is prepared; changeTrackIndex moves the player to later
                // ones.
                exoPlayer.prepare(mConcatenatingMediaSource.getMediaSource(0));

                float speed = mTrackItems.get(0).speed;
                float volume = mTrackItems.get(0).volume;
                setSpeed(speed);
                setVolume(volume);
            } else {
                for (TrackItem item : items) {
                    DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                    defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                    defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(new MediaItem.Builder().setUri(item.path).build());
                    if (mediaSource != null) {
                        mConcatenatingMediaSource.addMediaSource(mediaSource);
                    }
                }
            }
        }
    }

    /**
     * Only the sources move; mTrackItems is left as it is, so the caller must reorder its list to
     * match, or changeTrackIndex will apply the wrong speed and volume.
     */
    public void moveDataSource(int fromIndex, int toIndex) {
        mConcatenatingMediaSource.moveMediaSource(fromIndex, toIndex);
    }

    public void removeDataSource(int index) {
        mConcatenatingMediaSource.removeMediaSource(index);
    }

    /**
     * Builds sources for items fromIndex up to but not including toIndex and inserts them at
     * fromIndex; for example, 2 and 4 put items 2 and 3 at positions 2 and 3. If toIndex is not
     * above fromIndex, nothing is added. The library runs actionOnCompletion on handler once the
     * insertion has been applied.
     */
    public void addDataSource(ArrayList<TrackItem> items, int fromIndex, int toIndex, Handler handler,
                              Runnable actionOnCompletion) {
        mTrackItems = items;
        if (exoPlayer != null) {
            List<MediaSource> mediaSources = new ArrayList<>();
            for (int i = fromIndex; i < toIndex; i++) {
                TrackItem item = items.get(i);
                DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
                defaultExtractorsFactory.setMp4ExtractorFlags(Mp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                defaultExtractorsFactory.setFragmentedMp4ExtractorFlags(FragmentedMp4Extractor.FLAG_WORKAROUND_IGNORE_EDIT_LISTS);
                ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory, defaultExtractorsFactory).createMediaSource(new MediaItem.Builder().setUri(item.path).build());
                if (mediaSource != null) {
                    mediaSources.add(mediaSource);
                }
            }

            mConcatenatingMediaSource.addMediaSources(fromIndex, mediaSources, handler, actionOnCompletion);
        }
    }

    /**
     * Resetting isPrepared makes the next setDataSource build a new concatenating source and
     * prepare the player again.
     */
    public void clear() {
        mConcatenatingMediaSource.clear();
        isPrepared = false;
    }

    public void setAudioSource(SoundItem item) {
        if (audioPlayer != null) {
            audioPlayer.setAudioSource(item);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        if (audioPlayer != null) {
            audioPlayer.setAudioEnabled(enabled);
        }
    }

    public void changeSeekMode(SeekParameters seekParameters) {
        if (exoPlayer != null) {
            exoPlayer.setSeekParameters(seekParameters);
        }
    }

    /**
     * Prepares the player with the child source at position, resetting position and state, and
     * leaves playWhenReady as it was. It then reads speed and volume from mTrackItems at the same
     * index, so the item list and the sources must stay aligned.
     */
    public void changeTrackIndex(int position) {
        mCurrentIndex = position;
        LOG.v(TAG, "changeTrackIndex:" + position);
        MediaSource source = mConcatenatingMediaSource.getMediaSource(position);
        if (source != null) {
            exoPlayer.prepare(source, true, true);
        }

        float speed = mTrackItems.get(position).speed;
        float volume = mTrackItems.get(position).volume;
        setSpeed(speed);
        setVolume(volume);
    }

    /**
     * Buffering counts as not playing even when play is requested, since the player must be in
     * STATE_READY.
     */
    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_READY && exoPlayer.getPlayWhenReady();
    }

    public boolean isEnded() {
        return exoPlayer != null && exoPlayer.getPlaybackState() == Player.STATE_ENDED;
    }

    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
        if (audioPlayer != null) {
            audioPlayer.start();
        }
        // Audio focus is requested even if the video player has already been released.
        Utils.requestAudioFocus(mContext);
    }

    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            // The sound player is paused only while the video player exists, because this call
            // sits inside that check.
            if (audioPlayer != null) {
                audioPlayer.pause();
            }
        }
    }

    public void seekTo(long positionMs) {
        LOG.d(TAG, "seekTo:" + positionMs);
        if (exoPlayer != null) {
            exoPlayer.seekTo(positionMs);
        }
    }

    public void seekToAudio(int positionMs) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(positionMs);
        }
    }

    public void setAudioUpdateCurrentTime(int currentTime) {
        if (audioPlayer != null) {
            audioPlayer.setUpdateCurrentTime(currentTime);
        }
    }

    public void removeAudioSource(SoundItem item) {
        if (audioPlayer != null) {
            audioPlayer.removeAudioSource(item);
        }
    }

    public void removeAudioSources() {
        if (audioPlayer != null) {
            audioPlayer.releaseAll();
        }
    }

    public int getDuration() {
        if (exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            // C.TIME_UNSET, reported while the duration is not yet known, becomes 0; otherwise
            // milliseconds are cast to int.
            return duration == C.TIME_UNSET ? 0 : (int) duration;
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (exoPlayer != null) {
            return (int) exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void setVolume(float volume) {
        if (exoPlayer != null) {
            exoPlayer.setVolume(volume);
        }
    }

    public void setAudioVolume(SoundItem item) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(item);
        }
    }

    public void setSpeed(float speed) {
        if (exoPlayer != null) {
            // The one-argument constructor leaves pitch at 1, so 2.0 plays twice as fast at normal
            // pitch.
            PlaybackParameters parameters = new PlaybackParameters(speed);
            exoPlayer.setPlaybackParameters(parameters);
        }
    }

    public void setRepeatMode(@Player.RepeatMode int repeatMode) {
        if (exoPlayer != null) {
            exoPlayer.setRepeatMode(repeatMode);
        }
    }

    public void setLoop(boolean isLoop) {
        // Only stored here; the player's actual looping is set through setRepeatMode.
        this.isLoop = isLoop;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            // Clearing isPrepared makes the next list passed to setDataSource build fresh sources.
            isPrepared = false;
        }
    }

    /**
     * Surfaces are detached and this object is removed as a listener before stop, so no events
     * reach the outside listener during teardown. exoPlayer is then set to null, which turns later
     * guarded calls into no-ops. Audio focus is given up even when the player was already
     * released.
     */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.clearVideoSurface();
            if (surfaceView != null) {
                if (surfaceView instanceof SurfaceView) {
                    exoPlayer.clearVideoSurfaceView((SurfaceView) surfaceView);
                }

                if (surfaceView instanceof TextureView) {
                    exoPlayer.clearVideoTextureView((TextureView) surfaceView);
                }
            }

            exoPlayer.removeListener(this);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        Utils.abandonAudioFocus(mContext);
    }

    /**
     * The overrides from here to the end relay seven player events to the outside listener when
     * one is set; any other event reaches no one.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        if (mEventListener != null) {
            mEventListener.onPlayerError(error);
        }
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
        if (mEventListener != null) {
            // Error changes, including a cleared error, are forwarded as error changes.
            mEventListener.onPlayerErrorChanged(error);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
        if (mEventListener != null) {
            mEventListener.onVideoSizeChanged(videoSize);
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
        if (mEventListener != null) {
            mEventListener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        if (mEventListener != null) {
            mEventListener.onPlaybackStateChanged(playbackState);
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        if (mEventListener != null) {
            mEventListener.onPlayWhenReadyChanged(playWhenReady, reason);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (mEventListener != null) {
            mEventListener.onRenderedFirstFrame();
        }
    }
}
