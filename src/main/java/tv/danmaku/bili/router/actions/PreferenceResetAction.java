package tv.danmaku.bili.router.actions;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;

/**
 * action://preference/reset (the help screen's "reset settings"): the settings screens' values,
 * kept in the default preferences, go back to their defaults.
 */
public class PreferenceResetAction implements Action<Void> {
    @Override
    public Void act(RouteRequest2 request) {
        Context context = request.context != null ? request.context : BiliContext.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
        Toast.makeText(context, R.string.pref_reset_done, Toast.LENGTH_SHORT).show();
        return null;
    }
}
