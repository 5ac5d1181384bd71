/*
 * Plays several sound tracks together by keeping one SoundPlayer per distinct SoundItem and
 * passing playback, audio switching, volume, seeking and release on to each one in list order.
 * Items are matched with equals, so adding the same item twice keeps a single player. Seeks and
 * time updates first set up every player again at the new position and then pass the position on.
 */
package com.cyrono.gommix.player;

import com.cyrono.gommix.editors.timeline.sound.SoundItem;
import com.cyrono.gommix.editors.timeline.sound.SoundPlayer;
import com.cyrono.gommix.utils.LOG;

import java.util.ArrayList;

public class GAudioPlayer {
    private static final String TAG = "GAudioPlayer";
    public static final int MAX_PLAYERS = 3;
    private ArrayList<SoundPlayer> mSoundPlayers;

    public GAudioPlayer() {
        mSoundPlayers = new ArrayList<>();
    }

    public void setAudioEnabled(boolean enabled){
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.setAudioEnabled(enabled);
        }
    }

    public void setAudioSource(SoundItem soundItem) {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            // An equal item already has a player, so the call returns without adding another.
            if (soundPlayer.getSoundItem().equals(soundItem))
                return;
        }
        mSoundPlayers.add(new SoundPlayer(soundItem));
    }

    private void initPlayer(int progress) {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.initPlayer(progress);
        }
    }

    public void start() {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.start();
        }
    }

    public void pause() {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.pause();
        }
    }

    public void seekTo(int progress) {
        LOG.e(TAG, "seekTo:" + progress);
        // Every player is set up again before any of them seeks, so each is prepared at the target
        // position first.
        initPlayer(progress);
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.seek(progress);
        }
    }

    public void setUpdateCurrentTime(int progress){
        LOG.i(TAG, "setUpdateCurrentTime:" + progress);
        initPlayer(progress);
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.setUpdateCurrentTime(progress);
        }
    }

    public void setVolume(SoundItem soundItem) {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            if (soundPlayer.getSoundItem().equals(soundItem)) {
                soundPlayer.updateVolume();
                break;
            }
        }
    }

    public void removeAudioSource(SoundItem soundItem) {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            if (soundPlayer.getSoundItem().equals(soundItem)) {
                // The player is released before it leaves the list. The loop breaks right after
                // remove, so it stops at the first match and never iterates the list it just
                // changed.
                soundPlayer.releasePlayer();
                mSoundPlayers.remove(soundPlayer);
                break;
            }
        }
    }

    public void releaseAll() {
        for (SoundPlayer soundPlayer : mSoundPlayers) {
            soundPlayer.releasePlayer();
        }
        // Clearing after release leaves the object reusable; later setAudioSource calls build a
        // new set of players.
        mSoundPlayers.clear();
    }

}
