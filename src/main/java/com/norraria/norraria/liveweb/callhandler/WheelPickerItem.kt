/*
 * Text and value pair for a wheel picker, passed between components as a Parcelable.
 */
package com.norraria.norraria.liveweb.callhandler

import android.os.Parcel
import android.os.Parcelable

class WheelPickerItem(val text: String, val value: String) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes, text then value; a null string read here
     * throws.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(text)
            writeString(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class WheelPickerItemCreator : Parcelable.Creator<WheelPickerItem> {
        override fun createFromParcel(parcel: Parcel): WheelPickerItem {
            return WheelPickerItem(parcel)
        }

        override fun newArray(size: Int): Array<WheelPickerItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = WheelPickerItemCreator()
    }
}
