/*
 * Contract with two parameterless notifications, onShow and onHide, returning nothing.
 */
package com.bilibili.app.comm.bh.interfaces

interface HttpAuthHandler2 {
    fun onShow()
    fun onHide()
}
