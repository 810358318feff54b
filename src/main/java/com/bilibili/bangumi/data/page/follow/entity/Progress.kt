/*
 * Holds a season's progress values (last_time, index_show, last_ep_id) as parsed by fastjson. The
 * parcel order is lastEpId, lastTime, indexShow, which differs from declaration order.
 * ProgressCreator relies on readFrom mirroring writeToParcel step for step.
 */
package com.bilibili.bangumi.data.page.follow.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class Progress() : Parcelable {
    /**
     * When keys are absent, lastTime keeps -1 while lastEpId keeps 0, so the two use different
     * "unset" values.
     */
    @JSONField(name = "last_time")
    var lastTime: Long = -1

    @JSONField(name = "index_show")
    var indexShow: String? = ""

    @JSONField(name = "last_ep_id")
    var lastEpId: Long = 0L

    /**
     * Both leading values are longs. If these two reads were swapped, nothing would fail and the
     * values would just be exchanged silently, e.g. lastEpId 42 and lastTime 1000 would come back
     * reversed.
     */
    private fun readFrom(parcel: Parcel) = apply {
        lastEpId = parcel.readLong()
        lastTime = parcel.readLong()
        indexShow = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(lastEpId)
        parcel.writeLong(lastTime)
        parcel.writeString(indexShow)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ProgressCreator()
    }

    class ProgressCreator : Parcelable.Creator<Progress> {
        override fun createFromParcel(parcel: Parcel): Progress = createProgress(parcel)

        override fun newArray(size: Int): Array<Progress?> = createProgressArray(size)

        fun createProgress(parcel: Parcel): Progress = Progress().readFrom(parcel)

        fun createProgressArray(size: Int): Array<Progress?> = arrayOfNulls(size)
    }
}
