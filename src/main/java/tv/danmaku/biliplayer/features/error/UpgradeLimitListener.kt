/*
 * Callbacks for the upgrade-limit view's jump button and back control.
 */
package tv.danmaku.biliplayer.features.error

/**
 * 升级限制提示的点击监听器
 */
interface UpgradeLimitListener {
    fun onJump(jumpUrl: String)
    fun onBack()
}
