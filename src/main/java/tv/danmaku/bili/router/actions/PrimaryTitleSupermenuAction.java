package tv.danmaku.bili.router.actions;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;

/**
 * action://main/supermenu/primary-title/: the share menu's first line for the caller's "scene"
 * (vinfo, ugc_player, pgc_player, hot_recommend...): the app's share title, the same for each.
 */
public class PrimaryTitleSupermenuAction implements Action<String> {
    @Override
    public String act(RouteRequest2 request) {
        Context context = request.context != null ? request.context : BiliContext.getApplication();
        return context.getString(R.string.super_menu_title_outer_share);
    }
}
