/*
 * Carries up to four optional bottom-area part configs, such as the bottomConfig inside an
 * ImageViewBean, through a Parcel. The Parcel constructor reads part1 to part4 in the same order
 * that writeToParcel writes them, so both sides must change together. A null part is written as
 * null and read back as null.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * Required parts in bottom area.
 */
@Keep
data class BottomConfig(var part1: BottomConfigBean? = null,
                        var part2: BottomConfigBean? = null,
                        var part3: BottomConfigBean? = null,
                        var part4: BottomConfigBean? = null) : Parcelable {
    /**
     * Each read passes BottomConfigBean's class loader so that the nested beans can be
     * unmarshalled.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(BottomConfigBean::class.java.classLoader),
        parcel.readParcelable(BottomConfigBean::class.java.classLoader),
        parcel.readParcelable(BottomConfigBean::class.java.classLoader),
        parcel.readParcelable(BottomConfigBean::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(part1, flags)
        parcel.writeParcelable(part2, flags)
        parcel.writeParcelable(part3, flags)
        parcel.writeParcelable(part4, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * It is named CREATOR because Android's Parcelable mechanism looks up a static field with that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<BottomConfig> {
        override fun createFromParcel(parcel: Parcel): BottomConfig {
            return BottomConfig(parcel)
        }

        override fun newArray(size: Int): Array<BottomConfig?> {
            return arrayOfNulls(size)
        }
    }
}
