/*
 * Keeps one process-wide player slot: at most one player fragment, held in one container under one
 * FragmentManager. Each attach method releases the current player before installing its own. It
 * sets fragmentManager, container and fragment, commits synchronously, then runs a show sequence
 * on the shared handler that hides the container, optionally shows a black overlay and finally
 * reveals the player. Player callbacks and the shared audio focus listener feed back into the same
 * fields. Ownership checks on the FragmentManager restrict pause, lifecycle and control calls to
 * the host that attached the player.
 */
package app.player;

import android.app.Activity;
import android.media.AudioManager;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.common.AudioFocusManager;

public class ListPlayerManager {

    /**
     * Identifies the host that owns the slot; isOwner compares against it by identity, and release
     * clears it along with container and fragment.
     */
    @Nullable
    private FragmentManager fragmentManager;
    @Nullable
    private ViewGroup container;
    /**
     * The single attached player. Its runtime type decides which control interfaces the instanceof
     * checks below reach.
     */
    @Nullable
    private Fragment fragment;

    /************************************************************************************************
     *                                          传递状态
     ***********************************************************************************************/
    @Nullable
    private StateCallback callback = null;

    /************************************************************************************************
     *                                    监听系统音效，继续或恢复播放
     ***********************************************************************************************/
    private static final int AUDIOFOCUS_NONE = 0;

    /**
     * These are local state codes, not AudioManager values. A duckable transient loss is stored as
     * 1, every other loss as AUDIOFOCUS_NONE (0), and a gain as 2.
     */
    private static final int AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK = 1;

    private static final int AUDIOFOCUS_GAIN = 2;
    //焦点丢失前是否在播放
    private boolean wasPlayingBeforeFocusLoss;
    //是否待播放
    private boolean pendingResume;
    //表示历史的播放焦点状态
    private int audioFocusState = AUDIOFOCUS_NONE;

    /**
     * getAudioFocusListener always returns this one instance, and the player fragments pass it to
     * AudioFocusManager.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Maps the system change onto audioFocusState, then lets handleAudioFocus act on it. A
        // full or plain transient loss while playing sets pendingResume so a later gain can
        // resume. A duckable loss never sets it. Values outside these four leave the state
        // unchanged but still run handleAudioFocus.
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                audioFocusState = AUDIOFOCUS_GAIN;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
                audioFocusState = canDuck ? AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK : AUDIOFOCUS_NONE;

                if (isPlaying() && !canDuck) {
                    pendingResume = true;
                }
            }
            handleAudioFocus();
        }
    };

    /**
     * Example: while playing, AUDIOFOCUS_LOSS gives state 0 and pendingResume true. This branch
     * then records wasPlayingBeforeFocusLoss as true and pauses. A later AUDIOFOCUS_GAIN gives
     * state 2; the player is not playing and was playing before, so resumeIfPaused runs and
     * pendingResume resets.
     */
    private void handleAudioFocus() {
        if (audioFocusState == AUDIOFOCUS_NONE) {
            wasPlayingBeforeFocusLoss = isPlaying();
            if (fragment != null && !((AdFragmentControl) fragment).isPaused()) {
                ((AdFragmentControl) fragment).pauseIfPlaying();
            }
        } else if (pendingResume) {
            boolean wasPlaying = fragment != null && !isPlaying() && wasPlayingBeforeFocusLoss;
            if (wasPlaying) {
                ((AdFragmentControl) fragment).resumeIfPaused();
            }
            // Cleared even when nothing was resumed, so one gain consumes one pending resume.
            pendingResume = false;
        }
    }

    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener(){
        return audioFocusListener;
    }

    /************************************************************************************************
     *                                        占位黑屏状态
     ***********************************************************************************************/
    private int overlayViewId = 0;

    /************************************************************************************************
     *                                          单例
     ***********************************************************************************************/
    private static volatile ListPlayerManager instance;

    /**
     * Runs only once, through getInstance, so the volume and headset receiver is registered
     * against the application context at construction.
     */
    private ListPlayerManager() {
        AudioEventReceiver.register(BiliContext.getApplication());
    }

