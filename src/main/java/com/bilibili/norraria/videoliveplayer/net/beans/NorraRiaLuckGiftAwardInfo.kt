package com.bilibili.norraria.videoliveplayer.net.beans

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class NorraRiaLuckGiftAwardInfo : Parcelable {
    @JvmField
    @JSONField(name = "h5_url")
    var h5Url: String = ""

    @JvmField
    @JSONField(name = "type")
    var type: Int = 0
    var totalMsg: String = ""

    /**
     * The key depends only on type, for example type 2 gives "ROOM_BOX_USER-2", so all awards of
     * one type share a single entry.
     */
    val cacheKey: String
        get() = "ROOM_BOX_USER-$type"

    /**
     * Read order type, h5Url, totalMsg must match writeToParcel.
     */
    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel) = apply {
        type = parcel.readInt()
        h5Url = parcel.readString()
        totalMsg = parcel.readString()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(h5Url)
        parcel.writeString(totalMsg)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NorraRiaLuckGiftAwardInfo> {
        override fun createFromParcel(parcel: Parcel): NorraRiaLuckGiftAwardInfo {
            return NorraRiaLuckGiftAwardInfo().readFrom(parcel)
        }

        override fun newArray(size: Int): Array<NorraRiaLuckGiftAwardInfo?> {
            return arrayOfNulls(size)
        }
    }
}
