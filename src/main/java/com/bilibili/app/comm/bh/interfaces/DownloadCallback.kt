/*
 * Re-declares the SDK listener's download start callback, passing URL, user agent, disposition,
 * MIME type and content length.
 */
package com.bilibili.app.comm.bh.interfaces

import com.tencent.smtt.sdk.DownloadListener

interface DownloadCallback : DownloadListener {
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long)
}
