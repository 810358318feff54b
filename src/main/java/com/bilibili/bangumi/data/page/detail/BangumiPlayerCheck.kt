/*
 * Maps a JSON play check onto allowPlay and errorMsg; the defaults deny playback and carry a
 * connection-failure message.
 */
package com.bilibili.bangumi.data.page.detail

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class BangumiPlayerCheck(
        @field:JSONField(name = "allow_play") var allowPlay: Boolean = false,
        @field:JSONField(name = "errmsg") var errorMsg: String = "抱歉，连接失败，请稍后重试"
)
