/*
 * Sends show and click analytics events for the free-data network layer through a shared singleton
 * builder. Each report method first calls setEvent, which stores the event name and replaces the
 * parameter map, and then calls send, which forwards the name to EventReporter2.
 */
package com.bilibili.multitypeplayer.utils

import app.player.EventReporter2

/**
 * 免流量
 */
object FreeflowReporter {
    fun reportFreeflowShow() {
        FreeflowEventBuilder.setEvent("player.player.network-layer-freeflow.0.show").send()
    }

    fun reportFreeflowClick() {
        FreeflowEventBuilder.setEvent("player.player.network-layer-freeflow.0.click").send()
    }

    object FreeflowEventBuilder {
        private var eventName: String? = null
        private var params = HashMap<String, String>(2)

        fun setEvent(event: String): FreeflowEventBuilder {
            eventName = event
            params = HashMap<String, String>(2)
            return this
        }

        /**
         * Does nothing when no event name has been set yet.
         */
        fun send() {
            eventName?.let {
                if (params.size == 0) {
                    EventReporter2.report(false, it)
                } else {
                    EventReporter2.report(false, it, params)
                }
            }
        }
    }
}
