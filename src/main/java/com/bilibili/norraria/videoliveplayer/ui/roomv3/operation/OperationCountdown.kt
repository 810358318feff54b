/*
 * Holds an operation status code with a remaining time that defaults to 0, and prints both for
 * logging.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

class OperationCountdown(val status: Int, val leftTime: Long = 0L){
    companion object {}

    override fun toString(): String {
        return "status:$status, leftTime: $leftTime"
    }
}
