/*
 * Startup hooks for the push process. onAppCreate sets up the environment, API layer and logging
 * and turns debug mode off. onAppStart brings up networking, settings, ids, analytics, API
 * parameters, crash reporting and the free-data service, and makes no account, A/B test or router
 * calls of its own. onAppStop only resolves the buvid again. Each hook runs its superclass version
 * first.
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

import app.player.AppEnvironment;
import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.BiliIdHelper;

final class IMPushProc extends BaseAppProc {

    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);

        Log.e("performance", "IMPushProc onApplicationAttach start");

        // The environment is set up before the API initialiser and logging, the same order as in
        // the game process.
        AppEnvironment.init(app);
        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);

        AppDebug.setDebug(false);

        Log.e("performance", "IMPushProc onApplicationAttach start");

    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);

        Log.e("performance", "IMPushProc onApplicationCreate start");


        NetworkMonitor.getInstance().init(app);
        NetworkBootstrap.init(app);
        // The buvid supplier is passed unresolved, so AppSettings decides when the lookup runs.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());
        BiliIdHelper.init(app);

        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        EventReporter2.init(app, new NeuronDelegate());

        ApiParamsInitializer2.init(app);

        // Crash reporting is set up here without CrashHandler, which this process never
        // initialises.
        CrashReporter.init(app);

        // The builder chain matches the other free-data users: debug off and the shared logger,
        // tracers and Unicom callback holder.
        final FreeDataConfigs.Config2 config = new FreeDataConfigs.Builder()
                .setDebug(false)
                .setLogger(FreeDataLoggerImpl.getInstance())
                .setUnicomTracer(UnicomTransformTracer.getInstance())
                .setQualityTracer(QualityTraceReporter.getInstance())
                .setUnicomConfig(UnicomCallbackHolder.getInstance())
                .build();
        FreeDataManager.getInstance().init(config);

        Log.e("performance", "IMPushProc onApplicationCreate end");


    }

    @Override
    public void onAppStop(@NonNull Application app) {
        super.onAppStop(app);
        Log.e("performance", "IMPushProc onApplicationCreated start");


        // Only called for its effect on BuvidProvider; the value is not kept.
        BuvidProvider.getInstance().resolveBuvid();

        Log.e("performance", "IMPushProc onApplicationCreated start");
    }
}
