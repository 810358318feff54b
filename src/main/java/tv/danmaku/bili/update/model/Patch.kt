/*
 * Holds an update patch's size, download URL and checksum, and lets it pass through Android
 * Parcels.
 */
package tv.danmaku.bili.update.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

/**
 * 更新补丁信息
 */
@Keep
class Patch private constructor(var size: Long, var url: String?, var md5: String?) : Parcelable {
    /**
     * Gives size 0 with a null url and md5.
     */
    constructor() : this(0, null, null)

    /**
     * The write order (long, string, string) must match the read order in the Parcel constructor,
     * or the fields would be read into the wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(size)
        dest.writeString(url)
        dest.writeString(md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks for a static field named CREATOR, so the companion carries that name.
     */
    companion object CREATOR : Parcelable.Creator<Patch> {
        override fun createFromParcel(parcel: Parcel): Patch {
            return Patch(parcel)
        }

        override fun newArray(size: Int): Array<Patch?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString(), parcel.readString())
}
