package com.norraria.norraria.liveweb.behavior

import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity
import app.player.DensityUtils6
import app.player.ThemeHelper2
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerInfo

class EssentialInfoProvider(private val activity: FragmentActivity, private val webViewStartTime: () -> Long)
    : LiveBridgeCallHandlerInfo.LiveInfoBehavior {

    interface ThemeResolver {

        fun resolveNightMode(night: Boolean): Boolean

    }

    private var themeResolver: ThemeResolver? = null

    @UiThread
    override fun getEssentialInfo(): LiveBridgeCallHandlerInfo.EssentialInfo {
        return LiveBridgeCallHandlerInfo.EssentialInfo().apply {
            appBuild = DensityUtils6.getAppBuild(activity)
            appVersion = DensityUtils6.getAppVersion(activity)
            foreground = ThemeHelper2.getForeground(activity)
            background = resolveThemeName()
            // Read from the supplier on every call, so each info request sees its current value.
            time = webViewStartTime()
        }
    }

    private fun resolveThemeName(): String {
        val night = ThemeHelper2.isNightTheme(activity)
        // A resolver, when set, may override the theme's night flag; without one the activity
        // theme decides. The result is always "night" or "white".
        return if (themeResolver?.resolveNightMode(night) ?: night) "night" else "white"
    }

    override fun isAlive(): Boolean {
        return activity.isFinishing
    }

    override fun onPageReady() {
        themeResolver = null
    }

}
