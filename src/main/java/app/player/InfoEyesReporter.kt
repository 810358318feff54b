/*
 * Hands any TrackEvent's code and its spread parameter array to the InfoEyesManager singleton,
 * always passing false as the first report argument.
 */
package app.player

import com.bilibili.lib.infoeyes.InfoEyesManager

/**
 * :infoeyes 事件上报调度器。将事件转发给 [InfoEyesManager.report]，事件为 null 时不上报。
 */
object InfoEyesReporter {
    @JvmStatic
    fun send(trackEvent: TrackEvent?) {
        if (trackEvent != null) {
            InfoEyesManager.getInstance().report(
                false,
                trackEvent.getEventCode(),
                *trackEvent.getParams()
            )
        }
    }
}
