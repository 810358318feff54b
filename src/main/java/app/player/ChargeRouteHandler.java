/*
 * Router action that starts a charge order: it wraps the requesting FragmentActivity in a
 * ChargePayment and calls createOrder with the request extras.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bilibili.comm.charge.charge.ChargePayment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * 充电路由处理器，用来创建充电订单
 *
 * @see ChargeFragmentRouteHandler
 */
public class ChargeRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handle(request);
    }

    /**
     * Returns null in every case, so the route yields no value and the work happens only through
     * createOrder.
     */
    public Void handle(RouteRequest2 request) {
        Context context = request.context;
        // A null or non-FragmentActivity context fails here before any payment object is created.
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException(
                    "context must be an instance of FragmentActivity");
        }
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        Bundle arg = request.extras;
        ChargePayment payment = new ChargePayment(fragmentActivity);
        payment.createOrder(arg);
        return null;
    }
}
