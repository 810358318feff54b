/*
 * Router action that builds a charge panel bound to the requesting FragmentActivity, configures it
 * from the request extras and returns it as the route result, typed as AdMarkWidget. This code
 * attaches the panel to no view, so the caller decides where it goes.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bilibili.comm.charge.charge.ChargePanel;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.AdMarkWidget;

/**
 * 充电路由处理器，用来创建充电面板
 *
 * @see ChargeRouteHandler
 */
public class ChargeFragmentRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return handle(request);
    }

    public AdMarkWidget handle(RouteRequest2 request) {
        Context context = request.context;
        // Any other context type fails here, and so does null, because instanceof is false for
        // null.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(
                    "context must be an instance of FragmentActivity");
        }
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        Bundle arg = request.extras;
        ChargePanel charge = new ChargePanel(fragmentActivity);
        charge.setParams(arg);
        return charge;
    }
}
