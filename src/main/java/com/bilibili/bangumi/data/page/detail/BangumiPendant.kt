/*
 * Carries a pendant's pid, name and image between Android components as a Parcelable; the CREATOR
 * rebuilds an instance through the Parcel constructor, which reads the three strings back.
 */
package com.bilibili.bangumi.data.page.detail

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class BangumiPendant(var pid: String? = null,
                          var name: String? = null,
                          var image: String? = null) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PendantCreator()
    }

    /**
     * Reads in the order writeToParcel writes them (pid, name, image); reordering either side
     * silently swaps the values.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pid)
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    class PendantCreator : Parcelable.Creator<BangumiPendant> {
        override fun createFromParcel(parcel: Parcel): BangumiPendant {
            return BangumiPendant(parcel)
        }

        override fun newArray(size: Int): Array<BangumiPendant?> {
            return arrayOfNulls(size)
        }
    }
}
