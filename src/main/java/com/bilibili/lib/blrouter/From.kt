package com.bilibili.lib.blrouter

import android.support.annotation.Keep

/**
 * Kept from shrinking so the constant names stay as written.
 */
@Keep
enum class From {
    //本地路由
    NATIVE,
    //内嵌Web
    WEB,
    //外部调用
    EXTERNAL,
    //消息推送
    PUSH,
    //未知来源
    UNKNOWN;
}
