/*
 * Only channel is required; moneyAmount defaults to 0 and unit defaults to the string "gold".
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class MoneyAmountInfo(val channel: Int, val moneyAmount: Long = 0L, val unit: String = "gold")
