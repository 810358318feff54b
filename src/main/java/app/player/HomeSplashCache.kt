/*
 * Keeps one splash bean in memory and hands it out only when two checks pass: its per-id last-show
 * time in PreferenceStore shows it is due, and its own isValid() returns true.
 */
package app.player

import com.mall.domain.home2.bean.HomeSplashBean

object HomeSplashCache {
    private var cachedSplash: HomeSplashBean? = null

    fun setSplash(splash: HomeSplashBean?) {
        cachedSplash = splash
    }

    fun getValidSplash(): HomeSplashBean? {
        // isDueForShow returns false for null first, so the !! is reached only with a non-null
        // splash.
        if (isDueForShow(cachedSplash) && cachedSplash!!.isValid()) {
            return cachedSplash
        }
        return null
    }

    private fun isDueForShow(splash: HomeSplashBean?): Boolean {
        if (splash == null) {
            return false
        }
        val key = "HomeSplashKey" + splash.id
        val lastShowTime = PreferenceStore.getInstance().getLong(key, 0)
        if (lastShowTime == 0L || System.currentTimeMillis() - lastShowTime > splash.interval) {
            return true
        }
        return false
    }
}
