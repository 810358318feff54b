/*
 * Routes a request to the hot promo page. act delegates to buildRoute, which returns a PageRoute
 * naming HotPromoFragment as the page, a preloader callback and a tab bubble tip. The preloader
 * and the tip's callback both use the preferences from XprefManager. The tip's callback uses the
 * tip's own text as the key of the flag it reads and writes.
 */
package com.bilibili.pegasus.hot;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;

import app.player.AppResources4;
import app.player.BadgeInfo;
import app.player.ContextInitializer;
import app.player.HotPromoFragment;
import app.player.PageRoute;
import app.player.RouteHandler3;
import app.player.TabTip;
import app.player.UriDispatcher;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.xpref.XprefManager;

public class HotTopicBubbleHandler extends RouteHandler3 {
    /**
     * Passed to the route as its preloader. Each initialize call rebuilds the badge state from
     * preferences and sends it to the hot topic action URI.
     */
    private ContextInitializer promoBadgeCallback = new ContextInitializer() {
        @Override
        public void initialize(Context context) {
            SharedPreferences prefs = XprefManager.getSharedPreferences(context);
            boolean shown = prefs.getBoolean("pegasus_hot_promo_badge_shown", false);
            // A missing key reads as false, so the badge stays hidden until something writes true
            // under that key.
            BadgeInfo info = shown ? BadgeInfo.visible() : BadgeInfo.hidden();
            UriDispatcher.getInstance().dispatch("action://pegasus/hottopic", info);
        }
    };

    @Override
    public Object act(RouteRequest2 request) {
        return buildRoute(request);
    }

    @Override
    public PageRoute buildRoute(RouteRequest2 request) {
        return new PageRoute.PageRouteBuilder()
                .setPageClass(HotPromoFragment.class)
                .setPreloader(promoBadgeCallback)
                .setTabConfig(buildBubble(request.context))
                .build();
    }

    private TabTip buildBubble(Context context) {
        final TabTip tip = new TabTip();
        // The same string is the preference key in shouldShow and dismiss below, so changing this
        // text changes which flag is read and written.
        tip.tipText = "pegasus_hot_promo_bubble_shown";
        tip.tipIcon = ContextCompat.getDrawable(context, AppResources4.drawable.ic_home_tab_hottopic_tip);
        tip.tipCallback = new TabTip.TabTipCallback() {
            @Override
            public boolean shouldShow(Context context) {
                SharedPreferences preferences = XprefManager.getSharedPreferences(context);
                // The tip shows until dismiss has stored true under that key. A missing key reads
                // false, so a first launch shows it.
                return !preferences.getBoolean(tip.tipText, false);
            }

            @Override
            public void dismiss(Context context) {
                XprefManager.getSharedPreferences(context)
                        .edit()
                        .putBoolean(tip.tipText, true)
                        .apply();
            }
        };
        tip.tipDelay = 3000;
        tip.tipGravity = Gravity.CENTER;
        // Both sizes are dp converted to pixels and cast to int before the sign is flipped. At
        // density 1.5, 109dp gives 163.5, which truncates to 163 and is stored as -163.
        tip.tipWidth = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 109, context.getResources().getDisplayMetrics());
        tip.tipHeight = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        return tip;
    }

}
