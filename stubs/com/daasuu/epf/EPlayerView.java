/*
 * Stand-in for com.daasuu.epf.EPlayerView of the app's fork of MasayukiSuda's ExoPlayerFilter
 * (JitPack only, not served here). The library draws the ExoPlayer's frames through a GPUImage
 * filter with OpenGL; this stand-in does no GL: it is a SurfaceView that hands the player its
 * surface and keeps the filter, rotation, aspect and transition settings it is given, so the
 * player still plays and the editor's state can be read back.
 */
package com.daasuu.epf;

import android.content.Context;
import android.view.SurfaceView;

import com.cyrono.gommix.editors.timeline.TrackItem;
import com.google.android.exoplayer2.ExoPlayer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class EPlayerView extends SurfaceView {

    private ExoPlayer player;
    private PlayerScaleType playerScaleType = PlayerScaleType.RESIZE_FIT_WIDTH;
    private GPUImageFilter gpuFilter;
    private TrackItem trackItem;
    private int rotate;
    private boolean hflip;
    private boolean vertical;
    private int aspectType;
    private int videoWidth;
    private int videoHeight;
    private int scaleType;
    private final int[] transition = new int[5];
    private boolean transitionEnabled = true;

    public EPlayerView(Context context) {
        super(context);
    }

    /** Hands the player this view's surface; a new player takes it from the previous one. */
    public EPlayerView setExoPlayer(ExoPlayer player) {
        if (this.player != null && this.player != player) {
            this.player.clearVideoSurfaceView(this);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(this);
        }
        return this;
    }

    public void setPlayerScaleType(PlayerScaleType playerScaleType) {
        this.playerScaleType = playerScaleType;
        requestLayout();
    }

    public void initAspectRatio(int aspectType, int width, int height, int scaleType) {
        this.aspectType = aspectType;
        this.videoWidth = width;
        this.videoHeight = height;
        this.scaleType = scaleType;
        requestLayout();
    }

    /** A null filter means the plain picture. */
    public void setGPUFilter(GPUImageFilter filter, TrackItem trackItem) {
        this.gpuFilter = filter;
        this.trackItem = trackItem;
    }

    public void setRotate(int rotate, boolean hflip) {
        this.rotate = rotate;
        this.hflip = hflip;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        requestLayout();
    }

    /** A new track starts: the previous track's transition no longer applies until set again. */
    public void changeTrack() {
        java.util.Arrays.fill(transition, 0);
    }

    public void setTransitionType(int first, int last, int delay, int duration, int playStart) {
        transition[0] = first;
        transition[1] = last;
        transition[2] = delay;
        transition[3] = duration;
        transition[4] = playStart;
    }

    public void setTransitionEnabled(boolean enabled) {
        this.transitionEnabled = enabled;
    }

    public ExoPlayer getExoPlayer() {
        return player;
    }

    public TrackItem getTrackItem() {
        return trackItem;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** aspect type, video width, video height, scale type as last given. */
    public int[] getAspectRatio() {
        return new int[]{aspectType, videoWidth, videoHeight, scaleType};
    }

    /** first, last, delay, duration, play start as last given. */
    public int[] getTransition() {
        return transition.clone();
    }
}
