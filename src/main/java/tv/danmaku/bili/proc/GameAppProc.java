/*
 * Startup hooks for the game process. onAppCreate sets up the app environment, API layer and
 * logging and turns debug mode off. onAppStart initialises networking, settings and ids,
 * analytics, logout handling, crash reporting, A/B tests, routing and the free-data service, then
 * installs the game and URI-resolver router modules. onAppStop only resolves the buvid again. Each
 * hook runs its superclass version first.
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

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.ModuleBiligame;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.Router;
import com.bilibili.app.lib.abtest.AbTestManager;

import app.player.AppEnvironment;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.UriResolverRegistry;

final class GameAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        Log.e("performance", "GameAppProc onApplicationAttach start");

        // AppEnvironment is set up before the API initialiser, which is passed false as in the
        // other non-main processes.
        AppEnvironment.init(app);
        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);

        AppDebug.setDebug(false);

        Log.e("performance", "GameAppProc onApplicationAttach start");
    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);

        Log.e("performance", "GameAppProc onApplicationCreate start");

        // Network monitoring and bootstrap run first, ahead of every component set up below.
        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // The buvid is looked up only when AppSettings invokes the supplier.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        BiliIdHelper.init(app);

        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());

        ApiParamsInitializer2.init(app);

        // Ties the logout task to the account instance for this app.
        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));

        CrashReporter.init(app);

        // Same "phone" label and deferred buvid supplier as the other processes that use A/B
        // tests.
        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());

        UriResolverRegistry.registerUriResolvers();
        RouterInitializer.init(app);

        // Same free-data configuration as the download, push and main processes: debug off and the
        // shared singleton logger and tracers.
        final FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);

        // Only the game and URI-resolver modules are installed, and unlike the download process
        // there is no AppInitializer call.
        Router.getGlobal().install(ModuleBiligame.class, ModuleUriResolver.class);


        Log.e("performance", "GameAppProc onApplicationCreate start");
    }

    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        Log.e("performance", "GameAppProc onApplicationCreated start");


        // The result is discarded; the call runs only for its effect on BuvidProvider.
        BuvidProvider.getInstance().resolveBuvid();

        Log.e("performance", "GameAppProc onApplicationCreated start");
    }
}
