/*
 * Bundles the data for an image preview and moves it through a Parcel. That data is the image
 * URLs, a current index, a description, and optional BottomConfig and RightConfig objects.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order: urls, current,
 * desc, bottomConfig, then rightConfig. Adding or reordering a field on only one side shifts every
 * later read.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * Preview bean to transfer the image url data.
 */
@Keep
data class ImageViewBean(var urls: List<String>? = null,
                         var current: Int = 0,
                         var desc: String = "",
                         var bottomConfig: BottomConfig? = null,
                         var rightConfig: RightConfig? = null) : Parcelable {
    /**
     * createStringArrayList returns null when a null list was written, so urls stays nullable
     * across the round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable(BottomConfig::class.java.classLoader),
        parcel.readParcelable(RightConfig::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(urls)
        parcel.writeInt(current)
        parcel.writeString(desc)
        parcel.writeParcelable(bottomConfig, flags)
        parcel.writeParcelable(rightConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageViewBean> {
        override fun createFromParcel(parcel: Parcel): ImageViewBean {
            return ImageViewBean(parcel)
        }

        override fun newArray(size: Int): Array<ImageViewBean?> {
            return arrayOfNulls(size)
        }
    }

}
