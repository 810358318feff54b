/*
 * Holds one followed season, filled by fastjson from snake_case JSON keys via the JSONField names
 * and passed between Android components as a Parcelable. writeToParcel appends every non-transient
 * field in a fixed sequence, and ItemDataCreator rebuilds an instance by default-constructing it
 * and calling readFrom to consume that same sequence. NewEp and Progress nest as parcelables that
 * may be null, and areas as a typed list. The class is open so SeriesItem can append its own
 * fields after these.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
open class ItemData() : Parcelable {
    /**
     * The -1 defaults on the id and type fields remain whenever fastjson finds no matching key in
     * the JSON.
     */
    @JSONField(name = "season_id")
    var seasonId: Long = -1
    @JSONField(name = "season_type")
    var seasonType: Int = -1
    @JSONField(name = "season_type_name")
    var seasonTypeName: String? = ""

    var title: String? = ""
    var badge: String? = ""
    @JSONField(name = "badge_type")
    var badgeType: Int = -1
    var cover: String? = ""
    @JSONField(name = "square_cover")
    var squareCover: String? = ""
    @JSONField(name = "areas")
    var areas: List<Areas> = emptyList()
    var url: String? = ""
    /**
     * Skipped by fastjson in both directions, so every parsed item starts at 1 and the value only
     * survives through the parcel.
     */
    @JSONField(deserialize = false, serialize = false)
    var followStatus: Int = 1

    @JSONField(name = "new_ep")
    var newEp: NewEp? = null
    var progress: Progress? = null
    var movable: Boolean = false

    /**
     * UI selection state, kept out of JSON but still carried across a parcel round trip.
     */
    @JSONField(deserialize = false, serialize = false)
    var isSelect: Boolean = false

    /**
     * Reads must follow writeToParcel's order exactly, which is not declaration order (url comes
     * after progress). SeriesItem reads its own fields right after followStatus, so any field
     * added here shifts those too. A function, not a second constructor: fastjson builds a Kotlin
     * class through its default constructor only when it has no other.
     */
    protected open fun readFrom(parcel: Parcel): ItemData = apply {
        seasonId = parcel.readLong()
        seasonType = parcel.readInt()
        seasonTypeName = parcel.readString()
        title = parcel.readString()
        badge = parcel.readString()
        badgeType = parcel.readInt()
        cover = parcel.readString()
        squareCover = parcel.readString()
        // writeTypedList stores a count and then each element without class names, so
        // Areas.CREATOR has to be passed here explicitly.
        areas = parcel.createTypedArrayList(Areas.CREATOR)
        // writeParcelable recorded the concrete class name or a null marker, so a null newEp is
        // read back as null.
        newEp = parcel.readParcelable(NewEp::class.java.classLoader)
        progress = parcel.readParcelable(Progress::class.java.classLoader)
        url = parcel.readString()
        // Booleans travel as one byte written as 1 or 0, and any non-zero byte reads as true.
        movable = parcel.readByte() != 0.toByte()
        isSelect = parcel.readByte() != 0.toByte()
        followStatus = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(seasonId)
        parcel.writeInt(seasonType)
        parcel.writeString(seasonTypeName)
        parcel.writeString(title)
        parcel.writeString(badge)
        parcel.writeInt(badgeType)
        parcel.writeString(cover)
        parcel.writeString(squareCover)
        parcel.writeTypedList(areas)
        parcel.writeParcelable(newEp, flags)
        parcel.writeParcelable(progress, flags)
        parcel.writeString(url)
        parcel.writeByte(if (movable) 1 else 0)
        parcel.writeByte(if (isSelect) 1 else 0)
        parcel.writeInt(followStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ItemDataCreator()
    }

    class ItemDataCreator : Parcelable.Creator<ItemData> {
        override fun createFromParcel(parcel: Parcel): ItemData = createItem(parcel)

        override fun newArray(size: Int): Array<ItemData?> = createItemArray(size)

        /**
         * Always builds a plain ItemData. A SeriesItem has to be read through its own CREATOR,
         * which reaches the overriding readFrom.
         */
        fun createItem(parcel: Parcel): ItemData = ItemData().readFrom(parcel)

        fun createItemArray(size: Int): Array<ItemData?> = arrayOfNulls(size)
    }
}
