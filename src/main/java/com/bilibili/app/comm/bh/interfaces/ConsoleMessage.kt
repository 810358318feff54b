/*
 * Contract for a message reporting its severity from five fixed levels.
 */
package com.bilibili.app.comm.bh.interfaces

interface ConsoleMessage {
    fun messageLevel(): MessageLevel
    enum class MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }
}
