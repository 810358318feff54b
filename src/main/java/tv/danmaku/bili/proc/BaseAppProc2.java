/*
 * Extends the base process hooks with a lighter setup: onAppCreate brings up the API layer and
 * logging, and onAppStart then sets up settings, ids, event reporting, API parameters, crash
 * reporting and the hotfix SDK. Each hook runs its superclass version first, so the base setup
 * always comes before these steps.
 */
package tv.danmaku.bili.proc;

import android.app.Application;
import android.support.annotation.NonNull;

import app.player.BuvidProvider;
import app.player.EventReporter2;
import app.player.NeuronDelegate;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.report.biz.crash.CrashHandler;
import tv.danmaku.bili.utils.BiliApiInitializer;
import tv.danmaku.bili.utils.ApiParamsInitializer2;
import tv.danmaku.bili.utils.BLogInitializer;
import tv.danmaku.bili.utils.CrashReporter;
import tv.danmaku.bili.utils.BiliIdHelper;
import tv.danmaku.bili.utils.HotfixHelper;

class BaseAppProc2 extends BaseAppProc {
    @Override
    public void onAppCreate(@NonNull Application app) {
        super.onAppCreate(app);
        BiliApiInitializer.init(app, false);
        BLogInitializer.init(app);
    }

    @Override
    public void onAppStart(@NonNull Application app) {
        super.onAppStart(app);
        // A lambda is passed instead of a value, so the buvid is resolved only when AppSettings
        // invokes the supplier, not on this line.
        AppSettings.init(app, () -> BuvidProvider.getInstance().resolveBuvid());

        BiliIdHelper.init(app);

        EventReporter2.init(app, new NeuronDelegate());

        ApiParamsInitializer2.init(app);

        CrashReporter.init(app);
        CrashHandler.init(app);

        HotfixHelper.initHotfixSdk(app);

    }


}
