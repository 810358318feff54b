/*
 * Carries a text watermark's font size and content on top of the base watermark parameters, and
 * flattens them into a Parcel and back. writeToParcel and the Parcel constructor must keep the
 * same order: base fields first, then size, then text. CREATOR rebuilds instances through that
 * constructor.
 */
package tv.danmaku.biliplayer.features.watermark.text

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import kotlin.jvm.JvmField
import tv.danmaku.biliplayer.features.watermark.WatermarkParams

open class TextWatermarkParams : WatermarkParams {
    // 水印文字大小
    var textSize: Int = 10
        /**
         * Can only be set inside this class, so outside code keeps the default 10 unless the value
         * comes from a Parcel.
         */
        private set

    // 水印内容
    var text: CharSequence = ""

    constructor()

    constructor(source: Parcel) : super(source) {
        textSize = source.readInt()
        // Reads with the creator that pairs with TextUtils.writeToParcel, so the text comes back
        // in the form it was written.
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(textSize)
        TextUtils.writeToParcel(text, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TextWatermarkParams> = object : Parcelable.Creator<TextWatermarkParams> {
            override fun createFromParcel(source: Parcel): TextWatermarkParams {
                return TextWatermarkParams(source)
            }

            override fun newArray(size: Int): Array<TextWatermarkParams?> {
                return arrayOfNulls(size)
            }
        }
    }

}
