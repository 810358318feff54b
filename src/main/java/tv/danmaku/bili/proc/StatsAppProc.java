/*
 * Setup for the stats process. It extends BaseAppProc directly and repeats BaseBiliAppProc's
 * attach-time app, API and log initialization and most of its start-time services. It leaves out
 * the account subscription, A/B tests, URI resolvers, routing and the launch helper. Each override
 * calls super first, so the base setup precedes it, and onAppStop resolves the Buvid on the
 * calling thread.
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
import app.player.NetworkBootstrap;
import app.player.NetworkMonitor;
import app.player.NeuronDelegate;
import app.player.QualityTraceReporter;
import app.player.UnicomCallbackHolder;
import app.player.UnicomTransformTracer;

import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import app.player.AppInitializer;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.CrashReporter;

final class StatsAppProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        Log.e("performance","StatsProc onApplicationAttach start");
        AppInitializer.init(app);

        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);
        AppDebug.setDebug(false);
        Log.e("performance","StatsProc onApplicationAttach start");
    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);
        Log.e("performance","StatsProc onApplicationCreate start");
        // Network monitor before network bootstrap, the same order as BaseBiliAppProc; WebAppProc
        // calls them the other way round.
        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // The Buvid supplier is a lambda, so it runs only when AppSettings needs the value.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        BiliIdHelper.init(app);
        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());
        ApiParamsInitializer2.init(app);
        CrashReporter.init(app);
        CrashHandler.init(app);
        // Same free-data builder chain as BaseBiliAppProc and WebAppProc; a configuration change
        // must be made in all three.
        FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);
        Log.e("performance","StatsProc onApplicationCreate end");
    }

    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        Log.e("performance","StatsProc onApplicationCreated start");
        // The result is discarded; the call is made only for its effect of resolving the Buvid.
        BuvidProvider.getInstance().resolveBuvid();
        Log.e("performance","StatsProc onApplicationCreated start");
    }
}
