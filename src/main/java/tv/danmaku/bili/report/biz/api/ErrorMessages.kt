package tv.danmaku.bili.report.biz.api

/**
 * The error text a report carries: the prefix, then the exception's class and message.
 */
fun errorMsg(prefix: String, t: Throwable?): String = prefix + t.toString()
