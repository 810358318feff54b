/*
 * Startup hooks for a process that sets up the environment, API layer and logging with debug off
 * in onAppCreate. In onAppStart it then brings up networking, settings, ids, analytics, logout
 * handling, crash reporting, A/B tests and routing, ending with the main and URI-resolver router
 * modules. It sets up no free-data service and has no onAppStop work, and onTrimMemory only defers
 * to the superclass.
 */
package tv.danmaku.bili.proc;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Log;

import app.player.AppDebug;
import app.player.BuvidProvider;
import app.player.EventReporter2;
import app.player.InfoEyesDelegate;
import app.player.LogoutTaskAction;
import app.player.NetworkBootstrap;
import app.player.NetworkMonitor;
import app.player.NeuronDelegate;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.ModuleMain;
import com.bilibili.lib.router.ModuleUriResolver;
import com.bilibili.lib.router.Router;
import com.bilibili.app.lib.abtest.AbTestManager;

import app.player.AppEnvironment;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.router.RouterInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.UriResolverRegistry;

final class IjkBiliAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        Log.e("performance", "IjkBiliAppProc onApplicationAttach start");


        AppEnvironment.init(app);
        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);

        AppDebug.setDebug(false);

        Log.e("performance", "IjkBiliAppProc onApplicationAttach start");

    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);
        Log.e("performance", "IjkBiliAppProc onApplicationCreate start");


        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // The supplier leaves the buvid lookup to AppSettings.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        BiliIdHelper.init(app);

        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());

        ApiParamsInitializer2.init(app);

        // Registers the logout task as a subscriber on this app's account instance.
        BiliAccount.getInstance(app).subscribe(LogoutTaskAction.create(app));

        CrashReporter.init(app);

        // CrashHandler follows CrashReporter, the same order used in the main process and
        // BaseAppProc2.
        CrashHandler.init(app);

        AbTestManager.init("phone", () -> BuvidProvider.getInstance().resolveBuvid());

        // Resolvers are registered before the router is initialised and its modules installed.
        UriResolverRegistry.registerUriResolvers();

        RouterInitializer.init(app);

        Router.getGlobal().install(ModuleMain.class, ModuleUriResolver.class);

        Log.e("performance", "IjkBiliAppProc onApplicationCreate end");


    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }


}
