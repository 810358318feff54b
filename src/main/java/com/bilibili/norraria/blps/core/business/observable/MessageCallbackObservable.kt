/*
 * Turns the main handler's single callback slot into a multi-listener one: each message goes to
 * listeners through dispatch, and the last listener's boolean becomes the handled flag.
 */
package com.bilibili.norraria.blps.core.business.observable

import android.os.Handler
import android.os.Message
import app.player.MainHandler

class MessageCallbackObservable(subject: MainHandler) :
    BusinessObservable<MainHandler, Handler.Callback> (subject) {

    init {
        subject.setCallback(object : Handler.Callback {
            override fun handleMessage(msg: Message?): Boolean {
                var result = false
                dispatch { result = it.handleMessage(msg) }
                return result
            }
        })
    }
}
