/*
 * Plays a clip video in a player fragment placed into a content container, and pauses or resumes
 * it on audio focus changes. Callers build an instance with create and must call setContainers
 * before setClip, because playClip, hasPlayer and release read playerContainer without null
 * checks. The first setClip builds a ClipPlayerFragment, commits it and sets the content alpha to
 * 0. A later event 1033 posts layoutTask, which restores the alpha. Player events pass through a
 * wrapping listener that registers the focus listener on event 11 and forwards every event to the
 * caller's listener.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class ClipPlayManager {

    /**
     * Client taken in create; reportProgress uses it to report each clip that playClip starts.
     */
    private ClipVideoPlayerApiClient playerManager;
    private FragmentManager fragmentManager;

    //播放器容器上层
    private ViewGroup playerContainer;
    //内容容器
    private ViewGroup contentContainer;
    /**
     * Wrapper built by bindEventListener around the caller's listener; this wrapper, not the
     * caller's listener, is handed to the fragment.
     */
    private PlayerEventListener2 eventListener;
    //当前播放的clip video
    private ClipVideoItem currentClip;
    private BasePlayerFragment clipFragment;

    /**
     * Shared instance from getInstance. Instances made by create are not stored here, so each
     * instance keeps its own fragment and focus state.
     */
    private static ClipPlayManager instance;

    // 音频焦点管理
    private int focusState = 0;
    /**
     * Set only by a non-duck loss while playing, and cleared when the resume branch of
     * updateFocusState runs; it gates that branch.
     */
    private boolean wasPlaying = false;
    /**
     * Snapshot of isPlaying taken on each full loss; it must be true before a resume, so a clip
     * that was not playing before the loss stays paused.
     */
    private boolean resumeAfterFocus = false;
    /**
     * Maps each focus change to focusState: 0 for a full or transient loss, 1 for a duckable loss,
     * 2 for a gain. It then always runs updateFocusState; other focus codes keep the old
     * focusState but still trigger that update.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                focusState = 2; // has focus
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // 临时失去焦点 or 完全失去焦点, 并且是可播放状态, 都不是duck模式 -> 视为用户主动暂停
                boolean duck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                focusState = duck ? 1 : 0;
                if (isPlaying() && !duck) {
                    wasPlaying = true;
                }
            }
            updateFocusState();
        }
    };

    /**
     * Example: a playing clip gets AUDIOFOCUS_LOSS, so focusState becomes 0, wasPlaying and
     * resumeAfterFocus become true, and the clip pauses. A later AUDIOFOCUS_GAIN sets focusState
     * to 2; the clip is not playing, so resumeIfPaused runs and wasPlaying resets. A duckable loss
     * sets focusState to 1, which never pauses.
     */
    private void updateFocusState() {
        if (focusState == 0) {
            resumeAfterFocus = isPlaying();
            // focusLoss, 主动暂停
            if (clipFragment != null && !clipFragment.isPaused()) {
                clipFragment.pauseIfPlaying();
            }
        } else if (wasPlaying) {
            if (clipFragment != null && !isPlaying() && resumeAfterFocus) {
                clipFragment.resumeIfPaused();
            }
            wasPlaying = false;
        }
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        return audioFocusListener;
    }

    public static ClipPlayManager getInstance() {
        // Lazy creation; the field is checked again inside the lock, so two threads racing on the
        // first call do not both construct an instance.
        if (instance == null) {
            synchronized (MiniPlayerManager.class) {
                if (instance == null) {
                    instance = new ClipPlayManager();
                }
            }
        }
        return instance;
    }


    //step1 init
    public static ClipPlayManager create(FragmentManager fragmentManager, PlayerEventListener2 eventListener) {
        // Each call returns a new manager with its own state; the caller's listener is wrapped
        // rather than stored as given.
        ClipPlayManager clipPlayManager = new ClipPlayManager();
        clipPlayManager.playerManager = ClipVideoPlayerApiClient.getInstance();
        clipPlayManager.fragmentManager = fragmentManager;
        clipPlayManager.bindEventListener(eventListener);
        return clipPlayManager;
    }

    //step2 add containers
    public void setContainers(ViewGroup playerContainer, ViewGroup contentContainer) {
        // contentContainer supplies the id the fragment replaces into, so it must have a view id.
        this.contentContainer = contentContainer;
        this.playerContainer = playerContainer;
    }

    private void bindEventListener(PlayerEventListener2 eventListener) {
        // The caller's listener may be null; the wrapper still handles events 11 and 1033 itself.
        this.eventListener = new PlayerEventListener2() {
            @Override
            public void onEvent(int type, Object... data) {
                switch (type) {
                    case 11:
                        //register
                        AudioFocusManager.getInstance().setListener(getAudioFocusListener(), true);
                        break;
                    case 1033:
                        // Removing before posting leaves at most one pending layoutTask, so a
                        // burst of 1033 events restores the content once.
                        HandlerFactory.removeCallbacks(0, layoutTask);
                        HandlerFactory.post(0, layoutTask);
                        break;
                }
                if (eventListener != null) {
                    eventListener.onEvent(type, data);
                }
            }
        };
    }

    /**
     * Returns false whenever the player container is hidden, even while the fragment exists,
     * because hasPlayer checks visibility.
     */
    public boolean isPlaying() {
        if (hasPlayer()) {
            return clipFragment.isPlaying();
        }
        return false;
    }

    public void release() {
        // The container is hidden first, so hasPlayer turns false even when the early return skips
        // the rest. clipFragment is kept, and since currentClip is cleared, the next playClip goes
        // to its resetPlayer path.
        playerContainer.setVisibility(View.GONE);
        if (currentClip == null || clipFragment == null || clipFragment.isDetached() || fragmentManager.isDestroyed()) {
            return;
        }
        clipFragment.stopPlayback();
        //final remove
        AudioFocusManager.getInstance().removeListener(getAudioFocusListener());
        currentClip = null;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (hasPlayer() && clipFragment.isPlaying()) {
            clipFragment.pauseIfPlaying();
        }
    }

    /**
     * 继续播放
     */
    public void resume() {
        if (hasPlayer()) {
            clipFragment.releasePlayer();
        }
    }

    public void playIfPaused() {
        if (hasPlayer() && playerContainer.getVisibility() == View.VISIBLE) {
            // Only a paused clip that has not reached its end is resumed, so a finished clip is
            // not restarted here.
            if (!clipFragment.isPlaying() && !clipFragment.isPlayerEnded()) {
                clipFragment.resumeIfPaused();
            }
        }
    }

    public boolean hasPlayer() {
        // A player counts only while the container is VISIBLE. Once release sets it to GONE,
        // pause, playIfPaused and isPlaying stop acting.
        return clipFragment != null && playerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * 播放视频
     *
     * @param clipVideoItem 视频信息
     */
    private void playClip(ClipVideoItem clipVideoItem) {
        // A null item, an item without mClipVideo, or a destroyed FragmentManager returns early,
        // before anything is reported.
        if (clipVideoItem == null || clipVideoItem.mClipVideo == null) {
            return;
        }
        if (fragmentManager.isDestroyed()) {
            return;
        }
        // 上报视频播放进度
        reportProgress(clipVideoItem.mClipVideo.mId);
        // The first call builds the fragment: the content container is emptied and the new
        // fragment is committed into it with alpha 0 until event 1033 triggers layoutTask.
        if (clipFragment == null) {
            //build & prepare
            playerContainer.setVisibility(View.VISIBLE);
            if (contentContainer != null && contentContainer.getChildCount() > 0) {
                contentContainer.removeAllViews();
            }
            clipFragment = ClipPlayerFragment.create();
            ((ClipPlayerFragment) clipFragment).manager = this;
            clipFragment.setPlayerParams(PlayerParamsFactory4.createPlayerParamsWithFlag(clipVideoItem.mClipVideo.mId, null, clipVideoItem.mClipVideo.mFirstPicUrl,
                    clipVideoItem.mClipVideo.mVideoPlayurl, clipVideoItem.mClipVideo.mBackUpVideoPlayUrl, 1, 0, false));
            // The container's Context must be an Activity, or this cast throws ClassCastException.
            clipFragment.setAdapter(new ActivityCallback((Activity) playerContainer.getContext()));
            clipFragment.setEventListener(eventListener);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            try {
                transaction.replace(contentContainer.getId(), clipFragment)
                        .commitAllowingStateLoss();
                hideContent();
            } catch (Exception e) {
                BLog.d("activity destroyed from clipPlayManager buildAndPreparePlayer");
                return;
            }
            // Runs the pending replace at once, so the fragment is attached before this method
            // returns.
            fragmentManager.executePendingTransactions();
        } else {
            //UI change
            playerContainer.setVisibility(View.VISIBLE);
            // 如果播放的是同一个视频
            if (currentClip != null && currentClip.mClipVideo != null && currentClip.mClipVideo.mId == clipVideoItem.mClipVideo.mId) {
                clipFragment.releasePlayer();
            } else {
                // A different id builds fresh params with the same flags as the first build and
                // hands them to resetPlayer on the existing fragment.
                clipFragment.resetPlayer(PlayerParamsFactory4.createPlayerParamsWithFlag(clipVideoItem.mClipVideo.mId, null,
                        clipVideoItem.mClipVideo.mFirstPicUrl, clipVideoItem.mClipVideo.mVideoPlayurl,
                        clipVideoItem.mClipVideo.mBackUpVideoPlayUrl, 1, 0, false));
            }
        }
        // Set only after a build or a switch has gone through; release checks it before stopping
        // playback.
        currentClip = clipVideoItem;
    }

    private Runnable layoutTask = new Runnable() {
        @Override
        public void run() {
            showContent();
        }
    };

    private void showContent() {
        if (playerContainer != null) {
            removeOverlay();
            contentContainer.setAlpha(1);
        }
    }

    private void removeOverlay() {
        if (playerContainer == null) return;
        // An id of 0 means no overlay is present; resetting it to 0 after removal makes a second
        // call do nothing.
        if (overlayViewId == 0) return;
        View v = playerContainer.findViewById(overlayViewId);
        playerContainer.removeView(v);
        overlayViewId = 0;
    }

    private int overlayViewId = 0;

    private void hideContent() {
        if (playerContainer != null) {
            // Alpha 0 keeps the content laid out but invisible while the player prepares;
            // showContent sets it back to 1.
            contentContainer.setAlpha(0);
        }
    }

    public void setClip(ClipVideoItem item) {
        playClip(item);
    }

    public boolean isFullscreen() {
        if (hasPlayer()) {
            return clipFragment.isPlayerEnded();
        }
        return false;
    }

    /**
     * 上报视频
     *
     * @param id 视频id
     */
    private void reportProgress(long id) {
        playerManager.notifyVideoPlay(id);
    }

    private boolean isClipPlaying() {
        // Unlike isPlaying, this ignores the container's visibility.
        return clipFragment != null ? clipFragment.isPlaying() : false;
    }

    public void stopPlayback() {
        // Clears the player only while the fragment reports playing; a paused clip is left alone.
        if (isClipPlaying()) {
            if (clipFragment != null) {
                clipFragment.clearPlayer();
            }
        }
    }

    /**
     * Player fragment built by playClip. It listens for volume and mute changes while attached and
     * passes them to its player controller.
     */
    public static class ClipPlayerFragment extends BasePlayerFragment implements VolumeMuteListener {
        private ClipPlayManager manager;

        public static BasePlayerFragment create() {
            return new ClipPlayerFragment();
        }

        @Override
        public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
            // Focus changes go to the owning manager's listener, which acts on that manager's
            // clipFragment; without an owner, the shared instance's listener is used.
            return manager != null ? manager.getAudioFocusListener() : ClipPlayManager.getInstance().getAudioFocusListener();
        }

        @Override
        public void onAttach(Context context) {
            // Registered before super.onAttach and unregistered in onDetach, so sound state
            // reaches the fragment only while it is attached.
            SoundStateManager.registerListener(this);
            super.onAttach(context);
        }

        @Override
        public void onDetach() {
            SoundStateManager.unregisterListener(this);
            super.onDetach();
        }

        @Override
        public void onVolumeChanged(int volume) {
            // Volume changes that arrive before playerController exists are dropped.
            if (playerController != null) {
                playerController.postEvent("volume_value_changed", Integer.valueOf(volume));
            }
        }

        @Override
        public void onMuteChanged(boolean mute) {
            if (playerController != null) {
                // Muting is applied to the player before the event is posted, so listeners of
                // mute_state_changed see the new state already set.
                playerController.setMute(mute);
                playerController.postEvent("mute_state_changed", Boolean.valueOf(mute));
                if (!mute) { // ensure focus granted if it is not mute
                    AudioManager.OnAudioFocusChangeListener focusListener = getAudioFocusListener();
                    if (focusListener != null) {
                        AudioFocusManager.getInstance().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
            }
        }
    }
}
