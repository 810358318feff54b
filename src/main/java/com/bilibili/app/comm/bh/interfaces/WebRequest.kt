/*
 * Read-only view of a request: URI, main-frame flag, method and headers.
 */
package com.bilibili.app.comm.bh.interfaces

import android.net.Uri

interface WebRequest {
    fun getUri(): Uri?
    fun isForMainFrame(): Boolean
    fun getMethod(): String?
    fun getRequestHeaders(): Map<String, String>?
}
