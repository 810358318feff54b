/*
 * Describes one bottom part by an icon path and a text description, and flattens it into a Parcel
 * as two strings. The Parcel constructor reads iconPath and then desc, which matches the write
 * order in writeToParcel.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * Config of one shown bottom part.
 */
@Keep
data class BottomConfigBean(var iconPath: String = "",
                            var desc: String = "") : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconPath)
        parcel.writeString(desc)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BottomConfigBean> {
        override fun createFromParcel(parcel: Parcel): BottomConfigBean {
            return BottomConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<BottomConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
