/*
 * Parcelable holder for the right-side image URL, width and height. writeToParcel writes url,
 * width, height, and the parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class RightConfig(var imgUrl: String = "", var width: Int = 0, var height: Int = 0) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework can find it when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RightConfig> {
        override fun createFromParcel(parcel: Parcel): RightConfig {
            return RightConfig(parcel)
        }

        override fun newArray(size: Int): Array<RightConfig?> {
            return arrayOfNulls(size)
        }
    }

}
