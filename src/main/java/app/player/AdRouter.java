/*
 * Static helpers that get ad download listeners from the global router and open the ad danmaku
 * panel. The listener helpers cast the route's result, so a result of any other type throws
 * ClassCastException. The panel helpers cast the context to Activity, so they need an Activity
 * context.
 */
package app.player;

import android.app.Activity;
import android.content.Context;

import com.bilibili.lib.router.Router;
import tv.danmaku.bili.ui.video.viewmodel.VideoDetailBinder;
import tv.danmaku.biliplayer.features.biliad.AdDanmakuItem;
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;

public class AdRouter {
    public static AdViewItem.AdViewItemListener getBindDownloader(Context context) {
        return (AdViewItem.AdViewItemListener) Router.getGlobal().withContext(context)
                .open("action://ad/bind-download");
    }

    public static AdViewItem.AdViewItemListener getUnbindDownloader(Context context) {
        return (AdViewItem.AdViewItemListener) Router.getGlobal().withContext(context)
                .open("action://ad/unbind-download");
    }

    /**
     * Updates the panel with an empty item; the overload below instead shows the panel for a given
     * bean and source.
     */
    public static void showAdPanel(Context context) {
        AdDanmakuItem item = new AdDanmakuItem();
        VideoDetailBinder.updateAdDanmakuPanel((Activity) context, item);
    }

    public static void showAdPanel(Context context, int from, AdDanmakuBean bean) {
        AdDanmakuItem item = new AdDanmakuItem(bean, from);
        VideoDetailBinder.showAdDanmakuPanel((Activity) context, item);
    }
}
