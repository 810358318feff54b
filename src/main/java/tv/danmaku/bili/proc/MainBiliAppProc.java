/*
 * Starts the main process. onAppCreate installs performance tracing, sets up the environment, API
 * layer and remote config, and starts SoLoader on a background thread. onAppStart runs the long
 * initialisation chain: it launches the buvid fetch and the settings migration in the background,
 * and later blocks on those futures and on the SoLoader one before the steps that follow them.
 * Three Future fields carry each background task from where it starts to where onAppStart waits
 * for it. After the chain, an idle handler posts the remaining non-urgent setup to the "boot_up"
 * handler, and onTrimMemory releases image memory.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import app.player.RemoteConfig;
import app.player.ActivityCountTracker;
import app.player.PageTracker;
import app.player.AppDebug;
import app.player.AppInfoUtils;
import app.player.BuvidProvider;
import app.ComponentInitializer;
import app.player.CoverSizes;
import app.player.DeviceIdStore;
import app.player.DisplayIdManager;
import app.player.ElapsedTimer;
import app.player.EnvironmentPrefs2;
import app.player.EventReporter2;
import app.player.ForegroundMonitor2;
import app.player.FreeDataLoggerImpl;
import app.player.HandlerFactory;
import app.player.HttpClientHolder;
import app.player.ImageHostFallbackInterceptor;
import app.player.ImageLoaderNetworkInterceptor;
import app.player.InfoEyesDelegate;
import app.player.LogoutTaskAction;
import app.player.NetworkBootstrap;
import app.player.NetworkMonitor;
import app.player.NeuronDelegate;
import app.player.PerfTracer;
import app.player.PushBootstrap;
import app.player.QualityTraceReporter;
import app.player.TeenagerModeManager;
import app.StartupMonitor;
import app.player.ThemeUtils;
import app.player.UnicomCallbackHolder;
import app.player.UnicomTransformTracer;
import app.player.X5WebViewInitializer;

import bolts.Task;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.preferences.ImageQualitySettings;
import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.app.preferences.SettingSpMigrationHelper;
import com.bilibili.base.BiliContext;
import com.bilibili.base.ipc.ActivityStateManager;
import com.bilibili.comm.bbc.service.BbcClientManager;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.image.ImageConfig;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.networkstats.NetworkFlowStatsScheduler;
import com.bilibili.xpref.XprefManager;
import com.common.bili.laser.LaserClient;
import com.facebook.soloader.SoLoader;
import com.umeng.analytics.BiliUmeng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.danmaku.android.log.BLog;
import app.player.AppEnvironment;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.ui.splash.LaunchUtils;
import tv.danmaku.bili.ui.splash.SplashFragments;
import tv.danmaku.bili.ui.theme.ThemeColorProvider;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.DebugEnvRegistrar;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.HotfixHelper;
import tv.danmaku.bili.utils.ModInitializer;
import tv.danmaku.bili.utils.ReportConfigInitializer;
import tv.danmaku.bili.utils.UriResolverRegistry;

final class MainBiliAppProc extends BaseAppProc {

    /**
     * Set by migrateSettings only when a migration is submitted and otherwise null, which
     * waitForSettingsMigration treats as nothing to wait for; cleared after that wait.
     */
    private Future<Void> settingsMigrationFuture;
    /**
     * Assigned in onAppCreate; onAppStart waits on it with no timeout before initialising
     * ImageLoader.
     */
    private Future<Void> soLoaderFuture;
    /**
     * Assigned by fetchBuvid; onAppStart waits at most 1200 ms for it and then drops the
     * reference.
     */
    private Future<Void> buvidFuture;

    @Override
    public void onAppCreate(@NonNull Application app) {
        Log.e("performance", "MainBiliAppProc onApplicationAttach start");

        // Tracing is installed and the AppInit section begun before the superclass hook, so the
        // section also covers base setup; it ends near the close of onAppStart.
        PerfTracer.install();
        ElapsedTimer.INSTANCE.start();
        PerfTracer.begin("AppInit");
        super.onAppCreate(app);


        AppEnvironment.init(app);
        // The main process is the only one that passes true to the API initialiser.
        BiliApiInitializer.init(app, true);
        RemoteConfig.init(app);
        ReportConfigInitializer.init(app);

        // SoLoader starts now so it overlaps with the rest of startup, and onAppStart joins it
        // before setting up the image loader.
        soLoaderFuture = prepareSoLoader(app);

        Log.e("performance", "MainBiliAppProc onApplicationAttach end");

    }

    /**
     * Submits SoLoader.init to the bolts background executor at maximum priority and restores the
     * pool thread's earlier priority in finally, so the boost does not carry over to later tasks
     * on that thread. An Exception is logged and swallowed, and the future then still completes
     * with null.
     */
    private Future<Void> prepareSoLoader(Application app) {
        return Task.BACKGROUND_EXECUTOR.submit(() -> {
            final Thread t = Thread.currentThread();
            int priority = t.getPriority();
            t.setPriority(Thread.MAX_PRIORITY);
            try {
                SoLoader.init(app, 0);
            } catch (Exception e) {
                Log.w("MainBiliAppProc", "Prepare SoLoader failure!", e);
            } finally {
                t.setPriority(priority);
            }
            return null;
        });
    }


    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);


        Log.e("performance", "MainBiliAppProc onApplicationCreate start");

        // Debug is turned off and logging initialised at the start of onAppStart here, whereas the
        // other process classes initialise logging in onAppCreate.
        AppDebug.setDebug(false);
        BLogInitializer.init(app);

        // Network monitoring is posted to the "boot_up" handler, so it runs later on that handler
        // instead of inline.
        HandlerFactory.get("boot_up").post(new Runnable() {
            @Override
            public void run() {
                NetworkMonitor.getInstance().init(app);
            }
        });
        HttpClientHolder.getInstance().with(BLConfig.requireInstance().getInterceptor());

        NetworkBootstrap.init(app);

        // The buvid supplier is passed unresolved, so AppSettings calls it only when it needs the
        // value.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        SplashFragments.init(app);
        BiliIdHelper.init(app);


        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());


        ApiParamsInitializer2.init(app);

        // Starts the buvid lookup in the background; the wait for it comes after the image loader
        // is set up.
        fetchBuvid();

        HotfixHelper.initHotfixSdk(app);

        // May start a background migration, which waitForSettingsMigration near the end of
        // onAppStart blocks on.
        migrateSettings(app);

        final Application appContext = app;
        // Forwards activity callbacks to a dispatcher owned by this adapter. Pause and resume also
        // go to the page tracker. onCreated passes a null saved-state bundle.
        BiliContext.registerActivityStateCallback(new BiliContext.ForegroundStateAdapter() {
            // The dispatcher and tracker are created once, when this adapter is registered, and
            // shared by all its callbacks.
            final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
            final PageTracker tracker = PageTracker.create(appContext);

            @Override
            public void onCreated(Activity activity) {
                dispatcher.onActivityCreated(activity, null);
            }

            @Override
            public void onPaused(Activity activity) {
                dispatcher.onActivityPaused(activity);
                tracker.markPaused(activity);
            }

            @Override
            public void onResumed(Activity activity) {
                dispatcher.onActivityResumed(activity);
                tracker.markResumed(activity);
            }

            @Override
            public void onStarted(Activity activity) {
                dispatcher.onActivityStarted(activity);
            }

            @Override
            public void onStopped(Activity activity) {
                dispatcher.onActivityStopped(activity);
            }

            @Override
            public void onDestroyed(Activity activity) {
                dispatcher.onActivityDestroyed(activity);
            }

            @Override
            public void onExitVisible() {
                ImageLoader.getInstance().release();
                DeviceIdStore.clearExternal();

                AbTestManager.clear();

            }

            @Override
            public void onEnterForeground() {
                // Acquire on entering the foreground pairs with release on leaving it, so the BBC
                // client is held only while the app is in the foreground.
                BbcClientManager.acquire(appContext);
            }

            @Override
            public void onExitForeground() {
                BbcClientManager.release(appContext);
                DeviceIdStore.getInstance().markNotFirstStart();
            }
        });


        // Same free-data configuration as the other processes: debug off and the shared singleton
        // logger, tracers and Unicom callback holder.
        final FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .build();

        FreeDataManager.getInstance().init(config);

        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));
        FragmentManager.enableDebugLogging(false);

        DisplayIdManager.loadCachedDisplayId(app);

        ThemeUtils.setColorProvider(new ThemeColorProvider());

        BiliUmeng.a(AppInfoUtils.getChannel(app));
        BiliUmeng.a = false;
        BiliUmeng.a(app);


        CrashReporter.init(app);
        CrashHandler.init(app);

        StartupMonitor.getInstance().init(app);
        ForegroundMonitor2.getInstance().init(app);

        ActivityLifecycleDispatcher.addActivityListener(ActivityCountTracker.getInstance());
        // Once registered, ModConfigVisibilityCallback refreshes mod configs whenever the started
        // count it receives reaches zero.
        ActivityLifecycleDispatcher.addIpcListener(ModConfigVisibilityCallback.getInstance());
        ComponentInitializer.init((Context) app);

        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());

        UriResolverRegistry.registerUriResolvers();

        RouterInitializer.init(app);
        // Default routes are registered right after the router initialiser, and only the main
        // process calls registerDefaults.
        RouterInitializer.registerDefaults();

        // The config reads ratio and quality from AppSettings, so it must be built after
        // AppSettings.init above.
        final ImageConfig imageConfig = new ImageConfig.Builder()
                .setQualitySupplier(new ImageQualitySettings.ImageQualityLoader())
                .setSizes(CoverSizes.sizes)
                .setHttpClient(ImageHostFallbackInterceptor.getInstance())
                .setRatio(AppSettings.getImageRatio())
                .setQuality(AppSettings.getImageQuality())
                .setThumbnailClient(ImageLoaderNetworkInterceptor.getInstance())
                .build();

        // Blocks with no timeout until SoLoader has finished, ignoring any failure, so ImageLoader
        // is initialised only after the native libraries were attempted.
        try {
            soLoaderFuture.get();
        } catch (final Exception ignore) {
        }

        ImageLoader.getInstance().initWithConfig(app, imageConfig);

        try {
            // Waits at most 1200 ms. A timeout or failure is only logged, and the reference is
            // cleared either way, so startup continues even when the lookup is slow. Example: if
            // the lookup is still running at 1200 ms, get throws TimeoutException, which is logged
            // while the task keeps running in the background.
            buvidFuture.get(1200, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            BLog.w("MainBiliAppProc", "buvid initialization failure", e);
        } finally {
            buvidFuture = null;
        }

        // Push, the BBC client, the launch helper and flow stats start only after the buvid wait,
        // so they run with the buvid either resolved or given up on.
        PushBootstrap.initPush(app);

        BbcClientManager.start(app);

        LaunchUtils.LaunchHelper.init(app);

        NetworkFlowStatsScheduler.getInstance(app).start(8000);

        // Joins any pending settings migration before the last listeners are added and the AppInit
        // section ends.
        waitForSettingsMigration();

        ActivityLifecycleDispatcher.addIpcListener(ActivityTrackingListener.getInstance());
        ActivityStateManager.getInstance().addListener(SplashLaunchGuard.getInstance());

        PerfTracer.end("AppInit");

        DebugEnvRegistrar.registerDebugTools(app);

        // Returning false makes the idle handler run once, the first time this thread's message
        // queue goes idle; it then posts the deferred setup to the "boot_up" handler instead of
        // running it inside the idle callback.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                HandlerFactory.get("boot_up").post(new Runnable() {
                    @Override
                    public void run() {
                        ModInitializer.init(app);
                        LaserClient.getInstance().init(app);
                        TeenagerModeManager.getInstance().init(app);
                        X5WebViewInitializer.INSTANCE.initX5(app);
                        ApiParamsInitializer.init(app);
                        // reportActiveStatus itself delays the report by a further 3000 ms.
                        reportActiveStatus(app);
                        updateForegroundState(app);
                    }
                });
                return false;
            }
        });
        Log.e("performance", "MainBiliAppProc onApplicationCreate end");
    }

    /**
     * Pauses the elapsed timer only if the check finds the process not in the foreground; nothing
     * here unpauses it.
     */
    private void updateForegroundState(Context app) {
        if (isAppInBackground(app)) {
            ElapsedTimer.INSTANCE.setPaused(true);
        }
    }

    /**
     * Reports "app.active.status.sys" 3000 ms after being called, with switch_status "open" when
     * splash is disabled and "close" otherwise.
     */
    private void reportActiveStatus(Application app) {
        HandlerFactory.postDelayed(1, new Runnable() {
            @Override
            public void run() {
                Map<String, String> extra = new HashMap<>();
                boolean isDisadStatus = PreferenceHelper.GeneralSettings.isSplashDisabled(app);
                extra.put("switch_status", isDisadStatus ? "open" : "close");
                EventReporter2.report(false, 4,
                        "app.active.status.sys", extra);
            }
        }, 3000);
    }

    // True when this app's process is found and is not in the foreground.
    private boolean isAppInBackground(Context context) {
        // Starts as false, so a missing service, a null or empty list, no matching process name,
        // or any exception all report the app as not in the background.
        boolean inBackground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                if (list != null && !list.isEmpty()) {
                    String packageName = context.getPackageName();
                    for (ActivityManager.RunningAppProcessInfo ra : list) {
                        // Only the process named after the package, which is Android's default
                        // process, is checked; the app's other processes are skipped.
                        if (TextUtils.equals(packageName, ra.processName)) {
                            inBackground = ra.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                            break;
                        }
                    }

                }
            }
        } catch (Exception e) {

        }
        return inBackground;
    }

    /**
     * Same pattern as prepareSoLoader: resolves the buvid on the background executor at maximum
     * priority, restores the old priority, and only logs an Exception.
     */
    private void fetchBuvid() {
        buvidFuture = Task.BACKGROUND_EXECUTOR.submit(() -> {
            final Thread t = Thread.currentThread();
            int priority = t.getPriority();
            t.setPriority(Thread.MAX_PRIORITY);
            try {
                BuvidProvider.getInstance().resolveBuvid();
            } catch (Exception e) {
                Log.w("MainBiliAppProc", "Fetch buvid failure!", e);
            } finally {
                t.setPriority(priority);
            }
            return null;
        });
    }

    /**
     * If the "has_finish_migration" flag is unset and EnvironmentPrefs2 reports no earlier run
     * time (0 or less), the flag is set at once without migrating. Otherwise the migration is
     * submitted to the background and its future stored for waitForSettingsMigration. Once the
     * flag is true, this method does nothing.
     */
    private void migrateSettings(@NonNull Context context) {
        final SharedPreferences pref = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        final boolean hasFinished = pref.getBoolean("has_finish_migration", false);
        if (!hasFinished) {
            if (EnvironmentPrefs2.getInstance().getLastRunTime() <= 0) {
                pref.edit().putBoolean("has_finish_migration", true).apply();
            } else {
                settingsMigrationFuture = Task.BACKGROUND_EXECUTOR.submit(() -> {
                    final Thread t = Thread.currentThread();
                    int priority = t.getPriority();
                    t.setPriority(Thread.MAX_PRIORITY);
                    try {
                        SettingSpMigrationHelper.migrateSettings(context);
                    } catch (Exception e) {
                        Log.w("MainBiliAppProc", "Setting Storage Migration failure!", e);
                    } finally {
                        t.setPriority(priority);
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Waits with no timeout, and only for a migration that is still running. A failure is logged,
     * and the field is cleared in every case, so a second call returns at once.
     */
    private void waitForSettingsMigration() {
        try {
            if (settingsMigrationFuture != null && !settingsMigrationFuture.isDone()) {
                settingsMigrationFuture.get();
            }
        } catch (Exception e) {
            Log.w("MainBiliAppProc", "Setting Storage Migration failure!", e);
        } finally {
            settingsMigrationFuture = null;
        }
    }

    /**
     * At every trim level, after the base class has run, the image loader releases its memory.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        ImageLoader.getInstance().release();
    }

}
