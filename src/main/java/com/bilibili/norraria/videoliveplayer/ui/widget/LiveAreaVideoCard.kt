/*
 * Adapts NorraRiaV2 items into the fields of a shared card layout and caches view lookups by id.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.view.View
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

class LiveAreaVideoCard(context: Context) : BaseCardAdapter<NorraRiaV2>(context, null) {
    private var viewCache: HashMap<Int, View>? = null
    /**
     * A null pendentList becomes an empty list. The boolean argument is true only when
     * mBroadcasetType equals 1.
     */
    override fun toCardItem(item: NorraRiaV2): BaseCardAdapter.CardItem {
        val list = item.pendentList ?: ArrayList()
        return BaseCardAdapter.CardItem(item.getCover(),
                item.mTitle,
                item.mArea,
                item.mUname,
                item.mOnline,
                list,
                item.mBroadcasetType == 1,
                item.shouldHideOnlineNumber())
    }

    /**
     * The map is created on first use. Each id calls findViewById until a view is stored for it,
     * and later calls return the stored view.
     */
    override fun findCachedView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }
}
