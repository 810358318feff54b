/*
 * Holds two id/type pairs, pre and insert.
 */
package com.bilibili.multitypeplayer.domain.playlist.bean

import android.support.annotation.Keep

@Keep
class SortRecord {
    var preId: Long = 0
    var preType: Int = 0
    var insertId: Long = 0
    var insertType: Int = 0
    /**
     * The record is invalid only when all four fields are zero.
     */
    fun isInvalid() = preId == 0L && preType == 0 && insertId == 0L && insertType == 0
    override fun toString() = "$preId:$preType:$insertId:$insertType"
}
