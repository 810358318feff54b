/*
 * Holds process-wide state for inline auto-play: a forced flag, a cached copy of the stored
 * auto-play setting, a check for WiFi or a free-data order, and a test of whether a view is mostly
 * on screen. The network check and the visibility test are what the scroll listener and the
 * danmaku overlay consult before they start or keep content.
 */
package app.player

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore
import com.bilibili.fd_service.FreeDataCondition
import com.bilibili.fd_service.FreeDataManager

/**
 * 自动播放帮助类
 */
object AutoPlayHelper {
    /**
     * Only the value 1 makes isForced return true. Any other value, including the default 0, reads
     * as not forced.
     */
    private var forcedState = 0

    @JvmStatic
    fun isForced(): Boolean {
        return forcedState == 1
    }

    @JvmStatic
    fun setForcedState(state: Int) {
        forcedState = state
    }

    /**
     * “视频内自动播放”的设置，为 0 时从配置中读取
     */
    private var autoPlaySetting: Int = 0

    /**
     * @return 获取设置中心的“视频内自动播放”的设置
     */
    @JvmStatic
    fun getAutoPlaySetting(): Int {
        // 0 also means "not loaded yet", so a stored value of 0 is read from preferences again on
        // every call instead of being cached.
        if (autoPlaySetting == 0) {
            val preferences = PreferenceStore(BiliContext.getApplication() as Context,
                "bili_main_settings_preferences")
            autoPlaySetting = preferences.getInt2("pref_inline_auto_play", 0)
        }
        return autoPlaySetting
    }

    /**
     * 设置自动播放状态
     */
    @JvmStatic
    fun setAutoPlaySetting(setting: Int) {
        // 当前为 3 或 4 时，只接受 3 或 4
        if (autoPlaySetting != 3 && autoPlaySetting != 4) {
            autoPlaySetting = setting
        } else if (setting == 3 || setting == 4) {
            autoPlaySetting = setting
        }
        // The preference is written even when the new value was rejected, so it always holds the
        // resulting in-memory value. For example, with 3 current and 1 passed in, 3 is kept and 3
        // is written.
        val preferences = PreferenceStore(BiliContext.getApplication() as Context,
            "bili_main_settings_preferences")
        preferences.putInt2("pref_inline_auto_play", autoPlaySetting)
    }

    /**
     * 是否免流或WIFI网络
     */
    @JvmStatic
    val isWifiOrFreeData: Boolean
        get() = NetworkMonitor.getInstance().isWifi() || isFreeDataOrder

    /**
     * 判断是否是免流量
     */
    @JvmStatic
    private val isFreeDataOrder: Boolean
        get() {
            val condition = FreeDataManager.getInstance().getOrderCondition(BiliContext.getApplication() as Context)
            val type = condition.orderType
            // Only these five order types count as free data; any other order type makes the
            // property false.
            return type == FreeDataCondition.OrderType.U_CARD_22
                    || type == FreeDataCondition.OrderType.U_CARD_33
                    || type == FreeDataCondition.OrderType.U_CARD_66
                    || type == FreeDataCondition.OrderType.U_PKG
                    || type == FreeDataCondition.OrderType.T_CARD
        }

    /**
     * One Rect is reused by every isMostlyVisible call, so its contents only mean something right
     * after that call fills it.
     */
    private var visibleRect: Rect? = null

    @JvmStatic
    fun isMostlyVisible(view: View): Boolean {
        if (view.isShown) {
            if (visibleRect == null) {
                visibleRect = Rect()
            }
            val originHeight = view.height
            view.getGlobalVisibleRect(visibleRect)
            if (visibleRect!!.top >= 0 && visibleRect!!.bottom > 0) {
                // Integer division sets the threshold. A 400px view needs at least 200 visible
                // pixels, and a 401px view also needs 200. The visible part must then lie fully
                // within the screen width.
                if (visibleRect!!.height() >= originHeight / 2) {
                    return visibleRect!!.left >= 0 && visibleRect!!.right <= view.resources.displayMetrics.widthPixels
                }
            }
        }
        // Hidden views, and views that fail any of the bound checks, give false.
        return false
    }

}
