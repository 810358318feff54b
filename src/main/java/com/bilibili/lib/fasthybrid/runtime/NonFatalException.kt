package com.bilibili.lib.fasthybrid.runtime

/**
 * 非 fatal 异常的基类
 * 描述非致命的异常，比如 runtime 被正常销毁
 */
open class NonFatalException : Exception {

    /**
     * The wrapped exception becomes the cause, so its stack trace is kept.
     */
    constructor(e: Exception): super(e)

    constructor(msg: String): super(msg)

}
