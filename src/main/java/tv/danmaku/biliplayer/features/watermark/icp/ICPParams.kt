/*
 * Adds a showStart to showEnd window to the text watermark parameters, parceled after the fields
 * the superclass writes. Its own CREATOR makes unparceling return ICPParams, not the parent type.
 */
package tv.danmaku.biliplayer.features.watermark.icp

import android.os.Parcel
import android.os.Parcelable
import tv.danmaku.biliplayer.features.watermark.text.TextWatermarkParams

open class ICPParams : TextWatermarkParams {

    var showStart = 0
    var showEnd = 0

    constructor() : super() {}

    constructor(source: Parcel) : super(source) {
        // Read after super(source) to mirror writeToParcel, which writes these two after the
        // superclass fields.
        showStart = source.readInt()
        showEnd = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(showStart)
        dest.writeInt(showEnd)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ICPParams> = object : Parcelable.Creator<ICPParams> {
            override fun createFromParcel(source: Parcel): ICPParams {
                return ICPParams(source)
            }

            override fun newArray(size: Int): Array<ICPParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
