/*
 * Router action that opens a charge rank page from the request extras: style 1 opens the video
 * rank with author id, avid and page position, any other style opens the author rank. Each start
 * is logged under the same tag.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.comm.charge.rank.AuthorChargeRankFragment;
import com.bilibili.comm.charge.rank.VideoChargeRankActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

/**
 * 去向充电榜页：style 为 1 时打开视频充电榜，否则打开作者充电榜
 */
public class VideoRankRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return handle(request);
    }

    public Void handle(RouteRequest2 request) {
        Context context = request.context;
        // A null context fails at once, before the extras are read.
        if (context == null) throw new IllegalArgumentException("context cannot be null");
        Bundle arg = request.extras;
        int style = arg.getInt("style", 0);
        // A missing author_id reads as 0, and unlike SimpleRankRouteHandler this handler still
        // starts the author rank with that 0.
        long authorId = arg.getLong("author_id", 0);
        if (style == 1) {
            // avid must be stored as a String; a value of any other type reads as null.
            String avid = arg.getString("avid", null);
            int pagePos = arg.getInt("page_pos", 0);
            context.startActivity(
                    VideoChargeRankActivity.createIntent(context, authorId, avid, pagePos)
            );
            BLog.dfmt("charge.router.transit", "start complex rank: authorId(%s), avid(%s), pos(%s)",
                    authorId, avid, pagePos);
        } else {
            context.startActivity(AuthorChargeRankFragment.createIntent(context, authorId));
            BLog.dfmt("charge.router.transit", "start simple rank: authorId(%s)", authorId);
        }

        return null;
    }
}
