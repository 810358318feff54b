/*
 * Keeps one shared listener that asks for music-stream audio focus and reacts to focus changes by
 * driving the RxMediaPlayer. A full or transient loss stops the player only if it is started or
 * about to start, and records which loss happened; a duckable loss saves the music volume and
 * drops it to 1. On regaining focus the saved volume is put back, and playback resumes only after
 * a transient loss, so a permanent loss never restarts audio by itself.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.content.Context;
import android.media.AudioManager;

import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private static AudioFocusHelper instance;
    private final AudioManager audioManager;
    private RxMediaPlayer player;
    /**
     * Starts at a value none of the branches below compare against, so a gain before any loss
     * resumes nothing.
     */
    private int focusState = -10;
    private int savedVolume = -1;

    /**
     * The first call fixes the context and player; later calls return that instance and ignore
     * their arguments.
     */
    public static AudioFocusHelper getInstance(Context cxt, RxMediaPlayer player) {
        if (instance == null) {
            instance = new AudioFocusHelper(cxt, player);
        }
        return instance;
    }

    private AudioFocusHelper(Context cxt, RxMediaPlayer player) {
        this.audioManager = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
    }

    public void requestFocus() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        RxMediaPlayer.PlayerState state = player.getState();
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (state == RxMediaPlayer.PlayerState.STARTED
                    || state == RxMediaPlayer.PlayerState.PREPARING_THEN_START) {
                player.stop();
                focusState = AudioManager.AUDIOFOCUS_LOSS;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (state == RxMediaPlayer.PlayerState.STARTED
                    || state == RxMediaPlayer.PlayerState.PREPARING_THEN_START) {
                player.stop();
                focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (savedVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                savedVolume = -1;
            }
            if (focusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                player.play();
            }
            focusState = AudioManager.AUDIOFOCUS_GAIN;
        }
    }
}
