/*
 * Reads one vararg entry as a Boolean, giving false when missing or non-Boolean.
 */
package com.bilibili.multitypeplayer.player

object BooleanExtras {

    fun getBooleanExtra(index: Int, vararg extra: Any?): Boolean {
        return if (extra.size >= index + 1) extra[index] as? Boolean ?: false else false
    }

}
