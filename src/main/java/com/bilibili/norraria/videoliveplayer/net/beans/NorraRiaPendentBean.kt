package com.bilibili.norraria.videoliveplayer.net.beans

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * Keep stops shrinking from renaming these members, so fastjson can still bind them by the
 * JSONField keys.
 */
@Keep
class NorraRiaPendentBean() : Parcelable {
    @JSONField(name = "content")
    @JvmField
    var content: String = ""
    @JSONField(name = "color")
    @JvmField
    var color: String = ""
    @JSONField(name = "pic")
    @JvmField
    var pic: String = ""
    @JSONField(name = "position")
    @JvmField
    var position: Int = 0

    /**
     * Reads the fields in the order writeToParcel writes them: content, position, color, pic.
     * Changing the order on one side only shifts every later value. A function, not a second
     * constructor: fastjson builds a Kotlin class through its default constructor only when it has
     * no other.
     */
    private fun readFrom(parcel: Parcel) = apply {
        content = parcel.readString() as String
        position = parcel.readInt()
        color = parcel.readString() as String
        pic = parcel.readString() as String
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the static creator field. POSITION_*
     * are the constants defined for position.
     */
    companion object CREATOR : Parcelable.Creator<NorraRiaPendentBean> {
        const val POSITION_RIGHT_TOP = 1
        const val POSITION_LEFT_TOP = 2

        @JvmStatic
        override fun createFromParcel(parcel: Parcel): NorraRiaPendentBean {
            return NorraRiaPendentBean().readFrom(parcel)
        }

        @JvmStatic
        override fun newArray(size: Int): Array<NorraRiaPendentBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(position)
        parcel.writeString(color)
        parcel.writeString(pic)
    }

    override fun describeContents(): Int {
        return 0
    }
}
