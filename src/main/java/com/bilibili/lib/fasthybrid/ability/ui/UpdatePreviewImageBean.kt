/*
 * Parcelable carrying an id plus optional bottom and right configs, which
 * PreviewImageViewModel.update consumes. The fields are written in the order id, bottom, right and
 * read back in that same order. A null nested config is written as null and read back as null.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class UpdatePreviewImageBean(var id: Int = 0, var bottom: BottomConfig? = null, var right: RightConfig? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The flags are passed through to the nested config writes.
        parcel.writeParcelable(bottom, flags)
        parcel.writeParcelable(right, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nested class's own loader is given so readParcelable can locate that class's CREATOR.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readParcelable<BottomConfig>(BottomConfig::class.java.classLoader),
            parcel.readParcelable<RightConfig>(RightConfig::class.java.classLoader))

    companion object CREATOR : Parcelable.Creator<UpdatePreviewImageBean> {
        override fun createFromParcel(parcel: Parcel): UpdatePreviewImageBean {
            return UpdatePreviewImageBean(parcel)
        }

        override fun newArray(size: Int): Array<UpdatePreviewImageBean?> {
            return arrayOfNulls(size)
        }
    }
}
