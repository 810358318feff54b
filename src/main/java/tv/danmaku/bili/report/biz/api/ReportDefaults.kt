package tv.danmaku.bili.report.biz.api

import okhttp3.Call
import okhttp3.EventListener

/**
 * Shared constants and the event listener factory for API reporting.
 */
object ReportDefaults {

    /**
     * Marks a status code that was never set. Both ReportEvent.code and the listener's status
     * start at this value.
     */
    val unsetValue: Int = -1

    /**
     * Returns the factory to create [MetricsEventListener] instances for OkHttp.
     */
    @JvmStatic
    fun getListenerFactory(): EventListener.Factory {
        return ReportEventListenerFactory
    }

    /**
     * Each create returns a new listener, because MetricsEventListener keeps per-call state.
     */
    private object ReportEventListenerFactory : EventListener.Factory {
        override fun create(call: Call): EventListener {
            return newListener(call)
        }

        private fun newListener(call: Call): MetricsEventListener {
            return MetricsEventListener()
        }
    }
}
