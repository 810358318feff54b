package tv.danmaku.biliplayer.api.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class Video(
    @field:JSONField(name = "node_id")
    var id: Int = 0,
    @field:JSONField(name = "cid")
    var cid: Int = 0
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(cid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Video> {
        /**
         * Reads id then cid, the order writeToParcel writes them; changing the order on one side
         * only would swap the two values. Read here, not in a second constructor: fastjson builds a
         * Kotlin class through its default constructor only when it has no other.
         */
        override fun createFromParcel(parcel: Parcel): Video {
            return Video(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Video?> {
            return arrayOfNulls(size)
        }
    }
}
