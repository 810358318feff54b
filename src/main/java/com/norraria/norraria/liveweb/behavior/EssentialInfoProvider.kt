/*
 * Builds the bridge's essential-info object from the activity's package version, its theme color
 * name, a "night" or "white" theme name and the value returned by the start-time function. The
 * theme name comes from the activity's night flag, which a ThemeResolver can override while one is
 * held. onPageReady drops any resolver.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import app.player.HybridThemeHelper
import app.player.PackageUtils
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerInfo

class EssentialInfoProvider(private val activity: FragmentActivity, private val webViewStartTime: () -> Long)
    : LiveBridgeCallHandlerInfo.LiveInfoBehavior {

    interface ThemeResolver {

        fun resolveNightMode(night: Boolean): Boolean

    }

    /**
     * While this is null, resolveThemeName uses the activity's own night flag unchanged.
     */
    private var themeResolver: ThemeResolver? = null

    @UiThread
    override fun getEssentialInfo(): LiveBridgeCallHandlerInfo.EssentialInfo {
        return LiveBridgeCallHandlerInfo.EssentialInfo().apply {
            appBuild = PackageUtils.getVersionCode(activity)
            appVersion = PackageUtils.getVersionName(activity)
            foreground = HybridThemeHelper.getThemeColorName(activity)
            background = resolveThemeName()
            // webViewStartTime is invoked on every call, so each result carries whatever the
            // function returns at that moment.
            time = webViewStartTime()
        }
    }

    private fun resolveThemeName(): String {
        val night = HybridThemeHelper.isNightTheme(activity)
        // Example: the activity is in night theme and the resolver returns false, which gives
        // "white". With no resolver, the same activity gives "night".
        return if (themeResolver?.resolveNightMode(night) ?: night) "night" else "white"
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {
        themeResolver = null
    }

}
