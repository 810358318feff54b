/*
 * Carries one integer id through a Parcel, where writeToParcel writes it as the single int that
 * the Parcel constructor reads back.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * Keep marks the class to be retained by code shrinking.
 */
@Keep
data class ImageViewCloseBean(var id: Int = 0) : Parcelable {
    constructor(parcel: Parcel) : this(parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageViewCloseBean> {
        override fun createFromParcel(parcel: Parcel): ImageViewCloseBean {
            return ImageViewCloseBean(parcel)
        }

        override fun newArray(size: Int): Array<ImageViewCloseBean?> {
            return arrayOfNulls(size)
        }
    }
}
