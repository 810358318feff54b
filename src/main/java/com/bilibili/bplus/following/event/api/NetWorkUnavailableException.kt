/*
 * Defines an IOException subtype that carries only an optional message and cause.
 */
package com.bilibili.bplus.following.event.api

import java.io.IOException

class NetWorkUnavailableException(
    msg: String? = null,
    cause: Throwable? = null
) : IOException(msg, cause)
