/*
 * Receives script messages and delivers data to pages; the callback variant defaults to a no-op
 * that never invokes its callback.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

interface MessageReceiver {

    fun postMessage(dataJson: String?, pageId: String?)

    fun deliverToPage(dataJson: Any, pageId: String)

    fun dispatchToPageWithCallback(
            dataJson: Any,
            pageId: String,
            callback: ((String) -> Unit)
    ) {
    }

    companion object {
        /**
         * Fallback receiver that discards every message and delivery.
         */
        val defaultReceiver: MessageReceiver = object : MessageReceiver {
            override fun postMessage(dataJson: String?, pageId: String?) {

            }

            override fun deliverToPage(dataJson: Any, pageId: String) {
            }
        }
    }

}
