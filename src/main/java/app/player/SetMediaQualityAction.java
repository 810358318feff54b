/*
 * Router action that stores the "media_source_quality" extra as the download media source and
 * answers whether it stored anything.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import com.bilibili.app.preferences.PreferenceHelper;

/**
 * set current media quality action.
 */
public class SetMediaQualityAction implements Action<Boolean> {
    @Nullable
    @Override
    public Boolean act(RouteRequest2 request) {
        return setMediaQuality(request);
    }

    @Nullable
    public Boolean setMediaQuality(RouteRequest2 request) {
        // With a missing request, extras or context, nothing is written and the answer is false.
        if (request == null || request.extras == null || request.context == null) {
            return false;
        }

        // A missing key makes getInt return 0, so 0 is stored and true is returned.
        int quality = request.extras.getInt("media_source_quality");
        PreferenceHelper.GeneralSettings.setDownloadMediaSource(request.context, quality);
        return true;
    }
}
