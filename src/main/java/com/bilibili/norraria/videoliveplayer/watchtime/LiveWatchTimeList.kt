/*
 * Holds two queues of report bodies, serialized by fastjson as list and retry_list; init replaces
 * both defaults with fresh empty lists.
 */
package com.bilibili.norraria.videoliveplayer.watchtime

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import java.util.LinkedList

@Keep
class LiveWatchTimeList {
    @JSONField(name = "list")
    var timeList: LinkedList<LiveWatchTimeBody> = LinkedList()

    @JSONField(name = "retry_list")
    var timeRetryList: LinkedList<LiveWatchTimeBody> = LinkedList()

    init {
        timeList = LinkedList()
        timeRetryList = LinkedList()
    }
}
