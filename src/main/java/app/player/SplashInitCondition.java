/*
 * Accepts a startup item as a timeline entry only when its name is SplashInit and the splash is
 * disabled in general settings or teenager mode is on. Items with any other name are refused.
 */
package app.player;

import android.app.Application;

import com.bilibili.app.preferences.PreferenceHelper;
import com.bilibili.base.AppHolder;

class SplashInitCondition implements StartupItem.TimelineWrapper {

    private Boolean cachedResult = null;

    @Override
    public boolean accept(StartupItem item) {

        if ("SplashInit".equalsIgnoreCase(item.getName())) {
            // stays accepted when the result is already cached as true or the application is not available
            boolean result = true;
            // A cached true is kept, so the settings are not read again. A cached false is
            // recomputed on every call, so a later change to either setting is picked up.
            if (cachedResult == null || !cachedResult) {
                Application application = AppHolder.getApplication();
                if (application != null) {
                    cachedResult = PreferenceHelper.GeneralSettings.isSplashDisabled(application) || TeenagerModeManager.getInstance().isEnabled();
                    result = cachedResult;
                }
            }
            return result;
        }

        return false;
    }

}
