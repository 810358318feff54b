/*
 * Setup for the web process, extending BaseAppProc directly with its own larger service stack.
 * onAppStart first registers a foreground-state callback that feeds activity events into a private
 * ActivityLifecycleDispatcher and a PageTracker and syncs cookies on entering the foreground. It
 * then initializes networking, reporting, account, A/B tests, routing, theme, images, the
 * cross-process activity state manager and web view support, and adds listeners to the
 * dispatcher's static lists. onTrimMemory releases image memory. onAppStop resolves the Buvid in a
 * background task and clears A/B test data when a non-empty value comes back.
 */
package tv.danmaku.bili.proc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.AppDebug;
import app.player.BuvidProvider;
import app.player.EventReporter2;
import app.player.FreeDataLoggerImpl;
import app.player.ForegroundMonitor2;
import app.player.InfoEyesDelegate;
import app.player.NetworkBootstrap;
import app.player.NetworkMonitor;
import app.player.NeuronDelegate;
import app.player.PageTracker;
import app.player.ActivityCountTracker;
import app.StartupMonitor;
import app.player.LogoutTaskAction;
import app.player.QualityTraceReporter;
import app.player.StartupReporter;
import app.player.TeenagerModeManager;
import app.player.ThemeUtils;
import app.player.UnicomCallbackHolder;
import app.player.UnicomTransformTracer;
import app.player.WebAuthSync;
import app.player.X5WebViewInitializer;

import bolts.Task;

import com.bilibili.app.comm.hybrid.DefaultModResourceConfig;
import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.preferences.ImageQualitySettings;
import com.bilibili.base.BiliContext;
import com.bilibili.base.ipc.ActivityStateManager;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageConfig;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.ModuleAd;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.ModuleBiligame;
import com.bilibili.lib.router.ModuleBplus;
import com.bilibili.lib.router.ModuleCharge;
import com.bilibili.lib.router.ModuleClip;
import com.bilibili.lib.router.ModuleColumn;
import com.bilibili.lib.router.ModuleComic;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleEmoticon;
import com.bilibili.lib.router.ModuleFeedback;
import com.bilibili.lib.router.ModuleFollowing;
import com.bilibili.lib.router.ModuleIm;
import com.bilibili.lib.router.ModuleImagepicker;
import com.bilibili.lib.router.ModuleLive;
import com.bilibili.lib.router.ModuleLiveStreaming;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleMall;
import com.bilibili.lib.router.ModuleMusic;
import com.bilibili.lib.router.ModulePainting;
import com.bilibili.lib.router.ModulePegasus;
import com.bilibili.lib.router.ModuleQrcode;
import com.bilibili.lib.router.ModuleRechargePay;
import com.bilibili.lib.router.ModuleRelation;
import com.bilibili.lib.router.ModuleShare;
import com.bilibili.lib.router.ModuleTeenagersMode;
import com.bilibili.lib.router.ModuleUper;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.Router;

import app.player.AppInitializer;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.ui.splash.LaunchUtils;
import tv.danmaku.bili.ui.splash.SplashFragments;
import tv.danmaku.bili.ui.theme.ThemeColorProvider;
import tv.danmaku.bili.ui.webview.WebViewRegistrar;
import tv.danmaku.bili.utils.ApiParamsInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.UriResolverRegistry;

