/*
 * Decides when a system overlay window for the current track is shown or hidden. A lazily created
 * singleton subscribes to the player in its constructor: after the first STARTED state it
 * subscribes once to the login-state stream, and an empty source list hides the float. Showing
 * goes through Activity filters that block payment, login and comment pages, then through the
 * overlay permission check, which stops playback and toasts on denial. Once shown, a listener for
 * the "music" teenager mode pauses or stops playback when its callbacks fire.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.bilibili.app.comm.comment2.comments.view.CommentDeleteHistoryFragment;
import com.bilibili.app.comm.comment2.comments.view.CommentListFragment2;
import com.bilibili.app.comm.comment2.comments.view.CommentListFragment6;
import com.bilibili.app.comm.comment2.comments.view.ReportFragment;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MusicPreferences;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer.PlayerState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * 播放音乐添加悬浮窗
 */
public class FloatAudioManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile FloatAudioManager instance;
    /**
     * Predicates over the current Activity; if any returns true, showFloatIfAllowed returns
     * without showing the float.
     */
    private final ArrayList<Func1<Activity, Boolean>> filters;
    private final ArrayList<String> classNames;
    private FloatAudioView floatView;
    /**
     * Created on the first showFloat and reused afterwards, so every registration passes the same
     * listener object.
     */
    private TeenagerModeManager.ForegroundListener foregroundListener;
    private Handler mainHandler;
    /**
     * Counts toast opportunities; only counts 0, 10, 20 and so on post a toast, so nine in a row
     * are suppressed.
     */
    private int toastCounter = 0;
    /**
     * Last value passed to onFloatEnabledChanged; read by the login subscriber and by the delayed
     * check in onFloatEnabledChanged.
     */
    private boolean floatEnabled = true;
    /**
     * Guards subscribePlayerState so the login-state subscription is made at most once.
     */
    private boolean monitoring; //是否正在监听Activity的生命周期

    private FloatAudioManager() {
        // Bound to the main looper so toasts posted from any thread run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        filters = new ArrayList<>(5); //default capacity is 10
        // Matches exact class names: the cashier Activity and a login Activity named by its fully
        // qualified string.
        filters.add(new Func1<Activity, Boolean>() {
            private List<String> classNames;

            {
                classNames = new ArrayList<>(5);
                classNames.add(CashierActivity.class.getName());
                classNames.add("tv.danmaku.bili.ui.login.LoginActivity");
            }

            @Override
            public Boolean call(Activity activity) {
                return classNames.contains(activity.getClass().getName());
            }
        });
        // Matches when the intent extra fragment_class_name names one of four comment or report
        // fragments; an Activity without an intent or extras never matches.
        filters.add(activity -> {
            if (activity.getIntent() == null || activity.getIntent().getExtras() == null) {
                return false;
            }
            String fragmentName = activity.getIntent().getExtras().getString("fragment_class_name");
            if (CommentListFragment2.class.getName().equals(fragmentName) || ReportFragment.class.getName().equals(fragmentName) || CommentDeleteHistoryFragment.class.getName().equals(fragmentName) || CommentListFragment6.class.getName().equals(fragmentName)) {
                return true;
            }
            return false;
        });

        classNames = new ArrayList<>();
        // Called from the constructor, so the first getInstance needs the music tracker and its
        // player to be available.
        observePlayer();
    }

    public static FloatAudioManager getInstance() {
        if (instance == null) {
            synchronized (FloatAudioManager.class) {
                if (instance == null) {
                    instance = new FloatAudioManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows only when teenager mode for "music" is off, the float is not already attached and
     * permission is granted; unlike showFloatIfAllowed it skips the Activity filters and never
     * requests permission.
     */
    public void tryShowFloat() {
        if (!TeenagerModeManager.getInstance().isEnabled("music") && !isFloatShowing() && PlaybackPermission.isGranted())
            showFloat();
    }

    /**
     * Playback stops on the calling thread; only the toast is moved to the main thread.
     */
    public void onPlayNotAllowed() {
        MusicContext.ensureTracker().getRxPlayer().stop();
        //需要调用到主线程显示
        mainHandler.post(() -> ToastUtils.showShort(BiliContext.application(), AppResources4.StringRes2.music_not_allow));
    }

    /**
     * floatView stays null when no Application is available.
     */
    private void ensureFloatView() {
        if (floatView == null) {
            Application app = BiliContext.application();
            if (app != null) {
                floatView = new FloatAudioView(app);
            }
        }
    }

    public void showFloatIfAllowed() {
        //如果当前页面是支付、登录或评论相关页面,就不展示悬浮窗
        WeakReference<Activity> weakReference = ActivityTracker2.getInstance().getCurrentActivity();
        // The filters run only against a live, non-finishing Activity; with none, the method goes
        // straight on to the permission step.
        if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {
            boolean allowed = false;
            for (Func1<Activity, Boolean> filter : filters) {
                if (filter.call(weakReference.get())) {
                    allowed = true;
                    break;
                }
            }
            if (allowed) {
                return;
            }
        }

        // When permission is missing and there is no live Activity to request it from, nothing is
        // shown and playback continues.
        if (!isFloatShowing()) {
            //检查权限省得显示悬浮窗播放被拦截
            if (!hasPermission()) {
                if (weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()) {
                    // Denial and cancellation both end in onPlayNotAllowed, which stops playback;
                    // only a grant shows the float.
                    checkPermission(weakReference.get(), new PlaybackPermission.PermissionListener() {
                        @Override
                        public void onDenied() {
                            onPlayNotAllowed();
                        }

                        @Override
                        public void onCancelled() {
                            onPlayNotAllowed();
                        }

                        @Override
                        public void onGranted() {
                            showFloat();
                        }
                    });
                }
            } else {
                showFloat();
            }
        }
    }

    /**
     * If permission is already granted the callback's onGranted runs synchronously on the calling
     * thread; otherwise the callback is handed to PlaybackPermission.request.
     */
    public static void checkPermission(Context context, PlaybackPermission.PermissionCallback callback) {
        if (!PlaybackPermission.isGranted()) {
            PlaybackPermission.request(context, callback);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    public static boolean hasPermission() {
        return PlaybackPermission.isGranted();
    }

    /**
     * Attaches the overlay and then registers the foreground listener on every call, including
     * when the view was already attached.
     */
    private void showFloat() {
        if (floatView == null) {
            ensureFloatView();
        }
        floatView.attach();
        registerForeground();
    }

    /**
     * Does nothing if the view was never created; the foreground listener stays registered.
     */
    public void hideFloat() {
        if (floatView != null) {
            floatView.detach();
        }
    }

    public boolean isPlaying() {
        if (MusicContext.ensureTracker() == null || MusicContext.ensureTracker().getRxPlayer() == null) return false;
        PlayerState state = MusicContext.ensureTracker().getRxPlayer().getState();
        // PREPARING_THEN_START counts as playing, so the float can appear while a track is still
        // loading.
        return state == PlayerState.STARTED || state == PlayerState.PREPARING_THEN_START;
    }

    public boolean isFloatShowing() {
        return floatView != null && floatView.isAttached();
    }

    /**
     * 只订阅一次，根据回调结果显示或隐藏悬浮窗
     */
    private void subscribePlayerState() {
        // When the observed flag is false: if teenager mode is on, playback is stopped; otherwise
        // the float is shown only if the player is playing and the screen is on. When the flag is
        // true, the float is hidden.
        if (!monitoring) {
            MusicContext.ensureTracker().observeLoginState()
                    .subscribe(isLogin -> {
                        if (!isLogin) {
                            if (TeenagerModeManager.getInstance().isEnabled("music")) {
                                MusicContext.ensureTracker().getRxPlayer().stop();
                            } else {
                                //如果当前屏幕是熄屏状态就不需要显示悬浮框了
                                Context context = BiliContext.application();
                                if (context != null) {
                                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                    // A missing PowerManager is treated as screen on.
                                    if (isPlaying() && (powerManager == null || powerManager.isScreenOn())) {
                                        // With the outer-float preference on, the float is shown
                                        // regardless of floatEnabled; otherwise floatEnabled
                                        // chooses between showing and hiding.
                                        if (MusicPreferences.getInstance().isOuterFloat()) {
                                            showFloatIfAllowed();
                                        } else {
                                            if (floatEnabled) {
                                                showFloatIfAllowed();
                                            } else {
                                                hideFloat();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            hideFloat();
                        }
                    }, RxErrorAction.createWithTag("FloatAudioManagerMonitorLifeCycle"));
            // Set only after subscribe returns, so each later call skips the block.
            monitoring = true;
        }
    }

    /**
     * Example of the toast throttle: ten disabling calls that reach a toast branch post one toast
     * (counter 0) and the next is posted at counter 10.
     */
    public void onFloatEnabledChanged(boolean enable) {
        floatEnabled = enable;
        if (!enable) {
            // Playing with the outer-float preference on but no permission: the preference is
            // toggled off and a throttled toast explains the setting change.
            if (isPlaying() && MusicPreferences.getInstance().isOuterFloat() && !hasPermission()) {
                MusicPreferences.getInstance().toggleOuterFloat();
                if (toastCounter % 10 == 0) {
                    mainHandler.post(() -> ToastUtils.showShort(BiliContext.application(), AppResources4.StringRes2.music_settings_notify_switch));
                }
                toastCounter++;
            } else {
                if (isPlaying() && !MusicPreferences.getInstance().isOuterFloat()) {
                    if (toastCounter % 10 == 0) {
                        mainHandler.post(() -> ToastUtils.showShort(BiliContext.application(), AppResources4.StringRes2.music_settings_notify_switch));
                    }
                    toastCounter++;
                }
                // With the outer-float preference still on the float is kept; only when it is off
                // is the float hidden.
                if (!MusicPreferences.getInstance().isOuterFloat()) {
                    hideFloat();
                }
            }
        } else {
            if (isPlaying()) {
                // Re-checks after 1000 ms: if still playing and not logged in, a missing
                // permission stops playback only when floatEnabled is now false or the app is in
                // the foreground; with permission it calls tryShowFloat.
                mainHandler.postDelayed(() -> {
                    if (isPlaying() && !MusicContext.ensureTracker().isLoggedIn()) {
                        if (!hasPermission()) {
                            if (!floatEnabled || ActivityTracker2.isForeground()) {
                                onPlayNotAllowed();
                            }
                        } else {
                            FloatAudioManager.getInstance().tryShowFloat();
                        }
                    }
                }, 1000l);
            }
        }
    }

    /**
     * Both subscriptions deliver on the main thread; take(1) makes the login subscription wait for
     * the first STARTED state and then end this stream.
     */
    private void observePlayer() {
        // 第一次进入播放状态后才开始订阅
        MusicContext.ensureTracker().getRxPlayer().observeState()
                .filter(playerState -> playerState == PlayerState.STARTED)
                .take(1)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(playerState -> subscribePlayerState(), RxErrorAction.create());
        MusicContext.ensureTracker().getRxPlayer().observeSources()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(medias -> {
                    // A null or empty source list means nothing is left to play, so the float is
                    // hidden.
                    if (medias == null || medias.isEmpty()) {
                        hideFloat();
                    }
                }, RxErrorAction.create());
    }

    private void registerForeground() {
        if (foregroundListener == null) {
            foregroundListener = new TeenagerModeManager.ForegroundListener() {
                @Override
                public void onStateChanged(boolean back, boolean viewChange) {
                    // Going to the background pauses playback and hides the float.
                    if (back) {
                        MusicContext.ensureTracker().getRxPlayer().pause();
                        hideFloat();
                    }
                }

                @Override
                public void onForegroundChanged(boolean front) {
                    // 开启青少年模式的时候如果在播放，需要停止播放
                    boolean playing = MusicContext.ensureTracker().getRxPlayer().isPlaying();
                    // Becoming foreground while playing stops playback.
                    if (front && playing) {
                        MusicContext.ensureTracker().getRxPlayer().stop();
                    }
                }
            };
        }
        // Registered under the "music" key on every showFloat call.
        TeenagerModeManager.getInstance().register(foregroundListener, "music");
    }

    public void unregisterForeground() {
        if (foregroundListener != null) {
            // The field is kept, so a later registerForeground registers the same listener again.
            TeenagerModeManager.getInstance().unregister(foregroundListener);
        }
    }
}
