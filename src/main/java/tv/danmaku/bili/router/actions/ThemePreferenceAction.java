package tv.danmaku.bili.router.actions;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.theme.ThemeManager;

/** action://main/preference/theme: the theme the user chose (ThemeManager's theme id). */
public class ThemePreferenceAction implements Action<Integer> {
    @Override
    public Integer act(RouteRequest2 request) {
        Context context = request.context != null ? request.context : BiliContext.getApplication();
        return ThemeManager.getCurrentTheme(context);
    }
}
