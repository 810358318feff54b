/*
 * A FrameLayout showing a box image and status text from the live_room_live_box layout. The url
 * field remembers the last loaded image so setLiveBoxUrl skips reloading an unchanged address, and
 * both placeholder paths clear it so the next real address always loads. activityId and
 * subscription are only stored here for callers.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.player.ResourceIds2
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import rx.Subscription

class LiveRoomLiveBoxView : FrameLayout {
    /**
     * Never read or written by this class.
     */
    var activityId:Int = 0
    var url = ""
    /**
     * Held only; this class never subscribes or unsubscribes it.
     */
    var subscription: Subscription? = null

    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)

    init {
        addView(View.inflate(context, ResourceIds2.Layouts.live_room_live_box, null))
    }

    fun setStatusText(text: String) {
        (findCachedView(ResourceIds2.Ids.live_box) as TextView).text = text
    }

    /**
     * An empty url shows the lottery box placeholder and clears the stored url.
     */
    fun setLiveBoxUrl(picUrl: String) {
        if (picUrl.isEmpty()) {
            url = ""
            ImageLoader.getInstance().setPlaceholder(ResourceIds2.DrawableIds.live_ic_lottery_box, findCachedView(ResourceIds2.Ids.live_box_bg) as ScalableImageView?)
            return
        }
        // Calling with "a.png" twice loads once; after showSilverBox cleared url, "a.png" loads
        // again.
        if (url == picUrl) {
            return
        }
        url = picUrl
        ImageLoader.getInstance().loadImage(url, findCachedView(ResourceIds2.Ids.live_box_bg) as ScalableImageView?)
    }

    fun showSilverBox() {
        // Clearing url lets the next non-empty setLiveBoxUrl load over this placeholder.
        url = ""
        ImageLoader.getInstance().setPlaceholder(ResourceIds2.DrawableIds.live_ic_silver_box, findCachedView(ResourceIds2.Ids.live_box_bg) as ScalableImageView?)
    }

    // Looks up a child view by id once and caches the result.
    fun findCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap<Int, View>()
        }
        var view = this.viewCache!!.get(id)
        // Only misses reach findViewById; a missing id stores null and is searched again next
        // time.
        if (view == null) {
            view = this.findViewById<View>(id)
            this.viewCache!!.put(id, view)
        }
        return view
    }
}
