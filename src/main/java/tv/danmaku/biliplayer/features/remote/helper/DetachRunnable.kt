/*
 * Runnable that detaches the shared cast manager whenever it runs.
 */
package tv.danmaku.biliplayer.features.remote.helper

import com.bilibili.suiseiseki.BiliCastManager

object DetachRunnable:Runnable {
    override fun run() {
        BiliCastManager.instance.detach()
    }
}