    /**
     * Double-checked locking. The volatile field makes the fully built instance visible to threads
     * that pass the unsynchronized first check.
     */
    public static ListPlayerManager getInstance() {
        if (instance == null) {
            synchronized (ListPlayerManager.class) {
                if (instance == null) {
                    instance = new ListPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Compares view ids, not references, so a different view with the same id counts as the same
     * container. A null on either side gives false.
     */
    public boolean isSameContainer(@Nullable ViewGroup container) {
        return container != null && this.container != null && container.getId() == this.container.getId();
    }

    public boolean isLiveAttached() {
        return fragment instanceof LivePlayerFragment;
    }

    /************************************************************************************************
     *                                          生命周期
     ***********************************************************************************************/
    public void onFragmentManagerDestroy(FragmentManager fms) {
        // Identity check: only the destruction of the owning FragmentManager releases the player.
        // Other hosts being destroyed leave it in place.
        if (fragmentManager == fms) {
            release();
        }
    }

    /************************************************************************************************
     *                                             释放
     ***********************************************************************************************/
    private Runnable releaseRunnable = this::release;

    /**
     * 释放当前的播放器
     */
    public void release() {
        // Does nothing unless both fragment and fragmentManager are set. First it resets playlist
        // state and cancels the pending overlay and reveal runnables, which would otherwise act on
        // the container field later. It removes the overlay while container is still known and
        // calls onSwitch. Only then does it remove the fragment and clear the slot fields and
        // sceneType.
        if (fragment != null) {
            if (fragmentManager != null) {
                restoreControls();
                HandlerFactory.removeCallbacks(0, showOverlayRunnable);
                HandlerFactory.removeCallbacks(0, showVideoRunnable);
                removeOverlay();
                if (callback != null) {
                    callback.onSwitch();
                }
                // The fragment is removed immediately, even after the host saved its state, so the
                // UI matches the cleared fields once this returns.
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                fragment = null;
                container = null;
                fragmentManager = null;
                sceneType = 0;
            }
        }
    }

    /************************************************************************************************
     *                                            黑屏占位
     ***********************************************************************************************/
    //隐藏
    private Runnable hideCoverRunnable = () -> hideContainer();

    /**
     * Alpha 0 keeps the container in layout but invisible until showBlackOverlay or showVideo sets
     * alpha back to 1.
     */
    private void hideContainer() {
        if (container != null) {
            container.setAlpha(0f);
        }
    }

    //展示黑屏
    private Runnable showOverlayRunnable = () -> showBlackOverlay();

    /**
     * Flushes pending transactions first, so views from the committed fragment are added before
     * the overlay, which addView places last. Any earlier overlay is replaced by a full-size black
     * image under a fresh id that removeOverlay later looks up.
     */
    private void showBlackOverlay() {
        if (container != null) {
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                fragmentManager.executePendingTransactions();
            }
            removeOverlay();
            container.setAlpha(1f);
            ImageView overlay = new ImageView(container.getContext());
            overlay.setImageResource(R.drawable.black);
            overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayViewId = IdGenerator.nextId();
            overlay.setId(overlayViewId);
            container.addView(overlay);
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }

    /**
     * An overlayViewId of 0 means no overlay is present. Resetting it after removal makes a
     * repeated call a no-op.
     */
    private void removeOverlay() {
        if (container != null) {
            if (overlayViewId != 0) {
                container.removeView(container.findViewById(overlayViewId));
                overlayViewId = 0;
            }
        }
    }

    //展示播放器
    private Runnable showVideoRunnable = () -> showVideo();

    /**
     * The last step of every show sequence: it drops the overlay, restores full alpha and lets the
     * callback refresh.
     */
    private void showVideo() {
        if (container != null) {
            removeOverlay();
            container.setAlpha(1f);
            if (callback != null) {
                callback.onRefresh();
            }
        }
    }
    /************************************************************************************************
     *                                          播放器Fragment
     ***********************************************************************************************/

    public @Nullable
    Fragment getFragment() {
        return fragment;
    }

    //delay1 > 0 时先隐藏容器，delay2 > 0 时先展示黑屏占位，之后再展示播放器
    private void scheduleShow(@IntRange(from = 0) int delay1, @IntRange(from = 0) int delay2) {
        // Delays are measured from now, not chained. Example: delay1=300, delay2=500 hides the
        // container at once, shows the overlay after 300 and reveals the player after 800. With
        // delay1=0, delay2=500 the overlay appears at once and the player after 500. With both at
        // 0 the player shows immediately.
        if (delay1 > 0) {
            hideContainer();
            if (delay2 > 0) {
                HandlerFactory.postDelayed(0, showOverlayRunnable, delay1);
                HandlerFactory.postDelayed(0, showVideoRunnable, delay1 + delay2);
            } else {
                HandlerFactory.postDelayed(0, showVideoRunnable, delay1);
            }
        } else {
            if (delay2 > 0) {
                showBlackOverlay();
                HandlerFactory.postDelayed(0, showVideoRunnable, delay2);
            } else {
                showVideo();
            }
        }
    }

    /**
     * Returns null and changes nothing when an argument is missing or the manager is destroyed. If
     * creation or commit throws, the new manager and container stay set, and null is returned.
     */
    public Fragment attachFragment(FragmentManager fms, ViewGroup container, AdFragmentFactory factory) {
        if (fms == null || fms.isDestroyed() || container == null || factory == null) {
            return null;
        }
        // Cancels any queued delayed release before releasing synchronously, so it cannot later
        // tear down the fragment attached here.
        HandlerFactory.removeCallbacks(0, releaseRunnable);
        release();
        this.fragmentManager = fms;
        this.container = container;
        try {
            // Event 1033 reveals the player: any delayed showVideoRunnable is cancelled and
            // reposted with no delay.
            fragment = factory.createFragment(event -> {
                switch (event) {
                    case 1033:
                        HandlerFactory.removeCallbacks(0, showVideoRunnable);
                        HandlerFactory.post(0, showVideoRunnable);
                        break;
                }
            });
            // No timed show sequence runs here. The container stays hidden until event 1033
            // arrives.
            fragmentManager.beginTransaction().replace(this.container.getId(), fragment).commitNowAllowingStateLoss();
            hideContainer();
        } catch (Exception e){
            BLog.d("when removed ,May Cause RunTime Exception");
            fragment = null;
        }
        return  fragment;
    }

    /**
     * 放入一个新的播放器
     * @param playerStateCallback 播放状态回调
     * @param playerEventListener 播放事件回调
     */
    public void attachPlayer(FragmentManager fms, ViewGroup container, PlayerParams params, @IntRange(from = 0) int delay1, @IntRange(from = 0) int delay2, @Nullable String extras, int prepareMode, int headDuration, @Nullable StateCallback playerStateCallback, @Nullable PlayerPositionListener playerEventListener) {
        if (fms == null || fms.isDestroyed() || container == null) {
            return;
        }
        HandlerFactory.removeCallbacks(0, releaseRunnable);
        release();
        //传递状态转移
        this.callback = playerStateCallback;
        this.fragmentManager = fms;
        this.container = container;
        try {
            fragment = PlayerFragment.newInstance();
            ((PlayerFragment) fragment).setPlayerParams(params);
            ((PlayerFragment) fragment).setExtras(extras);
            ((PlayerFragment) fragment).setPrepareMode(prepareMode);
            ((PlayerFragment) fragment).setHeadDurationSeconds(headDuration);
            ((PlayerFragment) fragment).setEventListener(((event, args) -> {
                // Event 101 from the player tears down the whole slot through release.
                if (event == 101) {
                    if (fragment != null) {
                        release();
                    }
                } else if (event == 102) {
                    // Event 102 abandons audio focus and drops the shared listener before
                    // reporting the position. The position is args[0] when it is an Integer and 0
                    // otherwise. Without a position listener the event is ignored entirely, focus
                    // included.
                    if (playerEventListener != null) {
                        AudioFocusManager.getInstance().abandonAudioFocus(getInstance().getAudioFocusListener());
                        AudioFocusManager.getInstance().removeListener(getInstance().getAudioFocusListener());
                        playerEventListener.onPositionChanged(args.length > 0 && args[0] instanceof Integer ? (int) args[0] : 0);
                    }
                } else if (event == 103) {
                    // Event 103 cancels the pending overlay and reveal steps, shows the player at
                    // once and reports onConnected.
                    HandlerFactory.removeCallbacks(0, showOverlayRunnable);
                    HandlerFactory.removeCallbacks(0, showVideoRunnable);
                    showVideo();
                    if (callback != null) {
                        callback.onConnected();
                    }
                }
            }));
            this.fragmentManager.beginTransaction().replace(this.container.getId(), fragment).commitNowAllowingStateLoss();
            // The show sequence starts only after the synchronous commit, so its delays count from
            // the moment the player view exists.
            scheduleShow(delay1, delay2);
        } catch (Exception e){
            BLog.d("when removed ,May Cause RunTime Exception");
        }
    }

    /************************************************************************************************
     *                                            Live
     ***********************************************************************************************/

    public void attachLivePlayer(FragmentManager fms, ViewGroup container, com.bilibili.norraria.blps.playerwrapper.context.PlayerParams params, @IntRange(from = 0) int delay1, @IntRange(from = 0) int delay2, @Nullable StateCallback playerStateCallback, PlayerEventListener eventListener) {
        // Follows the same steps as attachPlayer but with the live fragment. When eventListener is
        // null every player event is dropped, 103 included, and the reveal then happens only on
        // the scheduled timing.
        if (fms == null || fms.isDestroyed() || container == null) {
            return;
        }
        HandlerFactory.removeCallbacks(0, releaseRunnable);
        release();
        //传递状态转移
        this.callback = playerStateCallback;
        this.fragmentManager = fms;
        this.container = container;
        try {
            fragment = LivePlayerFragment.create();
            ((LivePlayerFragment) fragment).setPlayerParams(params);
            ((LivePlayerFragment) fragment).setPlayerCallback(((event, args) -> {
                if (eventListener != null) {
                    // Event 521 becomes onReady, 103 reveals the player as in attachPlayer, and
                    // any other event is forwarded unchanged to onEvent.
                    if (event == 521) {
                        eventListener.onReady();
                    } else if (event == 103) {
                        HandlerFactory.removeCallbacks(0, showOverlayRunnable);
                        HandlerFactory.removeCallbacks(0, showVideoRunnable);
                        showVideo();
                        if (callback != null) {
                            callback.onConnected();
                        }
                    } else {
                        eventListener.onEvent(event, args);
                    }
                }
            }));
            this.fragmentManager.beginTransaction().replace(this.container.getId(), fragment).commitNowAllowingStateLoss();
            scheduleShow(delay1, delay2);
        } catch (Exception e){
            BLog.d("when removed ,May Cause RunTime Exception");
        }
    }

    /************************************************************************************************
     *                                          AD Request
     ***********************************************************************************************/
    //通过路由获取广告播放Fragment
    public void attachAd(@NonNull InlinePlayerRequest request) {
        // Returns silently, before touching the current player, for a finishing activity, a
        // missing or destroyed FragmentManager, a missing container or missing params.
        final Activity activity = request.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final FragmentManager fms = request.getFragmentManager();
        if (fms == null || fms.isDestroyed()) {
            return;
        }
        final ViewGroup group = request.getContainer();
        if (group == null) {
            return;
        }
        final Object param = request.getParams();
        if (param == null) {
            return;
        }
        try {
            // The router supplies the factory, given the params in string form. A null factory
            // yields a null fragment and leaves the current player untouched.
            final AdFragmentFactory factory = (AdFragmentFactory) Router.getGlobal().withContext(activity).withExtra("paramsInfo", param.toString()).open("action://ad/player_fragment");
            final Fragment fragment = factory != null ? factory.createFragmentWithListener((event, args) -> {
                switch (event) {
                    case 1033:
                        HandlerFactory.removeCallbacks(0, showVideoRunnable);
                        HandlerFactory.post(0, showVideoRunnable);
                        break;
                }
                // Every ad event, 1033 included, also goes to the view holder when it implements
                // PlayerEventListener2. The fragment passed is whatever the slot holds when the
                // event fires.
                if (request.getViewHolder() instanceof PlayerEventListener2) {
                    ((PlayerEventListener2) request.getViewHolder()).onEvent(event, this.fragment, args);
                }
            }) : null;
            // Release happens only once a new fragment exists, so a failed route keeps the
            // previous player attached.
            if (fragment != null) {
                this.release();
                this.fragmentManager = fms;
                this.container = group;
                this.fragment = fragment;
                // The tag lets isAdAttached find this fragment; executePendingTransactions then
                // flushes any other queued transactions before the show sequence starts.
                fragmentManager.beginTransaction().replace(container.getId(), this.fragment, "tag_fragment_ad").commitNowAllowingStateLoss();
                fragmentManager.executePendingTransactions();
                // The request's start position and duration serve as the first and second delays
                // of the show sequence.
                scheduleShow(request.getStartPosition(), request.getDuration());
            }
        } catch (Exception e) {
            BLog.d("Play an AD inline video caused a fatal error : " + e.getLocalizedMessage());
        }
    }

    /**
     * True only when the fragment under the ad tag is the one currently in the slot, so a leftover
     * tagged fragment does not count.
     */
    public boolean isAdAttached() {
        boolean isAttached = false;
        if (fragmentManager != null) {
            Fragment f = fragmentManager.findFragmentByTag("tag_fragment_ad");
            if (f != null && f == fragment) {
                isAttached = true;
            }
        }
        return isAttached;
    }

    /************************************************************************************************
     *                                         播放控制与状态查询
     ***********************************************************************************************/
    public boolean isPlaying() {
        // Players that do not implement AdFragmentControl always report false.
        return fragment instanceof AdFragmentControl ? ((AdFragmentControl) fragment).isPlaying() : false;
    }

    public void pause() {
        if (fragment instanceof AdFragmentControl) {
            ((AdFragmentControl) fragment).pauseIfPlaying();
        }
    }

    /** Pauses a playing player, else resumes it. */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public void pauseIfOwner(FragmentManager fms) {
        if (isOwner(fms)) {
            pause();
        }
    }

    public void resume() {
        if (fragment instanceof AdFragmentControl) {
            ((AdFragmentControl) fragment).resumeIfPaused();
        }
    }

    /**
     * Delegates to onDraggingStarted; for the live fragment that sends its list-dragging command.
     */
    public void stop() {
        if (fragment instanceof AdFragmentControl) {
            ((AdFragmentControl) fragment).onDraggingStarted();
        }
    }

    public boolean isPlayingFor(FragmentManager fms) {
        return isOwner(fms) && fragment instanceof AdFragmentControl ? ((AdFragmentControl) fragment).isPaused() : false;
    }

    /**
     * Identity comparison. With no player attached nobody is the owner, not even a null argument.
     */
    public boolean isOwner(FragmentManager fms) {
        return fragmentManager != null && fragmentManager == fms;
    }

    /************************************************************************************************
     *                                         生命周期
     ***********************************************************************************************/

    public void notifyHostStart(FragmentManager fms) {
        // Host lifecycle is forwarded only from the owning FragmentManager, and only to fragments
        // implementing LifecycleCallback2. The live fragment answers start, stop, resume and
        // leaving fullscreen by releasing the slot.
        if (isOwner(fms) && fragment instanceof LifecycleCallback2) {
            ((LifecycleCallback2) fragment).onHostStart();
        }
    }

    public void notifyHostPause(FragmentManager fms) {
        if (isOwner(fms) && fragment instanceof LifecycleCallback2) {
            ((LifecycleCallback2) fragment).onHostPause();
        }
    }

    public void notifyHostStop(FragmentManager fms) {
        if (isOwner(fms) && fragment instanceof LifecycleCallback2) {
            ((LifecycleCallback2) fragment).onHostStop();
        }
    }

    public void notifyHostResume(FragmentManager fms) {
        if (isOwner(fms) && fragment instanceof LifecycleCallback2) {
            ((LifecycleCallback2) fragment).onHostResume();
        }
    }

    public void notifyFullscreenChanged(FragmentManager fms, boolean isFullscreen) {
        if (isOwner(fms) && fragment instanceof LifecycleCallback2) {
            ((LifecycleCallback2) fragment).onFullscreenChanged(isFullscreen);
        }
    }

    /************************************************************************************************
     *                                           控件状态切换
     ***********************************************************************************************/
    public void setControlsVisible(FragmentManager fms, boolean visible) {
        if (isOwner(fms) && fragment instanceof ToggleListener) {
            ((ToggleListener) fragment).setActive(visible);
        }
    }

    public void setLocked(FragmentManager fms, boolean locked) {
        if (isOwner(fms) && fragment instanceof ToggleListener) {
            ((ToggleListener) fragment).setAttached(locked);
        }
    }

    /************************************************************************************************
     *                                            场景
     ***********************************************************************************************/
    private int sceneType;

    /**
     * A sceneType of 0 means unset and matches any type; release resets it to 0.
     */
    public boolean matchesSceneType(int type) {
        return sceneType == 0 || sceneType == type;
    }

    public void setSceneType(int type) {
        sceneType = type;
    }

    /************************************************************************************************
     *                                          视频匹配
     ***********************************************************************************************/
    public boolean canSeekTo(long aid) {
        // False for any fragment that is not a SeekableSource, the live fragment included.
        return fragment instanceof SeekableSource && ((SeekableSource) fragment).isSameVideo(aid);
    }

    /************************************************************************************************
     *                                        播单状态
     ***********************************************************************************************/
    public @Nullable PlaybackSelection getPlayerInfo() {
        return fragment instanceof Source ? ((Source) fragment).getPlaylistState() : null;
    }

    public void dismissControls() {
        if (fragment instanceof Source) {
            ((Source) fragment).saveAndPause();
        }
    }

    /**
     * Also run by release just before the fragment is removed.
     */
    public void restoreControls() {
        if (fragment instanceof Source) {
            ((Source) fragment).resetPlaylistState();
        }
    }

    /**
     * Only a PlayerFragment is affected. The slot and its fields stay as they are.
     */
    public void finishPlayer() {
        if (fragment instanceof PlayerFragment) {
            ((PlayerFragment) fragment).releasePlayer();
        }
    }
}
