/*
 * Router action that opens the IM share entry screen with the request's extras. It needs both a
 * context and extras, and it always returns null.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.im.share.IMShareEntryActivity;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class ShareRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return openShare(request);
    }

    public String openShare(RouteRequest2 request) {
        if (request != null) {
            Context context = request.context;
            Bundle extras = request.extras;
            if (context != null && extras != null) {
                if (context instanceof Activity) {
                    Intent intent = new Intent(context, IMShareEntryActivity.class);
                    intent.putExtras(extras);
                    // With an Activity context and a share_request_code extra, the screen is
                    // started for a result under that code so the calling activity receives the
                    // result; otherwise it is started normally. A non-Activity context always
                    // takes the plain start path below.
                    if (extras.containsKey("share_request_code")) {
                        ((Activity) context).startActivityForResult(intent, extras.getInt("share_request_code"));
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, IMShareEntryActivity.class);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            }
        }
        return null;
    }
}
