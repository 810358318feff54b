/*
 * Single-method callback that receives one nullable message string.
 */
package com.bilibili.app.comm.hybrid

interface SimpleCallback {
    fun onMessage(message: String?)
}
