/*
 * Router action that opens the charge rank page for one author, taking the author id from the mid
 * extra.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.comm.charge.rank.AuthorChargeRankFragment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

/**
 * 去向单一作者的充电榜页
 * @param context 上下文
 * @param mid 必要，作者id
 */
public class SimpleRankRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handle(request);
    }

    public Void handle(RouteRequest2 request) {
        Context context = request.context;
        if (context == null) throw new IllegalArgumentException("context cannot be null");
        Bundle arg = request.extras;
        // Bundle typed getters return the default when the stored type differs, so an id put as an
        // int reads as 0 here; the getInt fallback then recovers it, e.g. int 42 gives 42.
        long mid = arg.getLong("mid", 0);
        if (mid == 0) {
            mid = arg.getInt("mid", 0);
        }
        BLog.dfmt("charge.router.transit", "start simple rank: mid(%s)", mid);
        // A zero or negative id is only logged and nothing is started.
        if (mid > 0) {
            context.startActivity(AuthorChargeRankFragment.createIntent(context, mid));
        }
        return null;
    }
}
