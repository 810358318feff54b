/*
 * Holds one story node parsed from JSON by fastjson and lets it cross Parcel boundaries. The
 * Parcel constructor and writeToParcel must agree field for field, and CREATOR hands unparceling
 * to that constructor.
 */
package tv.danmaku.biliplayer.api.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class Story (
    @JSONField(name = "node_id")
    var id: Long = 0,

    @JSONField(name = "cid")
    var cid: Long = 0,

    @JSONField(name = "title")
    var title: String = "",

    @JSONField(name = "is_current")
    var current: Int = 0,

    @JSONField(name = "start_pos")
    var startPosition: Long = 0,

    @JSONField(name = "cover")
    var cover: String = ""
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: two longs, a string, an int, a long, then a string.
     * A null string read back becomes empty, matching the defaults.
     */
    constructor (source: Parcel) : this (
            source.readLong(),
            source.readLong(),
            source.readString() ?: "",
            source.readInt(),
            source.readLong(),
            source.readString() ?: ""
    )

    override fun writeToParcel (dest: Parcel, flags: Int) = with (dest){
        writeLong(id)
        writeLong(cid)
        writeString(title)
        // current is written as an int, keeping the raw JSON value rather than a boolean.
        writeInt(current)
        writeLong(startPosition)
        writeString(cover)
    }

    override fun describeContents () = 0

    companion object {
        @JvmField
        public final val CREATOR = object : Parcelable.Creator<Story> {

            override fun createFromParcel (source: Parcel): Story {
                return Story(source)
            }

            override fun newArray (size: Int): Array<Story?> {
                return arrayOfNulls(size)
            }
        }
    }
}
