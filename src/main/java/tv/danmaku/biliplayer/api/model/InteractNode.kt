package tv.danmaku.biliplayer.api.model

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One node of an interactive video: its id and title, the scene of choices that leads on from
 * it (edges, as the scene view reads it), the stories played so far and the hidden variables.
 */
@Keep
class InteractNode() : Parcelable {
    @JSONField(name = "node_id")
    var nodeid: Long = 0

    @JSONField(name = "title")
    var title: String? = null

    @JSONField(name = "edges")
    var edges: String? = null

    @JSONField(name = "story_list")
    var mStorys: List<Story>? = null

    @JSONField(name = "hidden_vars")
    var hiddenvars: List<HiddenVar>? = null

    @JSONField(name = "preload")
    var preloadInfo: PreloadInfo? = null

    /**
     * Read order must match writeToParcel: node id, title, edges, stories, hidden variables, preload.
     * A function, not a second constructor: fastjson builds a Kotlin class through its default
     * constructor only when it has no other.
     */
    private fun readFrom(source: Parcel) = apply {
        nodeid = source.readLong()
        title = source.readString()
        edges = source.readString()
        mStorys = source.createTypedArrayList(Story.CREATOR)
        hiddenvars = source.createTypedArrayList(HiddenVar.CREATOR)
        preloadInfo = source.readParcelable(PreloadInfo::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(nodeid)
        dest.writeString(title)
        dest.writeString(edges)
        dest.writeTypedList(mStorys)
        dest.writeTypedList(hiddenvars)
        dest.writeParcelable(preloadInfo, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InteractNode> {
            override fun createFromParcel(source: Parcel): InteractNode = InteractNode().readFrom(source)

            override fun newArray(size: Int): Array<InteractNode?> = arrayOfNulls(size)
        }
    }
}
