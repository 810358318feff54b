/*
 * Holds three timeout values, for request, file download and file upload, each defaulting to
 * 60000. The values can be passed through a Parcel as three ints in a fixed order.
 */
package com.bilibili.lib.fasthybrid.packages

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class SATimeoutConfig(var request: Int = 60000,
                           var downloadFile: Int = 60000,
                           var uploadFile: Int = 60000) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(request)
        parcel.writeInt(downloadFile)
        parcel.writeInt(uploadFile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * One shared instance with mutable fields, so changing it changes what every getDefault
         * caller receives.
         */
        val DEFAULT = SATimeoutConfig()

        @Keep
        @JvmField
        val CREATOR: Parcelable.Creator<SATimeoutConfig> = SATimeoutConfigCreator()
    }

    class SATimeoutConfigCreator : Parcelable.Creator<SATimeoutConfig> {
        override fun createFromParcel(parcel: Parcel) = createConfig(parcel)
        override fun newArray(size: Int) = createArray(size)

        /**
         * Returns the shared DEFAULT itself, not a copy.
         */
        fun getDefault(): SATimeoutConfig = DEFAULT

        fun createConfig(parcel: Parcel) = SATimeoutConfig(parcel)
        fun createArray(size: Int) = arrayOfNulls<SATimeoutConfig>(size)
    }
}
