/*
 * Builds the music player for one process and turns its errors, rejections and sleep-timer events
 * into toasts and dialogs on whichever activity is current. In local mode the first getPlayer call
 * creates the player. It then wraps the player in a PlaybackServiceManager and subscribes to
 * activity and sleep-timer events. Outside local mode no player is made here, and a
 * BackgroundManager is installed at construction instead. Player errors reach an interceptor that
 * may skip to the next song, and a main-thread subscriber that shows feedback. Dialogs that find
 * no activity are parked in pendingError or pendingTimingOff and replayed on a later activity
 * event.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import app.player.ActivityTracker2;
import app.player.FloatAudioManager;
import app.player.MusicRouter;
import app.player.NetworkMonitor;
import common.R;
import app.player.RxMediaPlayerFactory;

import com.bilibili.multitypeplayer.utils.PlaylistReporter;
import com.bilibili.multitypeplayer.utils.RouterHelper;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.statistic.PlayStatistics;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.base.utils.MusicPreferences;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.detail.SongDetailFragment;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSourceCallback;
import com.bilibili.opd.app.bizcommon.mediaplayer.UrlResponseV2;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayChainNode;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayerException;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class PlayerManager {
    /**
     * Created lazily by whichever of markPlaying or observePlaying runs first; both lock the
     * class, so exactly one subject is made and every observer shares it.
     */
    private static PublishSubject<Boolean> stateSubject;
    /**
     * Read by the error interceptor and error subscriber to decide between skipping silently and
     * surfacing the error.
     */
    private static boolean playing;

    static boolean isPlaying() {
        return playing;
    }

    /**
     * Subscribers of a PublishSubject only see emissions made after they subscribe, so a late
     * observer misses earlier calls.
     */
    public static synchronized void markPlaying() {
        playing = true;
        if (stateSubject == null)
            stateSubject = PublishSubject.create(); // 初始化播放状态观察者对象
        stateSubject.onNext(true);
    }

    /**
     * Clears the flag without emitting, so observers of observePlaying are only ever sent true.
     */
    public static synchronized void markStopped() {
        playing = false;
    }

    public static synchronized Observable<Boolean> observePlaying() {
        if (stateSubject == null) {
            stateSubject = PublishSubject.create();
        }
        return stateSubject.asObservable();
    }

    private final String managerName = "music_playermanager";
    private Context appContext;
    /**
     * When false, no player is created in this instance and control goes through
     * BackgroundManager.
     */
    private boolean localMode;
    private RxMediaPlayer<MediaSource> player;
    private BackgroundLifecycle mediaController;

    /**
     * Outside local mode the controller is installed at once; in local mode it waits for
     * ensurePlayer, because PlaybackServiceManager takes the player instance.
     */
    public PlayerManager(Context context, boolean localMode) {
        appContext = context.getApplicationContext();
        this.localMode = localMode;
        if (!localMode) {
            initController();
        }
    }

    /**
     * Returns null whenever localMode is false, so callers in that mode must not dereference it;
     * the first call in local mode builds everything via ensurePlayer.
     */
    public synchronized RxMediaPlayer<MediaSource> getPlayer() {
        if (!localMode) {
            return null;
        }
        ensurePlayer(true);
        return player;
    }

    /**
     * Runs its body only while player is null and accumulate is true. createPlayer must precede
     * initController so PlaybackServiceManager receives a non-null player, and registerListeners
     * comes last because its receiver calls getPlayer.
     */
    private void ensurePlayer(boolean accumulate) {
        if (player == null && accumulate) {
            createPlayer();
            initController();
            registerListeners();
        }
    }

    /**
     * Play or pause. Outside local mode the player plays in the main process, so the stop goes
     * there as the behaviour broadcast that BackgroundManager sends.
     */
    public void togglePlayback() {
        if (localMode) {
            // The first toggle in local mode is what creates the player, through getPlayer.
            getPlayer().togglePlayPause();
        } else {
            Intent intent = new Intent("BILI_MUSIC_BEHAVIOR");
            intent.putExtra("key_url", "bilibili://music/playstop");
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * player is non-null only in local mode after getPlayer. Neither field is cleared, so a later
     * getPlayer returns this same player.
     */
    public void stop() {
        if (mediaController != null) {
            mediaController.uninstall();
        }
        if (player != null) {
            player.stop();
        }
    }

    private void initController() {
        if (localMode) {
            // Reached in local mode only from ensurePlayer, right after createPlayer, so player is
            // already set.
            mediaController = new PlaybackServiceManager(appContext, player);
        } else {
            mediaController = new BackgroundManager(appContext);
        }
        mediaController.install();
    }

    private void createPlayer() {
        player = RxMediaPlayerFactory.createPlayer(appContext,
                new PlaylistStore(appContext, MusicContext.ensureTracker().getDataStore().build()),
                new MediaSourceCallback() {
                    @Override
                    public boolean accepts(MediaSource mediaSource) {
                        // Accepts a source only when its download record is complete and the cover
                        // file exists; as a side effect it points the source's cover at that local
                        // file.
                        LocalAudio audio = RxAudioDownloadManager.getInstance(appContext).getAudio(mediaSource.getId());
                        if (audio != null && audio.isDownloaded() && new File(audio.getCoverPath()).exists()) {
                            mediaSource.setLocalCoverUri(ImageUrlUtils.toFileUri(new File(audio.getCoverPath()).getAbsolutePath()).toString());
                            return true;
                        }
                        return false;
                    }

                    // 已下载的音频改用本地文件播放
                    @Override
                    public UrlResponseV2 adapt(UrlResponseV2 response, boolean force) {
                        // Example: the file exists, force is true and response.urlType differs
                        // from the downloaded quality, so the response is returned unchanged and
                        // the network URL is kept. With force false, the local file replaces it
                        // whatever the quality.
                        LocalAudio audio = RxAudioDownloadManager.getInstance(appContext).getAudio(response.sid);
                        if (audio != null && audio.isDownloaded()) {
                            File file = new File(audio.getFilePath());
                            if (file.exists()) {
                                if (response.urlType == audio.getQualityType() || !force) {
                                    // Builds a new response instead of editing the one passed in.
                                    // Its only cdn is the file: URL, index 0 selects it, and size
                                    // is the file length cast to int.
                                    response = new UrlResponseV2(response.sid);
                                    response.cdns = Collections.singletonList("file:" + file.getAbsolutePath());
                                    response.timeout = Integer.MAX_VALUE;
                                    response.indexOfUrlToUse = 0;
                                    response.urlType = audio.getQualityType();
                                    response.size = (int) file.length();
                                }
                            }
                        }
                        return response;
                    }

                    @Override
                    public int getPriority() {
                        return 0;
                    }
                });

        // Handled on the main thread because both cases touch floating windows and toasts.
        player.observeBuffer()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer bufferingType) {
                        switch (bufferingType) {
                            // Closes the floating video and live windows if shown, each with its
                            // own toast; playback itself continues.
                            case 30234:
                                if (MusicRouter.isFloatVideoShowing(appContext)) {
                                    MusicRouter.stopFloatVideo(appContext);
                                    ToastUtils.showShort(appContext, appContext.getString(R.string.music_close_video_float_window));
                                }
                                if (MusicRouter.isFloatLiveShown(appContext)) {
                                    MusicRouter.stopFloatLive(appContext);
                                    ToastUtils.showShort(appContext, appContext.getString(R.string.music_close_live_float_window));
                                }
                                break;
                            // Hides the floating audio window with a toast if shown, then calls
                            // stop(), which also uninstalls the controller.
                            case 30235:
                                if (FloatAudioManager.getInstance().isFloatShowing()) {
                                    ToastUtils.showShort(appContext, appContext.getString(R.string.music_lose_focus));
                                    FloatAudioManager.getInstance().hideFloat();
                                }
                                stop();
                                break;
                        }
                    }
                }, RxErrorAction.create());
        // PlayStatistics decides which sources may be played.
        player.setSourceChecker(source -> PlayStatistics.getInstance().accepts(source));
        // Types 1, 7 and 8 return true without skipping when nothing is marked playing and the
        // current activity is not showing SongDetailFragment. Otherwise they skip to the next song
        // and return false, as type 2 always does. Type 3 returns false without skipping, and type
        // 5 and any other type return true.
        player.setErrorInterceptor(new RxMediaPlayer.ErrorInterceptor() {
            @Override
            public boolean accepts(PlayerException exception) {
                BizContextFragmentMarker marker = getCurrentActivity();
                boolean handled;
                switch (exception.getType()) {
                    case 1:
                    case 7:
                    case 8:
                        // 不在播放界面时交由错误处理，否则直接跳到下一首
                        if (!isPlaying() && (marker == null || !SongDetailFragment.class.getName().equals(marker.getFragmentName()))) {
                            handled = true;
                            break;
                        }
                        player.next();
                        handled = false;
                        break;
                    case 2:
                        player.next();
                        handled = false;
                        break;
                    case 3:
                        handled = false;
                        break;
                    case 5:
                        handled = true;
                        break;
                    default:
                        handled = true;
                        break;
                }
                return handled;
            }
        });
        player.observeErrors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<PlayerException>() {
                            @Override
                            public void call(PlayerException exception) {
                                handleException(exception);
                            }

                            private void handleException(PlayerException exception) {
                                // getCurrentActivity yields only a non-finishing
                                // BizContextFragmentMarker, so the casts below hold whenever
                                // activity is non-null.
                                Activity activity = getCurrentActivity();
                                MediaSource mediaSource = exception.getToken();
                                switch (exception.getType()) {
                                    case 1:
                                        // The same not-playing, off-detail condition under which
                                        // the interceptor did not skip.
                                        if (!isPlaying() && (activity == null || !SongDetailFragment.class.getName().equals(((BizContextFragmentMarker) activity).getFragmentName())))
                                            ToastUtils.showShort(appContext, R.string.music_off_skip);
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        // With no activity nothing is shown, and unlike
                                        // handleFailure nothing is saved for later.
                                        if (activity != null && !activity.isFinishing()) {
                                            if (MusicPreferences.isTestEnvironment())
                                                MusicPreferences.showNotification(activity, "播放失败", "10 次造成的");
                                            new AlertDialog.Builder(activity)
                                                    .setMessage(R.string.music_play_failed)
                                                    .setPositiveButton(R.string.music_confirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .create()
                                                    .show();
                                        }
                                        break;
                                    case 5:
                                        // The toast appears only for local file: sources; a null,
                                        // empty or network URL ends silently.
                                        if (mediaSource == null || TextUtils.isEmpty(mediaSource.getUrl()) || !mediaSource.getUrl().startsWith("file:"))
                                            break;
                                        ToastUtils.showShort(appContext, appContext.getString(R.string.music_some_music_play_failed, mediaSource.getName()));
                                        break;
                                    case 7:
                                    case 8:
                                        // Types 7 and 8 toast the exception message except while
                                        // the song detail screen is current.
                                        if (activity != null && SongDetailFragment.class.getName().equals(((BizContextFragmentMarker) activity).getFragmentName()))
                                            break;
                                        ToastUtils.showShort(appContext, exception.getMessage());
                                        break;
                                    default:
                                        // Names the failed song when the exception carries a
                                        // source, otherwise shows a generic message.
                                        if (mediaSource != null) {
                                            ToastUtils.showShort(appContext, appContext.getString(R.string.music_some_music_play_failed, mediaSource.getName()));
                                        } else {
                                            ToastUtils.showShort(appContext, appContext.getString(R.string.music_play_failed));
                                        }
                                        break;
                                }
                            }
                        },
                        RxErrorAction.create()
                );

        player.setErrorHandler(new RxMediaPlayer.ErrorHandler() {
            @Override
            public void onError(Object errorSource, Throwable error) {
                handleFailure((MediaSource) errorSource, error);
            }

            @Override
            public boolean shouldRetry(Object errorSource, Throwable error) {
                return canRetry((MediaSource) errorSource, error);
            }

            private boolean canRetry(MediaSource errorSource, Throwable error) {
                // Once playing without Wi-Fi is enabled, this always returns false.
                if (!MusicPreferences.getInstance().isPlayWithoutWifi()) {
                    boolean isMobile = NetworkMonitor.getInstance().isMobile();
                    // The file: prefix matches the URLs that adapt builds for downloaded audio.
                    boolean isFileSource = !TextUtils.isEmpty(errorSource.getUrl()) && errorSource.getUrl().startsWith("file:");
                    // True only on mobile data with a non-file source, unless free-data state is
                    // on and the error is not a FreeDataFailException. Example: mobile, network
                    // URL, free state on, FreeDataFailException gives true; the same with a null
                    // error gives false.
                    boolean noFreeData = isMobile &&
                            !isFileSource &&
                            !(FreeStreamHelper.isFreeState() &&
                            (error == null || !(error instanceof FreeStreamHelper.FreeDataFailException)));
                    return noFreeData;
                }
                return false;
            }

            private void handleFailure(MediaSource mediaSource, Throwable error) {
                Activity activity = getCurrentActivity();
                if (activity == null || activity.isFinishing()) { // 保存错误，等合适的activity对象出现时再显示异常
                    // The second flag is always true here, and the replay in registerListeners
                    // requires it.
                    pendingError = Pair.create(error, true);
                } else {
                    showPlayError(error, activity);
                }
            }
        });

        // matchMedia gives 0 for downloaded, 1 for not downloaded and 3 for null. acceptMedias is
        // true if at least one source is downloaded, and false for an empty list.
        player.addPlayChainNode(new PlayChainNode<MediaSource>() {
            @Override
            public boolean acceptMedias(List<MediaSource> medias) {
                for (MediaSource mediaSource : medias) {
                    if (matchMedia(mediaSource) == 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int matchMedia(MediaSource mediaSource) {
                if (mediaSource == null) return 3;
                return RxAudioDownloadManager.getInstance(appContext).isDownloaded(mediaSource.getId()) ? 0 : 1;
            }

            @Override
            public void onRejected() {
                BizContextFragmentMarker marker = getCurrentActivity();
                if (marker != null) {
                    // The current activity is read again inside the posted task because it may
                    // have changed before the task runs.
                    marker.runOnUiThread(() -> {
                        BizContextFragmentMarker currentMarker = getCurrentActivity();
                        if (currentMarker != null) {
                            if (MusicPreferences.isTestEnvironment())
                                MusicPreferences.showNotification(currentMarker, "播放失败", "没有可播歌曲造成的");
                            new AlertDialog.Builder(currentMarker)
                                    .setMessage(R.string.music_play_failed)
                                    .setPositiveButton(R.string.music_confirm, (dialog, which) -> dialog.dismiss())
                                    .create()
                                    .show();
                        }
                    });
                } else {
                    // With no activity, the toast is posted on the main scheduler instead of
                    // showing a dialog.
                    Completable.fromAction(() -> ToastUtils.showShort(appContext, R.string.music_dialog_content_nothing_can_play))
                            .subscribeOn(RxSchedulers.mainThreadScheduler())
                            .subscribe(() -> {
                            }, RxErrorAction.create());
                }
            }

            @Override
            public boolean isActive() {
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                // Active only when the screen is on (or no PowerManager is available), the app is
                // in the foreground and there is no online network, so this downloaded-only node
                // applies while offline.
                return (pm == null || pm.isScreenOn()) && ActivityTracker2.isForeground() && !NetworkMonitor.getInstance().isOnlineNetwork();
            }
        });

        // matchMedia gives 2 for sources where isOff is true, 3 for null and 0 otherwise; this
        // node is always active.
        player.addPlayChainNode(new PlayChainNode<MediaSource>() {
            @Override
            public boolean acceptMedias(List<MediaSource> medias) {
                for (MediaSource mediaSource : medias) {
                    if (matchMedia(mediaSource) == 0) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public int matchMedia(MediaSource mediaSource) {
                if (mediaSource == null) return 3;
                if (mediaSource.isOff()) return 2;
                return 0;
            }

            @Override
            public void onRejected() {
                Completable.fromAction(() -> ToastUtils.showShort(appContext, R.string.music_dialog_content_all_off))
                        .subscribeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(() -> {
                        }, RxErrorAction.create());
            }

            @Override
            public boolean isActive() {
                return true;
            }
        });

        // Attached only after every hook above is in place.
        PlayStatistics.attach(appContext, player);
    }

    /**
     * Holds an error that found no usable activity; handleFailure sets it, and showPlayError
     * clears it.
     */
    private Pair<Throwable, Boolean> pendingError = null;

    private void showPlayError(Throwable error, final Activity activity) {
        // Either dialog clears pendingError. The free-data one's positive button turns on playing
        // without Wi-Fi before resuming.
        if (error != null && error instanceof FreeStreamHelper.FreeDataFailException) {
            // getPlayer in the button handlers returns the player that already exists, since these
            // dialogs come from its own error handler.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.music_dialog_title_mobile_net_free_fail_switch)
                    .setMessage(R.string.music_dialog_content_mobile_net_play_switch)
                    .setPositiveButton(R.string.music_dialog_positive_mobile_net_play_switch, (dialog, which) -> {
                        MusicPreferences.getInstance().enablePlayWithoutWifi();
                        getPlayer().play();
                    })
                    .setNegativeButton(R.string.music_dialog_cache_negative, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        } else {
            // Any other error uses the shared mobile-network dialog; cancel is null, so closing it
            // does nothing further.
            showMobileNetDialog(activity, () -> { // play
                MusicPreferences.getInstance().enablePlayWithoutWifi();
                getPlayer().play();
            }, null);
        }
        // Cleared as soon as a dialog is shown, not when it closes, so a dialog dismissed without
        // action is not shown again.
        pendingError = null;
    }

    public static void showMobileNetDialog(final Context context, final Runnable play, final Runnable cancel) {
        // Does nothing unless context is an Activity, since a dialog needs an activity window.
        if (context instanceof Activity) {
            final View view = LayoutInflater.from(context).inflate(R.layout.music_dialog_phone_network, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(context, R.style.MusicPayResultDialogStyle)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs cancel whenever the dialog closes, including by back or an
                            // outside touch.
                            if (cancel != null) {
                                cancel.run();
                            }
                        }
                    })
                    .setView(view)
                    .create();
            view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cancel != null) {
                        cancel.run();
                    }
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (play != null) {
                        play.run();
                    }
                    dialog.dismiss();
                }
            });
            // This entrance opens the free-data service and reports the click, but leaves the
            // dialog open.
            view.findViewById(R.id.pay_single).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouterHelper.INSTANCE.openFreeDataService(context, "music-player");
                    DataStatistics.getInstance().reportEvent("mobile_net_dialog_free_entrance");
                    PlaylistReporter.INSTANCE.reportMusicFreeflowClick();
                }
            });
            dialog.show();
            // Both show events are reported after the dialog is displayed.
            DataStatistics.getInstance().reportEvent("mobile_net_dialog_show");
            PlaylistReporter.INSTANCE.reportMusicFreeflowShow();
        }
    }

    /**
     * Registered only from registerListeners, which runs only in local mode, so getPlayer is
     * non-null here.
     */
    private BroadcastReceiver sleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            if (getPlayer() != null) {
                RxMediaPlayer<MediaSource> player = getPlayer();
                RxMediaPlayer.PlayerState state = player.getState();
                // The dialog and statistic appear only if playback is running or about to start;
                // player.stop runs in every case.
                if (state == RxMediaPlayer.PlayerState.PREPARING_THEN_START
                        || state == RxMediaPlayer.PlayerState.STARTED) {
                    if (getCurrentActivity() != null)
                        showTimingOffDialog(getCurrentActivity());
                    else
                        pendingTimingOff = true;
                    DataStatistics.getInstance().reportEvent("song_autoClose");
                }
                player.stop();
            }
        }
    };

    /**
     * Set by sleepReceiver and cleared by showTimingOffDialog.
     */
    private boolean pendingTimingOff = false;

    private void showTimingOffDialog(Activity activity) {
        // The negative button has no listener and only closes the dialog; the positive one resumes
        // playback.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.music_dialog_title_timing_off)
                .setMessage(R.string.music_dialog_content_timing_off)
                .setNegativeButton(R.string.music_complaints_confirm, null)
                .setPositiveButton(R.string.music_dialog_positive_mobile_net_play, (dialog, which) -> {
                    getPlayer().play();
                })
                .create()
                .show();
        pendingTimingOff = false;
    }

    /**
     * Returns null when the tracker holds no reference, the activity was collected or is
     * finishing, or it is not a BizContextFragmentMarker.
     */
    private BizContextFragmentMarker getCurrentActivity() {
        WeakReference<Activity> refer = ActivityTracker2.getInstance().getCurrentActivity();
        if (refer != null) {
            Activity activity = refer.get();
            if (activity != null && !activity.isFinishing() && activity instanceof BizContextFragmentMarker)
                return (BizContextFragmentMarker) activity;
        }
        return null;
    }

    private void registerListeners() {
        // Keeps only events of type 1 and state 1 whose activity is still live, not finishing and
        // a BizContextFragmentMarker, so the replays below have a usable activity.
        ActivityTracker2.observeActivities()
                .filter(event -> {
                    return event.type == 1
                            && event.state == 1
                            && event.activity != null
                            && event.activity.get() != null
                            && !event.activity.get().isFinishing()
                            && event.activity.get() instanceof BizContextFragmentMarker;
                })
                .subscribe(event -> {
                    // 显示之前保存的播放错误
                    if (pendingError != null && pendingError.second) {
                        // The saved error and the timer notice can both be shown on the same
                        // event.
                        showPlayError(pendingError.first, event.activity.get());
                    }
                    // 显示定时关闭提示
                    if (pendingTimingOff) {
                        showTimingOffDialog(event.activity.get());
                    }
                }, RxErrorAction.create());
        // Uses the app-local broadcast manager, so only broadcasts sent through it inside this
        // process reach sleepReceiver.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(sleepReceiver, new IntentFilter("sleep_mode_on_time"));
    }
}
