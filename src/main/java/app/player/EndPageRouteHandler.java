/*
 * Router action that reads the end-page video from the request extras and hands it to the shared
 * EndPageChangeNotifier; its result is always null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import tv.danmaku.biliplayer.features.endpage.BiliVideoDetailEndpage;
import tv.danmaku.biliplayer.features.endpage.EndPageChangeNotifier;

public class EndPageRouteHandler implements Action {
  @Override
  public Object act(RouteRequest2 paramRouteRequest) {
    return showEndPage(paramRouteRequest);
  }

  public Void showEndPage(RouteRequest2 paramRouteRequest) {
    // getParcelable gives null when "extra_video" is absent, and that null is passed on to the
    // notifier.
    BiliVideoDetailEndpage localBiliVideoDetailEndpage = (BiliVideoDetailEndpage)paramRouteRequest.extras.getParcelable("extra_video");
    EndPageChangeNotifier.getInstance().notifyChange(localBiliVideoDetailEndpage);
    return null;
  }
}
