package tv.danmaku.biliplayer.api.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class PreloadInfo (
    @JSONField(name = "video")
    var videos: List<Video>? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeTypedList(videos)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PreloadInfo> {
            /**
             * Pairs with writeTypedList above. A null videos list comes back as null, not as an
             * empty list, so readers still need the null check. Read here, not in a second
             * constructor: fastjson builds a Kotlin class through its default constructor only when
             * it has no other.
             */
            override fun createFromParcel(source: Parcel): PreloadInfo =
                    PreloadInfo(source.createTypedArrayList(Video.CREATOR))
            override fun newArray(size: Int): Array<PreloadInfo?> = arrayOfNulls(size)
        }
    }
}
