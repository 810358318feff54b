/*
 * Holds five long identifiers, which alone decide equality, alongside mutable progress, type,
 * status, enabled and click-cost state. It is a Parcelable so it can be passed between Android
 * components. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package tv.danmaku.biliplayer.basic.context

import android.os.Parcel
import android.os.Parcelable

class InteractParams(var histroryid: Long = 0,
                     var histroryCid: Long = 0,
                     var rootCid: Long = 0,
                     var nodeid: Long = 0,
                     var version: Long = 0) : Parcelable {
    var type: Int = 5
    var status: Int = 1
    var enabled: Boolean = true
    var progress: Long = 0L

    /**
     * All three conditions must hold. For example, histroryid 10 with histroryCid 0 gives false,
     * and so does any disabled instance.
     */
    fun isAvailable(): Boolean {
        return enabled && histroryid > 0 && histroryCid > 0
    }

    fun disable() {
        enabled = false
    }

    fun resetStatus() {
        status = 1
    }

    /**
     * The time from the options panel's showing to the viewer's choice, in milliseconds.
     */
    var clickCost: Long = 0L
        /**
         * Only recordClickCost writes this value. It is not in the parcel, so a copy read back
         * from one starts at 0.
         */
        private set

    fun recordClickCost(cost: Long) {
        clickCost = cost
    }

    // 序列化参数按顺序读写，请增加参数至最后
    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong()) {
        // Reading continues after the five constructor longs in writeToParcel's order: progress,
        // type, status, then enabled stored as an int.
        progress = parcel.readLong()
        type = parcel.readInt()
        status = parcel.readInt()
        // Any stored int other than 1 reads back as false.
        enabled = parcel.readInt() == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(histroryid)
        dest.writeLong(histroryCid)
        dest.writeLong(rootCid)
        dest.writeLong(nodeid)
        dest.writeLong(version)
        dest.writeLong(progress)
        dest.writeInt(type)
        dest.writeInt(status)
        dest.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InteractParams> {
        override fun createFromParcel(parcel: Parcel): InteractParams {
            return InteractParams(parcel)
        }

        override fun newArray(size: Int): Array<InteractParams?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the five constructor fields are compared. Instances that differ only in progress, type,
     * status, enabled or clickCost are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is InteractParams) return false

        if (histroryid != other.histroryid) return false
        if (histroryCid != other.histroryCid) return false
        if (rootCid != other.rootCid) return false
        if (nodeid != other.nodeid) return false
        if (version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        // This hash covers the same five fields as equals, so equal instances always hash alike.
        var result = histroryid.hashCode()
        result = 31 * result + histroryCid.hashCode()
        result = 31 * result + rootCid.hashCode()
        result = 31 * result + nodeid.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "InteractParams(histroryid=$histroryid, histroryCid=$histroryCid, rootCid=$rootCid," +
                " nodeid=$nodeid, version=$version)"
    }
}
