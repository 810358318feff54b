/*
 * Keeps a PlayerControl in step with system audio focus for the music stream. requestFocus
 * registers this object as the focus listener, and abandonFocus unregisters it. onAudioFocusChange
 * pauses the player on a loss, lowers the stream volume on a duckable loss, and on a regained
 * focus restores that volume and resumes playback. focusState holds the last change that was acted
 * on, so a gain resumes only a player that a transient loss actually paused.
 */
package com.bilibili.multitypeplayer.player.audio.helper;

import android.content.Context;
import android.media.AudioManager;

import com.bilibili.multitypeplayer.player.audio.PlayerControl;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private PlayerControl player;
    // -10 marks that no focus change has been handled yet
    private int focusState = -10;
    private final AudioManager audioManager;
    private int savedVolume = -1;

    public AudioFocusHelper(Context context, PlayerControl player) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
    }

    public void requestFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        int state = player.getPlayerState();
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // An already-paused player is left alone and focusState is not updated, so a later
            // gain will not start it.
            if (state != PlayerControl.PlayerStates.Companion.getPausedState()) {
                player.pause();
                focusState = AudioManager.AUDIOFOCUS_LOSS;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (state != PlayerControl.PlayerStates.Companion.getPausedState()) {
                player.pause();
                focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The volume is set to 1 with no UI flags, and savedVolume holds the previous level
            // until focus returns.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // A volume saved by a duck is restored, even when a loss came after the duck.
            if (savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                savedVolume = -1;
            }
            // Only a transient loss resumes playback here; after a permanent loss the player stays
            // paused.
            if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                player.play();
            }
            focusState = AudioManager.AUDIOFOCUS_GAIN;
        }
    }
}
