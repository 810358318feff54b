/*
 * Startup hooks for a process that needs the account, routing and free-data stack. onAppCreate
 * prepares the API layer and logging and turns debug mode off. onAppStart brings up networking,
 * settings, ids, analytics, logout handling, crash reporting, A/B tests, routing and the free-data
 * service, then installs router modules and calls AppInitializer last. onAppStop resolves the
 * buvid again and initialises the launch helper. Each hook runs its superclass version first.
 */
package tv.danmaku.bili.proc;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.AppDebug;
import app.player.AppInitializer;
import app.player.BuvidProvider;
import app.player.DeviceIdStore;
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

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.biliid.utils.BiliIdManager;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.ModuleAd;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.Router;
import com.bilibili.app.lib.abtest.AbTestManager;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.ui.splash.LaunchUtils;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.UriResolverRegistry;

final class DownloadAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        Log.e("performance", "DownloadAppProc onApplicationAttach start");

        // The API initialiser gets false here, as in every process class except the main one.
        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);

        AppDebug.setDebug(false);


        Log.e("performance", "DownloadAppProc onApplicationAttach start");

    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);
        Log.e("performance", "DownloadAppProc onApplicationCreate start");

        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // The supplier defers the buvid lookup to whenever AppSettings calls it.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        // Unlike the other process classes, this one configures BiliIdManager directly from
        // BiliIdHelper's config and then initialises DeviceIdStore, instead of calling
        // BiliIdHelper.init.
        BiliIdManager.initialize(BiliIdHelper.getBiliIdConfig());
        DeviceIdStore.initialize();

        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());

        ApiParamsInitializer2.init(app);

        // Registers the logout task as a subscriber on the account instance for this app.
        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));

        CrashReporter.init(app);

        // A/B tests use the platform label "phone" and the same deferred buvid supplier as
        // AppSettings.
        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());

        // URI resolvers are registered before the router is initialised and before the modules are
        // installed further down.
        UriResolverRegistry.registerUriResolvers();
        RouterInitializer.init(app);

        // The free-data config has debug off and uses the singleton logger, Unicom tracer, quality
        // tracer and Unicom callback holder; the game, push and main processes build the same
        // chain.
        final FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);

        // Installs the main, ad and URI-resolver modules; the ad module is installed only in this
        // process class.
        Router.getGlobal().install(ModuleMain.class, ModuleAd.class, ModuleUriResolver.class);

        AppInitializer.init(app);

        Log.e("performance", "DownloadAppProc onApplicationCreate end");

    }

    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        Log.e("performance", "DownloadAppProc onApplicationCreated start");

        // The returned buvid is discarded, so the call is made only for its effect on
        // BuvidProvider.
        BuvidProvider.getInstance().resolveBuvid();
        LaunchUtils.LaunchHelper.init(app);

        Log.e("performance", "DownloadAppProc onApplicationCreated start");

    }

}
