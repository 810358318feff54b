/*
 * Bootstrap stage for the mall module. onInitialize creates the MallModule delegate and runs its
 * init, then sets up routing, the APM client, small-app routing and startup tracking. The UI and
 * worker setup callbacks forward to the delegate's empty process hooks and do nothing if
 * onInitialize has not run.
 */
package com.mall.base.context;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.lib.fasthybrid.AppStartupTracker;
import com.bilibili.lib.router.ModuleSmallApp;
import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.biliapm.BiliApmClient;

public class MallModuleLoader extends ModuleBootstrap.Stage {
    private MallModule delegate;

    @Override
    public void onUiSetup(@NonNull Context context, @Nullable String processName) {
        if (delegate != null) {
            delegate.onProcessStart(context, processName);
        }
    }

    @Override
    public void onWorkerSetup(@NonNull Context context, @Nullable String processName) {
        if (delegate != null) {
            delegate.onProcessStop(context, processName);
        }
    }

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        delegate = new MallModule(processName);
        delegate.init((Application) context.getApplicationContext());
        MallRouter.initRouter(processName);
        BiliApmClient.Holder.getInstance().init(context.getApplicationContext());

        AppStartupTracker appStartupTracker = new AppStartupTracker();
        // The small-app module is installed into the global router before the startup tracker
        // starts.
        Router.getGlobal().install(ModuleSmallApp.class);
        appStartupTracker.start(context, processName);
    }
}
