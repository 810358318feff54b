/*
 * Links the player to headset buttons, lock-screen controls and headset plugging. On activity
 * create it builds a MediaSessionCompat whose callback maps play and pause to togglePlay and maps
 * skip next and previous to volume up and down. It also registers a plug receiver that caps music
 * volume at about two thirds when a headset goes in. Start and stop register and unregister an
 * in-process lock-screen receiver and switch the session active, and onPrepared reports playing.
 * The session callbacks and the lock-screen play/pause toggle push a PlaybackStateCompat, so
 * system controls show the state the adapter chose.
 */
package tv.danmaku.biliplayer.features.headset;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.player.AudioVolumeHelper;
import app.player.PlayerContext2;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.MediaButtonReceiver;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class HeadsetControlPlayAdapter extends tv.danmaku.biliplayer.basic.adapter.PlayerAdapter {
    private static final String TAG = "HeadsetControlPlayAdapter";
    /**
     * Lock-screen actions are only heard through LocalBroadcastManager, so they must be sent from
     * inside this app's process.
     */
    private static final String LOCK_SCREEN_PLAY = "com.bilibili.player.music.system.lockScreen.play";
    private static final String LOCK_SCREEN_PAUSE = "com.bilibili.player.music.system.lockScreen.pause";
    private static final String LOCK_SCREEN_PLAY_PAUSE = "com.bilibili.player.music.system.lockScreen.play.pause";
    private static final String LOCK_SCREEN_PREV = "com.bilibili.player.music.system.lockScreen.prev";
    private static final String LOCK_SCREEN_NEXT = "com.bilibili.player.music.system.lockScreen.next";
    private static final String LOCK_SCREEN_STOP = "com.bilibili.player.music.system.lockScreen.stop";

    /**
     * Stays null if construction in onActivityCreate throws, and every session helper checks for
     * null first.
     */
    private MediaSessionCompat mMediaSession;
    /**
     * Non-null exactly while the lock-screen receiver is registered; start, stop and
     * setHeadsetEnable use that to avoid registering twice or unregistering a receiver that is not
     * registered.
     */
    private LockScreenReceiver mReceiver;
    private BroadcastReceiver mAudioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_HEADSET_PLUG://监听耳机的插入和拔出
                    // The plug broadcast is sticky, so registering can deliver the current state
                    // at once; headsetFlag reacts only to a state different from the last one
                    // seen.
                    if (intent.hasExtra("state")) {
                        int state = intent.getIntExtra("state", 0);
                        if (headsetFlag != state) {
                            headsetFlag = state;
                            // Example: with a max of 15 and a current level of 12, the rate is
                            // 0.8, above 0.66, so the volume drops to (int)(15 * 0.66) = 9; flag 1
                            // is AudioManager.FLAG_SHOW_UI.
                            if (state == 1) {//耳机插入
                                AudioManager audioManager =
                                        (AudioManager) BiliContext.application().getSystemService(Context.AUDIO_SERVICE);
                                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                                if (maxVolume != 0) {
                                    float rate = ((float) curVolume / (float) maxVolume);
                                    if (rate > 0.66f) {
                                        int newVol = (int) (maxVolume * 0.66f);
                                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 1);
                                    }
                                    // The volume event is posted on every plug-in with a non-zero
                                    // max, whether or not the volume was lowered.
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        int volume = AudioVolumeHelper.getVolume(activity, AudioManager.STREAM_MUSIC);
                                        postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                                                "vplayer_headphone_volume_click", "click", String.valueOf(volume), "");

                                    }
                                }
                            }
                        }


                    }
                    break;
            }

        }
    };
    /**
     * Guards against registering or unregistering mAudioReceiver twice.
     */
    private boolean mAudioReceiverRegistered;
    /**
     * 监听耳机插入状态标志位
     */
    public static int headsetFlag = 0;

    public HeadsetControlPlayAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (getContext() != null) {
            // Component given to the session as its media button receiver, so button intents are
            // routed to HeadsetMediaButtonReceiver.
            ComponentName mbr =
                    new ComponentName(getContext(), HeadsetMediaButtonReceiver.class);
            try {
                mMediaSession = new MediaSessionCompat(getContext(), TAG + ".Session", mbr, null);
                mMediaSession.setCallback(new MediaSessionCallback());
                mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                        | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                // The value 3 is AudioManager.STREAM_MUSIC, so volume keys adjust the music stream
                // while the session is active.
                mMediaSession.setPlaybackToLocal(3);//take control over volume buttons
                // Seeds the session with the player's current state so the system controls are
                // correct before the first callback.
                if (isPlaying()) {
                    updatePlayingState();
                } else {
                    updatePauseState();
                }
            } catch (RuntimeException e) {
                BLog.e(TAG, "can not create media session because :" + e.getMessage());
            }
            // Runs even when the session could not be created, so plug handling does not depend on
            // the session.
            registerAudioReceiver();
        }
    }

    @Override
    public void onActivityStart() {
        // The session is reactivated on each start because onActivityStop deactivates it.
        setSessionActive(true);
        if (getContext() != null && mReceiver == null) {
            mReceiver = new LockScreenReceiver();
            mReceiver.register(getContext());
        }
        super.onActivityStart();
    }

    /**
     * 注册或注销锁屏广播接收器，并同步媒体会话的激活状态
     *
     * @param headSetEnable 是否启用
     */
    protected void setHeadsetEnable(boolean headSetEnable) {
        if (headSetEnable) {
            if (getContext() != null && mReceiver == null) {
                mReceiver = new LockScreenReceiver();
                mReceiver.register(getContext());
            }
        } else {
            if (getContext() != null && mReceiver != null) {
                mReceiver.unregister(getContext());
                mReceiver = null;
            }
        }
        // The session's active flag follows the enable flag even when there is no context and the
        // receiver is left unchanged.
        setSessionActive(headSetEnable);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        super.onPrepared(player);
        // A freshly prepared player is reported as playing, and the session is made active so
        // buttons reach it.
        updatePlayingState();
        setSessionActive(true);
    }

    private void setSessionActive(boolean active) {
        if (mMediaSession != null) {
            mMediaSession.setActive(active);
        }
    }


    private void updatePlayingState() {
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void updatePauseState() {

        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

    }

    /**
     * Speed 0 freezes the reported position at getCurrentPosition(), stamped with the
     * elapsedRealtime clock that PlaybackStateCompat expects.
     */
    private void updatePlaybackState(int state) {
        if (mMediaSession != null) {
            PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                    .setActions(getAvailableActions());
            stateBuilder.setState(state, getCurrentPosition(), 0, SystemClock.elapsedRealtime());
            mMediaSession.setPlaybackState(stateBuilder.build());
        }
    }

    /**
     * STOP, PLAY, PLAY_PAUSE, SKIP_TO_NEXT and SKIP_TO_PREVIOUS are always offered. PAUSE is
     * added only while playing.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_STOP |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        if (isPlaying()) {
            return actions | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    @Override
    public void onActivityStop() {
        // Stopping drops lock-screen control, and onActivityStart registers it again.
        if (mReceiver != null && getContext() != null) {
            mReceiver.unregister(getContext());
            mReceiver = null;
        }
        setSessionActive(false);
        super.onActivityStop();
    }

    @Override
    public void onActivityDestroy() {
        // The plug receiver lives from create to destroy, while the lock-screen receiver only
        // lives from start to stop.
        unregisterAudioReceiver();
        super.onActivityDestroy();
        if (mMediaSession != null) {
            // The callback is cleared before release so no late session events reach this adapter.
            mMediaSession.setCallback(null);
            mMediaSession.release();
        }
    }

    private void whisper() {
        Context context = getContext();
        if (context != null) {
            // Steps down by a tenth of the range and truncates: with a ratio of 0.6 and a max of
            // 15, the new level is (int)(15 * 0.5) = 7.
            float curVolume = AudioVolumeHelper.getVolumeRatio(context, AudioManager.STREAM_MUSIC);
            float newVolume = curVolume - 0.1F;
            if (newVolume < 0) {
                newVolume = 0.0F;
            }
            AudioVolumeHelper.setVolume(context, AudioManager.STREAM_MUSIC,
                    (int) (AudioVolumeHelper.getMaxVolume(context, AudioManager.STREAM_MUSIC) * newVolume));
        }
    }

    private void louder() {
        Context context = getContext();

        if (context != null) {
            // Steps up by a tenth and clamps at the maximum: with a ratio of 0.95 the target
            // becomes 1.0, which is the full max volume.
            float curVolume = AudioVolumeHelper.getVolumeRatio(context, AudioManager.STREAM_MUSIC);
            float newVolume = curVolume + 0.1F;
            if (newVolume > 1) {
                newVolume = 1.0F;
            }
            AudioVolumeHelper.setVolume(context, AudioManager.STREAM_MUSIC,
                    (int) (AudioVolumeHelper.getMaxVolume(context, AudioManager.STREAM_MUSIC) * newVolume));
        }
    }


    private void registerAudioReceiver() {
        // Registers on the activity, not the player context, and is skipped when there is no
        // activity.
        Context context = getActivity();

        if (!mAudioReceiverRegistered && context != null) {
            IntentFilter intentFilter =
                    new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(mAudioReceiver, intentFilter);
            mAudioReceiverRegistered = true;
        }
    }

    private void unregisterAudioReceiver() {
        Context context = getActivity();

        if (mAudioReceiverRegistered && context != null) {
            try {
                // Failures are swallowed so destroy always goes on to release the session.
                context.unregisterReceiver(mAudioReceiver);
            } catch (Exception e) {

            }
            mAudioReceiverRegistered = false;
        }
    }

    /**
     * Both onPause() and onPlay() toggle playback. The state each one reports is fixed by which callback
     * fired, not read from isPlaying().
     */
    private final class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            togglePlay();
            updatePauseState();
        }

        @Override
        public void onPlay() {
            togglePlay();
            updatePlayingState();
        }

        @Override
        public void onSkipToNext() {
            // A headset or system "next" command raises the music volume instead of changing
            // tracks.
            louder();
        }

        @Override
        public void onSkipToPrevious() {
            // A "previous" command lowers the music volume.
            whisper();
        }
    }

    private final class LockScreenReceiver extends BroadcastReceiver {

        public LockScreenReceiver() {
        }

        public void register(@NonNull Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(LOCK_SCREEN_PLAY); //注册播放监听
            intentFilter.addAction(LOCK_SCREEN_PAUSE);
            intentFilter.addAction(LOCK_SCREEN_PLAY_PAUSE);
            intentFilter.addAction(LOCK_SCREEN_PREV);
            intentFilter.addAction(LOCK_SCREEN_NEXT);
            intentFilter.addAction(LOCK_SCREEN_STOP); //注册停止播放监听

            LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
        }

        public void unregister(@NonNull Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case LOCK_SCREEN_PLAY_PAUSE:
                    // The state is read before togglePlay, so the reported state is the one
                    // playback will have after the toggle.
                    if (isPlaying()) {
                        updatePauseState();
                    } else {
                        updatePlayingState();
                    }
                    togglePlay();
                    break;
                case LOCK_SCREEN_PLAY:
                    play();
                    break;
                case LOCK_SCREEN_PAUSE:
                    pause();
                    break;
                // Stop is handled like pause, so the player can be resumed.
                case LOCK_SCREEN_STOP:
                    pause();
                    break;

                case LOCK_SCREEN_PREV:
                    whisper();
                    break;
                case LOCK_SCREEN_NEXT:
                    louder();
                    break;
            }
        }
    }

    /**
     * Empty subclass that gives the media session its own receiver component; it is named in
     * onActivityCreate.
     */
    public static final class HeadsetMediaButtonReceiver extends MediaButtonReceiver {
    }
}
