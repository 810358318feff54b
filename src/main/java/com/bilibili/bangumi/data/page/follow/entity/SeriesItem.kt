/*
 * Extends ItemData with can_watch, follow and a nested Series, plus two UI-only flags.
 * writeToParcel first writes all base fields through super and then appends canWatch, follow and
 * series. SeriesItemCreator goes through the overriding readFrom to read them back. Because Series
 * holds a list of SeriesItem, parceling nests until a null series ends it.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class SeriesItem : ItemData {
    /**
     * createSeriesItem starts from this no-argument constructor and then fills the instance
     * through readFrom.
     */
    constructor() : super()

    /**
     * super.readFrom reads all of the ItemData fields first. The three reads here must then follow
     * the order in which writeToParcel appends them after super.writeToParcel.
     */
    override fun readFrom(parcel: Parcel): SeriesItem {
        super.readFrom(parcel)
        canWatch = parcel.readByte() != 0.toByte()
        follow = parcel.readByte() != 0.toByte()
        // The nested Series was written with writeParcelable, so a null series reads back as null
        // and stops the recursion.
        series = parcel.readParcelable(Series::class.java.classLoader)
        return this
    }

    /**
     * isExpand and isParent are neither in JSON nor in the parcel, so both reset to false after
     * every parcel round trip.
     */
    @JSONField(deserialize = false, serialize = false)
    var isExpand: Boolean = false
    @JSONField(deserialize = false, serialize = false)
    var isParent: Boolean = false
    /**
     * canWatch and follow default to true when the JSON lacks their keys.
     */
    @JSONField(name = "can_watch")
    var canWatch: Boolean = true
    @JSONField(name = "follow")
    var follow: Boolean = true
    @JSONField(name = "series")
    var series: Series? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (canWatch) 1 else 0)
        parcel.writeByte(if (follow) 1 else 0)
        parcel.writeParcelable(series, flags)
    }

    companion object {
        @JvmField
        val CREATOR = SeriesItemCreator()
    }

    class SeriesItemCreator : Parcelable.Creator<SeriesItem> {
        override fun createFromParcel(parcel: Parcel): SeriesItem = createSeriesItem(parcel)

        override fun newArray(size: Int): Array<SeriesItem?> = createSeriesItemArray(size)

        /**
         * This path reaches the overriding readFrom, which is why SeriesItem needs its own creator
         * instead of ItemData's.
         */
        fun createSeriesItem(parcel: Parcel): SeriesItem = SeriesItem().readFrom(parcel)

        fun createSeriesItemArray(size: Int): Array<SeriesItem?> = arrayOfNulls(size)
    }
}
