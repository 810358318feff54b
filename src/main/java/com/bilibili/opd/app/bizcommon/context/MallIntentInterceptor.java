/*
 * Blocks intents while the teenager-mode manager holds a "mall" module in state 1: it triggers
 * that manager's intercept on the application and reports the intent as handled.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.content.Context;
import android.content.Intent;

import app.player.TeenagerModeManager;

import com.bilibili.base.BiliContext;

public class MallIntentInterceptor implements IntentInterceptor {

    @Override
    public boolean handleIntent(Intent intent, int requestCode, Context context) {
        // A null intent, a missing module or any other module state returns false and leaves the
        // intent unhandled.
        if (intent != null && isMallEnabled()) {
            TeenagerModeManager.getInstance().intercept(BiliContext.getApplication());
            return true;
        }
        return false;
    }

    private boolean isMallEnabled() {
        return TeenagerModeManager.getInstance().containsModule("mall")
            && TeenagerModeManager.getInstance().getModuleState("mall") == 1;
    }
}
