/*
 * Drives a background playback service from the player's state. When playback starts, it installs
 * BackgroundManager's foreground reporting and, unless teenager mode restricts music, binds and
 * starts BackgroundMusicService and listens for audio becoming noisy; when playback ends, it stops
 * the service. serviceStarted and serviceBound track the service so that start and stop return
 * early when there is nothing to do. The ServiceConnection hands the bound service a notification
 * data provider and a notifier whose callback tears the service down. Teenager mode callbacks stop
 * the service when onStateChanged reports foreground, and stop the tracker's player when the mode
 * is enabled.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import app.player.ErrorReporter2;
import app.player.FloatAudioManager;
import app.player.TeenagerModeManager;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;

class PlaybackServiceManager extends BackgroundManager implements TeenagerModeManager.ForegroundListener {

    private Context context13;

    private RxMediaPlayer<MediaSource> player;


    private CompositeSubscription subscriptions4;

    private boolean serviceStarted = false;
    private boolean serviceBound = false;

    /**
     * Stops this player if it is playing when the system sends ACTION_AUDIO_BECOMING_NOISY, such
     * as when headphones are unplugged. It is registered in startService and unregistered in
     * stopService.
     */
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getAction();
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(state)) {
                 if (player != null && player.isPlaying()) {
                     player.stop();
                 }
            }

        }
    };
    private MusicServiceConnection serviceConnection = new MusicServiceConnection();

    /**
     * player, context13 and subscriptions4 are set only for a non-null player, and install
     * dereferences player and subscriptions4, so install needs a manager built with a non-null
     * player.
     */
    PlaybackServiceManager(Context context, RxMediaPlayer<MediaSource> player) {
        super(context);
        if (player != null) {
            this.player = player;
            this.context13 = context;
            subscriptions4 = new CompositeSubscription();
        }
    }

    @Override
    public void install() {
        // State handling runs on the main thread. STARTED may arrive many times, but super.install
        // and startService both return early once active.
        Subscription subscription = player.observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(state -> {
                    switch (state) {
                        case STARTED: {

                            super.install();
                            if (!TeenagerModeManager.getInstance().isRestricted("music")) {
                                startService();

                            }
                            break;
                        }

                        case ENDED:
                            stopService();
                            break;
                        default:
                            break;

                    }
                }, RxErrorAction.create());
        subscriptions4.addAll(subscription);
        TeenagerModeManager.getInstance().addListener(this);
    }

    /**
     * Undoes install: background subscriptions first, then the service, then the teenager listener
     * and the float foreground registration.
     */
    @Override
    public void uninstall() {
        super.uninstall();
        stopService();
        TeenagerModeManager.getInstance().removeListener(this);
        FloatAudioManager.getInstance().unregisterForeground();

    }

    /**
     * serviceStarted is set before any work, so a second STARTED during startup returns early; the
     * catch block resets it.
     */
    private void startService() {
        if (serviceStarted)
            return;
        serviceStarted = true;
        BLog.d("music_bg_manager", "startService");
        try {
            if (context13 != null) {
                // Binding with BIND_AUTO_CREATE creates the service if needed. serviceBound
                // becomes true only when onServiceConnected receives a LocalBinder.
                context13.bindService(new Intent(context13, BackgroundMusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                Intent intent = new Intent(context13, BackgroundMusicService.class);
                // The start intent carries an activity class and a routed intent for the music
                // detail URL with id -1, resolved through the route table.
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/detail/-1"));
                MusicContext.ensureTracker().getRouteTable().convertIntent(intent2, context13);
                intent.putExtra("activity.class", MusicFragmentLoaderActivity.class);
                intent.putExtra("intent.data", intent2);

                // From Android O the app must use startForegroundService, which requires the
                // service to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context13.startForegroundService(intent);
                } else {
                    context13.startService(intent);
                }

                registerNoisyReceiver();
                context13.stopService(new Intent(context13, BackgroundMusicService.class));
                BackgroundMusicService.ended = true;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            try {
                context13.stopService(new Intent(context13, BackgroundMusicService.class));
                context13.unbindService(serviceConnection);
                context13.unregisterReceiver(noisyReceiver);
            } catch (Exception ignore) {
            }
            serviceBound = false;
            serviceStarted = false;
        }
    }

    /**
     * Does nothing unless started. It unbinds only when the connection completed. serviceStarted
     * is cleared before the receiver is unregistered, so if unregistering throws, the manager
     * still counts as stopped.
     */
    private void stopService() {
        if (!serviceStarted) return;

        BLog.d("music_bg_manager", "stopService");


        try {
            if (context13 != null) {
                if (serviceBound) {
                    context13.unbindService(serviceConnection);
                    serviceBound = false;
                }
                context13.stopService(new Intent(context13, BackgroundMusicService.class));
                FloatAudioManager.getInstance().hideFloat();
                serviceStarted = false;
                context13.unregisterReceiver(noisyReceiver);
                BackgroundMusicService.ended = false;
            }

        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        context13.registerReceiver(noisyReceiver, filter);

    }

    /**
     * Stops only the service; playback itself is not touched here.
     */
    @Override
    public void onStateChanged(boolean foreground, boolean disabledInRule) {
        if (foreground) {
            stopService();
        }
    }

    /**
     * Acts on the tracker's shared player rather than the player field.
     */
    @Override
    public void onModeChanged(boolean enabled) {
        if (enabled) {
            if (MusicContext.ensureTracker().getRxPlayer().isPlaying()) {
                MusicContext.ensureTracker().getRxPlayer().stop();

            }
        }
    }

    private class MusicServiceConnection implements ServiceConnection {

        private BackgroundMusicService service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BLog.d("music_bg_manager", "onServiceConnected:" + name);
            // Only a LocalBinder is used; any other binder leaves the service reference and both
            // flags unchanged.
            if (binder instanceof BackgroundMusicService.LocalBinder) {
                service = ((BackgroundMusicService.LocalBinder) binder).getService();
                service.setMusicProvider(new MusicNotificationDataProvider(context13, player));
                // When the notifier invokes this callback, the service is detached from the
                // provider and player before stopService unbinds and stops it.
                service.attachPlayer(new MusicPlaybackNotifier(service, player, () -> {
                    if (service != null) {
                        service.setMusicProvider(null);
                        service.attachPlayer(null);
                    }
                    stopService();
                }));

                serviceStarted = true;
                serviceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            BLog.d("music_bg_manager", "onServiceDisconnected:" + componentName);
            // Only the reference is cleared; serviceBound stays true, so stopService still calls
            // unbindService.
            service = null;
        }
    }
}
