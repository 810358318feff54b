/*
 * Deprecated contract whose single callback receives a timeout value.
 */
package com.bilibili.app.comm.bh.interfaces

@Deprecated("")
interface QuotaCallback {
    fun onTimeout(timeout: Long)
}
