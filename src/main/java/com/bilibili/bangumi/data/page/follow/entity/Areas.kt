/*
 * Holds an area's id and name and flattens them to and from a Parcel. The id is written before the
 * name, and the parcel constructor reads them back in that same order.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
class Areas() : Parcelable {

    /**
     * Defaults to -1 until it is set directly or read from a parcel.
     */
    var id: Long = -1

    var name: String? = ""

    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Areas> {
        override fun createFromParcel(parcel: Parcel): Areas {
            return Areas(parcel)
        }

        override fun newArray(size: Int): Array<Areas?> {
            return arrayOfNulls(size)
        }
    }

}
