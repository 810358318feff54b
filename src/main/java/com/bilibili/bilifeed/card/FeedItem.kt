package com.bilibili.bilifeed.card

import android.support.annotation.Keep

@Keep
abstract class FeedItem {
    /**
     * Stays 0 until a caller assigns it.
     */
    var viewType: Int = 0
}