final class WebAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        AppInitializer.init(app);

        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);
        AppDebug.setDebug(false);
    }
    
    @Override
    public void onAppStart(@NonNull Application application) {
        super.onAppStart(application);
        // Activity events reach the dispatcher only through this BiliContext callback; onCreated
        // passes a null Bundle because the adapter's callback receives only the activity.
        BiliContext.addStateCallback2(new BiliContext.ForegroundStateAdapter() {
            // One dispatcher for the process; its local counters live here, while the listeners it
            // notifies sit in the static lists filled later in this method.
            final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
            // Built once with the application and told about each pause and resume after the
            // dispatcher has handled it.
            final PageTracker tracker = PageTracker.create(application);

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
            public void onEnterForeground() {
                // Failures are reported and swallowed so they cannot break the foreground
                // transition; both calls share one try, so an exception in the first skips the
                // second.
                try {
                    WebAuthSync.syncCookies(BiliContext.getApplication());
                    WebAuthSync.syncWebCookies(BiliContext.getApplication());
                }catch (Exception e){
                    CrashReporter.reportError(e);
                }
            }

            @Override
            public void onExitVisible() {
                // On leaving the visible state, image memory and A/B test state are dropped.
                ImageLoader.getInstance().release();
                AbTestManager.clear();
            }
        });
        // Network bootstrap runs before the network monitor here, the reverse of the other process
        // classes.
        NetworkBootstrap.init(application);
        // The lambda defers Buvid resolution until AppSettings actually asks for it.
        AppSettings.init(application, () -> BuvidProvider.getInstance().resolveBuvid());
        NetworkMonitor.getInstance().init(application);
        BiliIdHelper.init(application);
        InfoEyesManager.initialize(application, new InfoEyesDelegate());
        EventReporter2.init(application, new NeuronDelegate());
        ApiParamsInitializer2.init(application);
        // Subscribes a logout action to account events for the life of the process.
        BiliAccount.getInstance(application).subscribe(LogoutTaskAction.create(application));

        CrashReporter.init(application);
        CrashHandler.init(application);
        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());
        UriResolverRegistry.registerUriResolvers();

        RouterInitializer.init(application);
        // Web view bridges are registered once the router has been initialized.
        WebViewRegistrar.registerBridges();


        ThemeUtils.setColorProvider(new ThemeColorProvider());
        // The image loader's quality comes from ImageQualitySettings' loader; the loader is
        // released again in onExitVisible and onTrimMemory.
        ImageLoader.getInstance().initWithConfig(application, new ImageConfig.Builder().setQualitySupplier(new ImageQualitySettings.ImageQualityLoader()).build());

        // Initializes the ActivityStateManager whose recordCreated, recordStarted, recordStopped
        // and recordDestroyed totals the dispatcher forwards to IPC listeners.
        initIpc(application);

        StartupMonitor.getInstance().init(application);
        ForegroundMonitor2.getInstance().init(application);
        // Adds the count tracker to the static list, so it receives the dispatcher's local created
        // and started counts.
        ActivityLifecycleDispatcher.addActivityListener(ActivityCountTracker.getInstance());

        StartupReporter.init(application);
        SplashFragments.init(application,false);

        // The returned value is not used.
        CrashReporter.getConfigInt(application, 64765);
        // Twenty-eight route modules: the eighteen that BaseBiliAppProc installs plus ten more for
        // this process.
        Router.getGlobal().install(ModuleMain.class
                ,ModuleRechargePay.class
                ,ModuleBangumi.class
                ,ModulePegasus.class
                ,ModuleColumn.class
                ,ModuleLive.class
                ,ModuleShare.class
                ,ModuleCharge.class
                ,ModuleFollowing.class
                ,ModuleClip.class
                ,ModuleBplus.class
                ,ModuleLiveStreaming.class
                ,ModuleComment2.class
                ,ModuleBiligame.class
                ,ModuleMusic.class
                ,ModuleIm.class
                ,ModulePainting.class
                ,ModuleUriResolver.class
                ,ModuleMall.class
                ,ModuleQrcode.class
                ,ModuleUper.class
                ,ModuleRelation.class
                ,ModuleComic.class
                ,ModuleFeedback.class
                ,ModuleImagepicker.class
                ,ModuleTeenagersMode.class
                ,ModuleAd.class
                ,ModuleEmoticon.class);
        DefaultModResourceConfig.INSTANCE.prefetch(application);
        // Registered before ActivityTrackingListener, so it is notified first for each IPC count
        // change, since the list keeps insertion order.
        ActivityLifecycleDispatcher.addIpcListener(ModConfigVisibilityCallback.getInstance());

        TeenagerModeManager.getInstance().init(application);
        // Connects the dispatcher's IPC counts to SplashLaunchGuard through
        // ActivityTrackingListener.
        ActivityLifecycleDispatcher.addIpcListener(ActivityTrackingListener.getInstance());
        X5WebViewInitializer.INSTANCE.initX5(application);
        WebAuthSync.register(application);

        ApiParamsInitializer.init(application);
        // Same free-data configuration as BaseBiliAppProc and StatsAppProc; keep the three in
        // step.
        FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);
    }
    
    private void initIpc(Context ctx){
        // Errors raised inside the state manager are handed to CrashReporter instead of
        // propagating.
        ActivityStateManager.getInstance().init2(ctx, new ActivityStateManager.ErrorListener() {
            @Override
            public void onError(Throwable tr) {
                CrashReporter.reportError(tr);
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Releases image memory at every trim level; the level is only passed to super.
        ImageLoader.getInstance().release();
    }

    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        // Launch helper setup runs on the calling thread before the background Buvid task starts.
        LaunchUtils.LaunchHelper.init(app);
        // The Buvid is resolved in a bolts background task, and the continuation runs after it. A
        // non-empty result clears A/B test state. If the task fails, getResult is null and isEmpty
        // is true, so nothing is cleared.
        Task.callInBackground(() -> BuvidProvider.getInstance().resolveBuvid()).continueWith(task -> {
            if (!TextUtils.isEmpty((String) task.getResult())){
                AbTestManager.clear();
            }
            return null;
        });
    }
}
