/*
 * An Exception whose message and cause are optional and default to null.
 */
package com.bilibili.comm.bbc

class RejectedFetchException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
