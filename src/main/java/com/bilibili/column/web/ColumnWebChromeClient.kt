/*
 * Collects error-level JavaScript console messages in a list that grows until clearConsoleErrors
 * empties it, while every message still goes on to the default WebChromeClient handling.
 */
package com.bilibili.column.web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * 用作携带接收console错误信息
 */
internal class ColumnWebChromeClient : WebChromeClient() {

    val consoleErrors: ArrayList<ConsoleMessage> = ArrayList<ConsoleMessage>()

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        if (consoleMessage != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            consoleErrors.add(consoleMessage)
        }
        return super.onConsoleMessage(consoleMessage)
    }

    fun clearConsoleErrors() {
        consoleErrors.clear()
    }
}
