/*
 * Declares a single retry hook that an implementer runs on request.
 */
package com.bilibili.bplus.privateletter.notice

interface NoticeCallback {
    fun onRetry()
}
