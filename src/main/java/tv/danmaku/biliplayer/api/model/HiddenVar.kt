package tv.danmaku.biliplayer.api.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class HiddenVar (
    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "value")
    var value: String = ""
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(value)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HiddenVar> {
            /**
             * Reads must follow the order writeToParcel writes: name, then value. Reordering only
             * one side silently swaps the two strings. Read here, not in a second constructor:
             * fastjson builds a Kotlin class through its default constructor only when it has no
             * other.
             */
            override fun createFromParcel(source: Parcel): HiddenVar =
                    HiddenVar(source.readString() ?: "", source.readString() ?: "")
            override fun newArray(size: Int): Array<HiddenVar?> = arrayOfNulls(size)
        }
    }
}
