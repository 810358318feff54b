/*
 * Describes one selectable voice-link option: whether it is chosen, its display name, an extra
 * settings label and a numeric type. It travels through a Parcel as an int flag, two strings and
 * the type, written in the same order that the parcel constructor reads them back.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

class VoiceLinkDefaultConfig(isSelect: Boolean, configName: String, customConfigStr: String = "", private val type: Int = 0) : Parcelable {
    private var selected: Boolean
    private var configName: String
    private var customConfigStr: String

    init {
        this.selected = isSelect
        this.configName = configName
        this.customConfigStr = customConfigStr
    }

    // Missing strings in the parcel fall back to empty text
    constructor(source: Parcel) : this(1 == source.readInt(), source.readString() ?: "", source.readString() ?: "", source.readInt())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The flag is stored as 1 or 0, and reading treats only 1 as selected.
        writeInt((if (selected) 1 else 0))
        writeString(configName)
        writeString(customConfigStr)
        writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceLinkDefaultConfig> = object : Parcelable.Creator<VoiceLinkDefaultConfig> {
            override fun createFromParcel(source: Parcel): VoiceLinkDefaultConfig = VoiceLinkDefaultConfig(source)
            override fun newArray(size: Int): Array<VoiceLinkDefaultConfig?> = arrayOfNulls(size)
        }
    }
}
