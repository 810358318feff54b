/*
 * Extends the base process setup with the app's shared service stack. At attach time it
 * initializes the app, API and logging layers. At start it brings up networking, settings, IDs,
 * event reporting, account, crash reporting, A/B tests, URI resolvers, routing and free-data
 * configuration. onAppStop resolves the Buvid and initializes the launch helper. Each override
 * calls super first, so BaseAppProc's MultiDex and foundation work is done before anything here.
 * Several initializers get a supplier that calls BuvidProvider lazily rather than a resolved
 * value.
 */
package tv.danmaku.bili.proc;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.AppDebug;
import app.player.BuvidProvider;
import app.player.EventReporter2;
import app.player.FreeDataLoggerImpl;
import app.player.InfoEyesDelegate;
import app.player.LogoutTaskAction;
import app.player.NetworkBootstrap;
import app.player.NetworkMonitor;
import app.player.NeuronDelegate;
import app.player.QualityTraceReporter;
import app.player.UnicomCallbackHolder;
import app.player.UnicomTransformTracer;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.ModuleBangumi;
import com.bilibili.lib.router.ModuleBiligame;
import com.bilibili.lib.router.ModuleBplus;
import com.bilibili.lib.router.ModuleCharge;
import com.bilibili.lib.router.ModuleClip;
import com.bilibili.lib.router.ModuleColumn;
import com.bilibili.lib.router.ModuleComment2;
import com.bilibili.lib.router.ModuleFollowing;
import com.bilibili.lib.router.ModuleIm;
import com.bilibili.lib.router.ModuleLive;
import com.bilibili.lib.router.ModuleLiveStreaming;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleMusic;
import com.bilibili.lib.router.ModulePainting;
import com.bilibili.lib.router.ModulePegasus;
import com.bilibili.lib.router.ModuleRechargePay;
import com.bilibili.lib.router.ModuleShare;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.Router;

import app.player.AppInitializer;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.ui.splash.LaunchUtils;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.UriResolverRegistry;

abstract class BaseBiliAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        Log.e("performance","BaseBiliAppProc onApplicationAttach start");
        // Runs right after the base attach steps and before the API and log initializers that
        // follow it.
        AppInitializer.init(app);

        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);
        AppDebug.setDebug(false);
        Log.e("performance","BaseBiliAppProc onApplicationAttach start");
    }


    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);
        Log.e("performance","BaseBiliAppProc onApplicationCreate start");
        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // A lambda is passed rather than a value, so the Buvid is resolved only when AppSettings
        // asks for it, not during this call.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        BiliIdHelper.init(app);
        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());
        ApiParamsInitializer2.init(app);
        // Subscribes a logout action to account events; nothing in this class unsubscribes it, so
        // it stays for the life of the process.
        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));

        CrashReporter.init(app);
        CrashHandler.init(app);
        // The A/B test manager gets the literal "phone" and the same kind of lazy Buvid supplier
        // as AppSettings.
        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());
        // URI resolvers are registered before the router is initialized and its modules installed.
        UriResolverRegistry.registerUriResolvers();

        RouterInitializer.init(app);
        // Free-data configuration with debug off; each collaborator comes from its getInstance()
        // accessor. StatsAppProc and WebAppProc build the same chain, so a change here belongs in
        // all three.
        FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);
        // Installs eighteen route modules on the global router in one call. WebAppProc installs
        // these and ten more, so keep both lists in step when adding a module that both process
        // types need.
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
                ,ModulePainting.class
                ,ModuleBplus.class
                ,ModuleMusic.class
                ,ModuleIm.class
                ,ModuleLiveStreaming.class
                ,ModuleComment2.class
                ,ModuleBiligame.class
                ,ModuleUriResolver.class);
        Log.e("performance","BaseBiliAppProc onApplicationCreate end");
    }
    
    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        Log.e("performance","BaseBiliAppProc onApplicationCreated start");
        // The result is discarded; the call is made for its effect and runs on the calling thread,
        // unlike WebAppProc, which resolves the Buvid in a background task.
        BuvidProvider.getInstance().resolveBuvid();

        // Launch helper setup follows the Buvid resolution.
        LaunchUtils.LaunchHelper.init(app);
        Log.e("performance","BaseBiliAppProc onApplicationCreated start");
    }
}
