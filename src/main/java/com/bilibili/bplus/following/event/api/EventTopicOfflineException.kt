/*
 * Defines an API exception whose code defaults to 78036, and a single-argument constructor that
 * only wraps a cause.
 */
package com.bilibili.bplus.following.event.api

import com.bilibili.api.BiliApiException

class EventTopicOfflineException(
    code: Int = 78036,
    msg: String? = null,
    cause: Throwable? = null
) : BiliApiException(code, msg, cause) {
    constructor(cause: Throwable?) : this(78036, null, cause)
}
