/*
 * Defines an API exception whose code defaults to 0, and a constructor that only wraps a cause.
 */
package com.bilibili.bplus.following.event.api

import com.bilibili.api.BiliApiException

class DataListEmptyException(
    code: Int = 0,
    msg: String? = null,
    cause: Throwable? = null
) : BiliApiException(code, msg, cause) {
    constructor(cause: Throwable?) : this(0, null, cause)
}
