package com.bilibili.bangumi.ui.page.entrance

import android.os.Parcel
import android.os.Parcelable

/** One cinema tab as its page gets it: its id (the first season id it asks by) and its type (doc, movie or tv). */
class CinemaSubItem() : Parcelable {
    var id: Int = -1
    var type: String? = null

    private fun readFrom(parcel: Parcel) = apply {
        id = parcel.readInt()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CinemaSubItem> {
        override fun createFromParcel(parcel: Parcel): CinemaSubItem = CinemaSubItem().readFrom(parcel)

        override fun newArray(size: Int): Array<CinemaSubItem?> = arrayOfNulls(size)
    }
}
