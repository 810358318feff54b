/*
 * Router action that returns the stored download media source, read through the application
 * context.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import com.bilibili.app.preferences.PreferenceHelper;

/**
 * query current preference int.
 */
public class PreferenceIntAction implements Action<Integer> {
    @Nullable
    @Override
    public Integer act(RouteRequest2 request) {
        return getPreferenceValue(request);
    }

    @Nullable
    public Integer getPreferenceValue(RouteRequest2 request) {
        // The request is never read, so this works even with a null request or context.
        return PreferenceHelper.GeneralSettings.getDownloadMediaSource(BiliContext.getApplication());
    }
}
