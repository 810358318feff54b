/*
 * Describes a card by type name, type, version and a flag bit set, where bit 0 is full span and
 * bit 1 the v1 style.
 */
package com.bilibili.bilifeed.card

import android.support.annotation.Keep

@Keep
class CardInfo {

    var typeName: String? = null
    var type: Int = 0
    var version: Int = 0
    var flag: Int = 0
    companion object {
        const val STR_FLAG_V1_STYLE = "v1_style"
        const val STR_FLAG_FULL_SPAN = "full_span"

        const val FLAG_V1_STYLE = 1 shl 1

        const val FLAG_FULL_SPAN = 1 shl 0
    }

    fun useFullSpan():Boolean{
        // Parsed as (flag and FLAG_FULL_SPAN) != 0.
        return flag and FLAG_FULL_SPAN != 0
    }
    fun isV1Style():Boolean{
        return flag and FLAG_V1_STYLE != 0
    }


    fun setCardFlag(flag:Int, flagMask:Int){
        // Changes only bits in flagMask, copying them from flag; e.g. flag 0b11 with
        // setCardFlag(0, 0b01) becomes 0b10.
        this.flag = (this.flag and flagMask.inv()) or (flag and flagMask)
    }

    fun setCardFlag( flagMask: Int){
        this.flag = this.flag and flagMask.inv() or flagMask
    }
    fun clearFlag(flagMask: Int) {
        this.flag = this.flag and flagMask.inv()
    }
}
