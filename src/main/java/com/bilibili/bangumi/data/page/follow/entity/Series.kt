/*
 * Groups SeriesItem entries under a title and a count, with subList taken from the JSON key
 * "list". It parcels count, then title, then the typed list. Each element goes through
 * SeriesItem.CREATOR, and a SeriesItem can itself hold a Series, so parceling recurses until a
 * series is null.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class Series() : Parcelable {
    var title: String? = ""
    @JSONField(name = "list")
    var subList: List<SeriesItem> = emptyList()
    /**
     * Kept separately from subList. No code here keeps count equal to subList.size.
     */
    var count: Int = 0

    private fun readFrom(parcel: Parcel) = apply {
        count = parcel.readInt()
        title = parcel.readString()
        // A typed list carries no class names, so SeriesItem.CREATOR is required to restore the
        // subclass fields of each element.
        subList = parcel.createTypedArrayList(SeriesItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(title)
        parcel.writeTypedList(subList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = SeriesCreator()
    }

    class SeriesCreator : Parcelable.Creator<Series> {
        override fun createFromParcel(parcel: Parcel): Series = createSeries(parcel)

        override fun newArray(size: Int): Array<Series?> = createSeriesArray(size)

        fun createSeries(parcel: Parcel): Series = Series().readFrom(parcel)

        fun createSeriesArray(size: Int): Array<Series?> = arrayOfNulls(size)
    }
}
