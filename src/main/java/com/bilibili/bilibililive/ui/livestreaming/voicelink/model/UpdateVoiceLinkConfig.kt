/*
 * Carries one voice-link config choice (position, name, type, guard, medal grade and an optional
 * uid list) across Parcel boundaries. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor. A change to
 * one field sequence must be mirrored in the other, or later values shift and decode as the wrong
 * fields.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Arrays

class UpdateVoiceLinkConfig() : Parcelable {
    private var position: Int = 0
    private var configName: String? = null
    private var configType: Int = 0
    private var guardType: Int = 0
    private var medalGrade: Int = 1
    /**
     * Null by default; writeLongArray and createLongArray carry a null array through the parcel as
     * null.
     */
    private var userUids: LongArray? = null

    constructor(parcel: Parcel) : this() {
        position = parcel.readInt()
        configName = parcel.readString()
        configType = parcel.readInt()
        guardType = parcel.readInt()
        medalGrade = parcel.readInt()
        userUids = parcel.createLongArray()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(configName)
        parcel.writeInt(configType)
        parcel.writeInt(guardType)
        parcel.writeInt(medalGrade)
        parcel.writeLongArray(userUids)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "UpDateVoiceLinkConfig(position=$position, configName=$configName, configType=$configType, guardType=$guardType, medalGrade=$medalGrade, userUids=${Arrays.toString(userUids)})"
    }

    companion object CREATOR : Parcelable.Creator<UpdateVoiceLinkConfig> {
        override fun createFromParcel(parcel: Parcel): UpdateVoiceLinkConfig {
            return UpdateVoiceLinkConfig(parcel)
        }

        override fun newArray(size: Int): Array<UpdateVoiceLinkConfig?> {
            return arrayOfNulls(size)
        }
    }
}
