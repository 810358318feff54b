package com.bilibili.app.comm.bh.interfaces

interface ConsoleMessage {
    fun getLevel(): MessageLevel
    enum class MessageLevel {
        TIP, LOG, WARNING, ERROR, DEBUG
    }
}
