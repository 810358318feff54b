/*
 * Router action that opens the "uri" extra through BiliRouter. It appends the "activity" scene
 * when commentScene is "scene_notice", and always returns null.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.BiliRouter;

public final class OpenUriAction implements Action<Void> {
    @Override
    public Void act(RouteRequest2 request) {
        return openUri(request);
    }

    public Void openUri(RouteRequest2 request) {
        Context context = request.context;
        Bundle extras = request.extras;
        // extras is used without a null check, so every request must carry extras.
        String contentUrl = extras.getString("uri");
        // An empty or missing uri opens nothing.
        if (!TextUtils.isEmpty(contentUrl)) {
            int type = extras.getInt("type");
            int subType = extras.getInt("subType");
            String source = extras.getString("commentScene");
            // TextUtils.equals accepts null, so a missing commentScene leaves the uri unchanged.
            if (TextUtils.equals(source, "scene_notice")) {
                contentUrl = UriHelper.appendScene(contentUrl, "activity");
            }
            BiliRouter.open(context, Uri.parse(contentUrl));
        }
        return null;
    }
}
