/*
 * Holds one activity banner as fastjson maps it from snake_case JSON keys, and makes it Parcelable
 * so it can travel inside a Parcel. CREATOR builds an empty instance through the no-argument
 * constructor, then readFrom fills its fields in the same order writeToParcel writes them. Any
 * change to one of the two sequences must be made in the other as well.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class LiveActivityBannerItem() : Parcelable {

    @JSONField(name = "id")
    @JvmField
    var id: Long = 0
    @JSONField(name = "title")
    @JvmField
    var title: String = ""
    @JSONField(name = "cover")
    @JvmField
    var cover: String = ""
    @JSONField(name = "background")
    @JvmField
    var background: String = ""
    @JSONField(name = "jump_url")
    @JvmField
    var jumpUrl: String = ""
    @JSONField(name = "title_color")
    @JvmField
    var titleColor: String = ""
    @JSONField(name = "closeable")
    @JvmField
    var closeable: Int = 0    // 0 不可以关闭 1 可以关闭
    @JSONField(name = "banner_type")
    @JvmField
    var bannerType: Int = 0
    @JSONField(name = "weight")
    @JvmField
    var weight: Int = 0
    var redNoticeUrl: String = ""
    var isReport: Boolean = false
    var isGoldBox: Boolean = false

    /**
     * Reads must follow writeToParcel's order exactly. A null string becomes empty, and each
     * boolean is read as a single byte.
     */
    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel) = apply {
        id = parcel.readLong()
        title = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        background = parcel.readString() ?: ""
        jumpUrl = parcel.readString() ?: ""
        titleColor = parcel.readString() ?: ""
        closeable = parcel.readInt()
        bannerType = parcel.readInt()
        weight = parcel.readInt()
        isReport = parcel.readByte() != 0.toByte()
        isGoldBox = parcel.readByte() != 0.toByte()
    }

    /**
     * Only the value 1 counts as closeable, so 0, 2 or any other number returns false.
     */
    fun isCloseable(): Boolean {
        return closeable == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeString(background)
        parcel.writeString(jumpUrl)
        parcel.writeString(titleColor)
        parcel.writeInt(closeable)
        parcel.writeInt(bannerType)
        parcel.writeInt(weight)
        // The two booleans go out as one byte each, 1 or 0, matching readFrom's nonzero test.
        parcel.writeByte(if (isReport) 1 else 0)
        parcel.writeByte(if (isGoldBox) 1 else 0)
    }

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks for a static field with that name when
     * it rebuilds a Parcelable.
     */
    companion object CREATOR : Parcelable.Creator<LiveActivityBannerItem> {
        override fun createFromParcel(parcel: Parcel): LiveActivityBannerItem {
            return LiveActivityBannerItem().readFrom(parcel)
        }

        override fun newArray(size: Int): Array<LiveActivityBannerItem?> {
            // The array it returns holds only nulls, and the framework fills in its slots.
            return arrayOfNulls(size)
        }
    }

}
