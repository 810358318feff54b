/*
 * Singleton Runnable that posts a new LiveGenericEvent through EventBusHelper and logs its class.
 */
package app.player

import tv.danmaku.android.log.BLog

object EventNotifier: Runnable {
    override fun run() {
        EventBusHelper.post(LiveGenericEvent())
        BLog.i("LiveRoomH5TabFragmentV3","notify msg via EventBus, event class is ${LiveGenericEvent::class.java}")
    }
}
