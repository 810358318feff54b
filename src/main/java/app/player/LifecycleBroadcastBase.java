/*
 * In processes whose name ends with :web, registers a receiver for mini-app lifecycle broadcasts
 * and reports each mini-game Show event to the server. The action string joins the app secret with
 * a fixed suffix, and only broadcasts with that exact action reach the receiver;
 * getLifecycleAction exposes the string within the package. Errors during registration and during
 * handling are caught and ignored.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.ModuleBootstrap;
import com.bilibili.biligame.api.BiligameApiService;

public class LifecycleBroadcastBase extends ModuleBootstrap {

    private static final String lifecycleAction = BiliConfig.getAppSecret() + "_bili_small_app_action_lifecycle";

    static String getLifecycleAction() {
        return lifecycleAction;
    }

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        try {
            // A null process name is treated like any other non-web process, and nothing is
            // registered.
            if (processName != null && processName.endsWith(":web")) {
                IntentFilter lifecycleFilter = new IntentFilter(lifecycleAction);
                context.registerReceiver(new LifecycleReceiver(), lifecycleFilter);
            }
        }catch (Throwable throwable){

        }
    }

    private class LifecycleReceiver extends BroadcastReceiver {

        private BiligameApiService apiService;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The filter already restricts the action; this repeats the check before the
                // extras are read.
                if (TextUtils.equals(getLifecycleAction(), intent.getAction())) {
                    String mainAid = intent.getStringExtra("mainAppId");
                    String vAid = intent.getStringExtra("virtualAppId");
                    String mpId = intent.getStringExtra("fullAppletId");
                    int type = intent.getIntExtra("appletType", -1);
                    String event = intent.getStringExtra("lifeEvent");
                    // Only applet type 1 with lifeEvent Show is reported, and a missing type reads
                    // as -1.
                    if (type == 1 && TextUtils.equals("Show", event)) { //小游戏启动时报
                        if (null == apiService) {
                            // Created on the first report and kept for later events on this
                            // receiver.
                            apiService = ApiServiceFactory.createService(BiligameApiService.class);
                        }
                        if (apiService != null) {
                            apiService.reportSmall(mainAid, vAid, mpId).enqueue();
                        }
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
