package tv.danmaku.bili.router.actions;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.splash.LaunchUtils;

/**
 * action://main/launch-init/: a screen opened without the app's launch (a share from another app
 * into the publish page) finishes the launch first.
 */
public class LaunchInitAction implements Action<Void> {
    @Override
    public Void act(RouteRequest2 request) {
        Context context = request.context != null ? request.context : BiliContext.getApplication();
        LaunchUtils.LaunchHelper.initialize(context, false);
        return null;
    }
}
