/*
 * Holds two router actions, each returning null. DispatchHandler opens the recommend settings page
 * with the request's context. SwitchHandler turns an "enable" boolean extra into one of two
 * autoplay setting codes, 3 when true and 4 when false.
 */
package com.bilibili.pegasus.router;

import android.content.Context;
import android.os.Bundle;

import app.player.AutoPlayHelper;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class PegasusRouteHandlers {
    public static class DispatchHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return handleOpenUrl(request);
        }

        public Void handleOpenUrl(RouteRequest2 request) {
            Context context = request.context;
            PegasusRouter.openRecommendSetting(context);
            return null;
        }
    }

    public static class SwitchHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return applyEnableSetting(request);
        }

        public Void applyEnableSetting(RouteRequest2 request) {
            Bundle extras = request.extras;
            // A request without extras changes nothing. Extras that lack the "enable" key read as
            // false through Bundle.getBoolean, which selects setting 4.
            if (extras != null) {
                boolean checked = extras.getBoolean("enable");
                if (checked) {
                    AutoPlayHelper.setAutoPlaySetting(3);
                } else {
                    AutoPlayHelper.setAutoPlaySetting(4);
                }
            }
            return null;
        }
    }
}
