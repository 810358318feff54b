/*
 * Holds a value together with an optional throwable, so a result can still carry data after a
 * recovered error.
 */
package com.bilibili.multitypeplayer.player.audio.helper

class AdaptedResult<T>(val value: T, var throwable: Throwable?) {
    override fun toString(): String {
        return "EmitsWithException{" +
                "t=" + value +
                ", throwable = " + throwable
    }
}
