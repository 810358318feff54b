/*
 * Router action that reads a link from the "live_app_native_link" extra and opens it according to
 * its kind, returning null in every case. Follow-list links need login, live app links go through
 * the global router, and anything else goes to LiveRoomRoutes.openUriInApp.
 */
package app.player;

import android.content.Intent;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import org.jetbrains.annotations.NotNull;

public class LiveNativeLinkAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        if (request == null || request.context == null || request.extras == null) {
            return null;
        }
        String link = request.extras.getString("live_app_native_link");
        // Only links with one of the known live app prefixes (tag, all-live, follow or area, over
        // http or https) are handled here. An empty or other link falls to the else branch.
        if (!TextUtils.isEmpty(link) && isLiveAppLink(link)) {
            // A follow link with a signed-out account opens login instead of the list.
            if (isMyFollowLink(link) && !BiliAccount.getInstance(request.context).isLoggedIn()) {
                LiveRoomRoutes.openLogin(request.context, 0);
            } else if (TextUtils.equals(link, "https://live.bilibili.com/app/myfollow/")
                    || TextUtils.equals(link, "http://live.bilibili.com/app/myfollow/")) {
                Intent intent = com.bilibili.norraria.videoliveplayer.ui.live.attention.LiveMyAttentionFragment.Companion.createIntent(request.context);
                request.context.startActivity(intent);
            } else {
                Router.getGlobal().withContext(request.context).open(link);
            }
        } else {
            LiveRoomRoutes.openUriInApp(request.context, link);
        }
        return null;
    }

    private boolean isLiveAppLink(@NotNull String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("https://live.bilibili.com/app/mytag/")
                || link.startsWith("http://live.bilibili.com/app/mytag/")
                || link.startsWith("https://live.bilibili.com/app/all-live/")
                || link.startsWith("http://live.bilibili.com/app/all-live/")
                || link.startsWith("https://live.bilibili.com/app/myfollow/")
                || link.startsWith("http://live.bilibili.com/app/myfollow/")
                || link.startsWith("https://live.bilibili.com/app/area?")
                || link.startsWith("http://live.bilibili.com/app/area?"));
    }

    private boolean isMyFollowLink(@NotNull String link) {
        return link.startsWith("https://live.bilibili.com/app/myfollow/")
                || link.startsWith("http://live.bilibili.com/app/myfollow/");
    }
}
