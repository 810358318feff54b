package com.bilibili.opd.app.bizcommon.biliapm

import android.content.Context
import android.util.Log

/**
 * Stand-in for the APM (performance monitoring) SDK's client that the mall starts and reports its
 * events to. No monitoring service is here: init keeps the app context, and each event (product,
 * event name, code, duration, extra JSON) goes to the app log.
 */
class BiliApmClient private constructor() {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun report(builder: ApmEventBuilder) {
        Log.i("BiliApmClient", "product=${builder.productName} event=${builder.eventName} code=${builder.statusCode}" +
                " duration=${builder.durationText} ext=${builder.extraJson}")
    }

    fun track(builder: ApmEventBuilder) {
        report(builder)
    }

    /** One event: the reporting product (module), its name, a status code, a duration, extra JSON. */
    class ApmEventBuilder {
        var productName: String? = null
        var eventName: String? = null
        var statusCode: Int = 0
        var durationText: String? = null
        var extraJson: String? = null

        fun product(product: String) = apply { productName = product }
        fun event(event: String) = apply { eventName = event }
        fun code(code: Int) = apply { statusCode = code }
        fun duration(duration: String) = apply { durationText = duration }
        fun extJson(extJson: String) = apply { extraJson = extJson }

        fun setModule(module: String) = product(module)
        fun setEvent(event: String) = event(event)
        fun setStatus(status: Int) = code(status)
        fun setExtra(extra: String) = extJson(extra)
    }

    object Holder {
        private val instance = BiliApmClient()

        @JvmStatic
        fun getInstance(): BiliApmClient = instance
    }

    companion object {
        @JvmStatic
        fun getInstance(): BiliApmClient = Holder.getInstance()
    }
}
