/*
 * Holds a season's newest episode: a long id, the index_show text and the is_new flag, parsed by
 * fastjson and parceled in the order id, indexShow, isNew. NewEpCreator default-constructs an
 * instance and fills it through readFrom, so readFrom has to consume exactly what writeToParcel
 * wrote, in the same order.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class NewEp() : Parcelable {
    var id: Long = -1

    @JSONField(name = "index_show")
    var indexShow: String? = ""

    @JSONField(name = "is_new")
    var isNew: Boolean = false

    /**
     * Returns this through apply, which lets createNewEp chain it directly onto the constructor.
     */
    private fun readFrom(parcel: Parcel) = apply {
        id = parcel.readLong()
        indexShow = parcel.readString()
        // Reads the single byte written for isNew. 1 gives true and 0 gives false.
        isNew = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(indexShow)
        parcel.writeByte(if (isNew) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = NewEpCreator()
    }

    class NewEpCreator : Parcelable.Creator<NewEp> {
        override fun createFromParcel(parcel: Parcel): NewEp = createNewEp(parcel)

        override fun newArray(size: Int): Array<NewEp?> = createNewEpArray(size)

        fun createNewEp(parcel: Parcel): NewEp = NewEp().readFrom(parcel)

        fun createNewEpArray(size: Int): Array<NewEp?> = arrayOfNulls(size)
    }
}
