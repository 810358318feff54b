package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

/**
 * One tab of the room's tab bar as the room info gives it ("interaction", "up-tab", "more-live",
 * "contribution-rank", ...): shown only with status 1, its title, its link for a custom tab, and
 * its sub-tabs with the one opened first.
 */
@Keep
class NorraRiaRoomTabInfo() : Parcelable {

    @JSONField(name = "type")
    @JvmField
    var type: String = ""
    @JSONField(name = "status")
    @JvmField
    var status: Int = 0
    @JSONField(name = "desc")
    @JvmField
    var desc: String = ""
    @JSONField(name = "url")
    @JvmField
    var url: String = ""
    @JSONField(name = "default")
    @JvmField
    var defaultTab: Int = 0
    @JSONField(name = "default_sub_tab")
    @JvmField
    var defaultSubTabType: String = ""
    @JSONField(name = "sub_tab")
    @JvmField
    var subTabs: List<LiveSubTabInfo>? = null
    @JSONField(name = "order")
    @JvmField
    var order: Int = 0

    // A function, not a second constructor: fastjson builds a Kotlin class through its default
    // constructor only when the class has no other.
    private fun readFrom(parcel: Parcel): NorraRiaRoomTabInfo = apply {
        type = parcel.readString() ?: ""
        status = parcel.readInt()
        desc = parcel.readString() ?: ""
        url = parcel.readString() ?: ""
        defaultTab = parcel.readInt()
        defaultSubTabType = parcel.readString() ?: ""
        subTabs = parcel.createTypedArrayList(LiveSubTabInfo.CREATOR)
        order = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeInt(status)
        parcel.writeString(desc)
        parcel.writeString(url)
        parcel.writeInt(defaultTab)
        parcel.writeString(defaultSubTabType)
        parcel.writeTypedList(subTabs)
        parcel.writeInt(order)
    }

    override fun describeContents(): Int = 0

    /** A sub-tab (a rank list, a recommendation page...), the note shown under its list, its own sub-tabs. */
    @Keep
    class LiveSubTabInfo() : Parcelable {
        @JSONField(name = "type")
        @JvmField
        var type: String = ""
        @JSONField(name = "status")
        @JvmField
        var status: Int = 0
        @JSONField(name = "desc")
        @JvmField
        var desc: String = ""
        @JSONField(name = "document")
        @JvmField
        var document: String? = null
        @JSONField(name = "rank_name")
        @JvmField
        var rankName: String? = null
        @JSONField(name = "default_sub_tab")
        @JvmField
        var defaultSubTabType: String = ""
        @JSONField(name = "sub_tab")
        @JvmField
        var subTabs: List<LiveSubTabInfo>? = null

        // A function, not a second constructor: fastjson builds a Kotlin class through its default
        // constructor only when the class has no other.
        private fun readFrom(parcel: Parcel): LiveSubTabInfo = apply {
            type = parcel.readString() ?: ""
            status = parcel.readInt()
            desc = parcel.readString() ?: ""
            document = parcel.readString()
            rankName = parcel.readString()
            defaultSubTabType = parcel.readString() ?: ""
            subTabs = parcel.createTypedArrayList(CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(type)
            parcel.writeInt(status)
            parcel.writeString(desc)
            parcel.writeString(document)
            parcel.writeString(rankName)
            parcel.writeString(defaultSubTabType)
            parcel.writeTypedList(subTabs)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<LiveSubTabInfo> {
                override fun createFromParcel(parcel: Parcel) = LiveSubTabInfo().readFrom(parcel)
                override fun newArray(size: Int) = arrayOfNulls<LiveSubTabInfo>(size)
            }
        }
    }

    companion object {
        const val TAB_STATUS_DISPLAY = 1
        const val TAB_MORE_RECOMMEND = "more-live"
        const val TAB_MORE_RELATIVE_RECOMMEND = "relative-recommend"
        const val TAB_MORE_HISTORY = "view-history"
        const val TAB_UP_DYNAMIC = "up-dynamic"
        const val TAB_RANK_SEVEN = "seven-rank"
        const val TAB_RANK_TODAY = "today-rank"

        @JvmField
        val CREATOR = object : Parcelable.Creator<NorraRiaRoomTabInfo> {
            override fun createFromParcel(parcel: Parcel) = NorraRiaRoomTabInfo().readFrom(parcel)
            override fun newArray(size: Int) = arrayOfNulls<NorraRiaRoomTabInfo>(size)
        }
    }
}
