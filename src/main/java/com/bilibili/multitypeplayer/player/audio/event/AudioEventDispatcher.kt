/*
 * Forwards an event id and its arguments to EventArgs, returning either its getValue or its
 * getObject result.
 */
package com.bilibili.multitypeplayer.player.audio.event

import app.player.EventArgs

object AudioEventDispatcher {
    fun dispatchEvent(eventId: Int, vararg datas: Any?): Any? {
        return EventArgs.getValue(eventId, *datas)
    }

    fun dispatchEventResult(eventId: Int, vararg datas: Any?): Any? {
        return EventArgs.getObject(eventId, *datas)
    }
}
