/*
 * Subclasses supply the event name and parameters; report reads them when the posted task runs,
 * not when it is called.
 */
package app.player

import com.bilibili.lib.infoeyes.InfoEyesManager

abstract class InfoEyesEventReporter {
    fun report() {
        HandlerFactory.post(1, Runnable { InfoEyesManager.getInstance().report(false, eventName, *eventParams) })
    }

    abstract val eventName: String
    abstract val eventParams: Array<String>
}
