package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.NumberFormatter
import app.player.ResourceIds6
import com.bilibili.lib.image.ImageLoader
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPendentBean

/**
 * A live room card for any room bean T: toCardItem says what it shows (cover, title, area,
 * anchor, viewers, unless hidden). A click on the card, or on its area, hands the bound bean to
 * the listener set for it.
 */
abstract class BaseCardAdapter<T : Any>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** What the card shows of a room; radio marks an audio-only room. */
    class CardItem(val cover: String?, val title: String?, val area: String?, val name: String?, val online: Long,
                   val pendentList: List<NorraRiaPendentBean>, val radio: Boolean, val hideOnline: Boolean)

    private var item: T? = null
    private var cardClick: ((T) -> Unit)? = null
    private var areaClick: ((T) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds6.layout.bili_live_layout_live_card, this, true)
        setOnClickListener { item?.let { cardClick?.invoke(it) } }
        findCachedView(ResourceIds6.id.area)?.setOnClickListener { item?.let { areaClick?.invoke(it) } }
    }

    abstract fun toCardItem(item: T): CardItem

    open fun findCachedView(i: Int): View? = findViewById(i)

    fun bind(item: T) {
        this.item = item
        val card = toCardItem(item)
        (findCachedView(ResourceIds6.id.cover) as? ImageView)?.let { ImageLoader.getInstance().displayImage(card.cover, it) }
        (findCachedView(ResourceIds6.id.title) as? TextView)?.text = card.title
        (findCachedView(ResourceIds6.id.uname) as? TextView)?.text = card.name
        (findCachedView(ResourceIds6.id.area) as? TextView)?.let {
            it.text = card.area
            it.visibility = if (card.area.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        (findCachedView(ResourceIds6.id.info_online) as? TextView)?.let {
            it.text = NumberFormatter.formatWan(card.online, "0")
            it.visibility = if (card.hideOnline) View.GONE else View.VISIBLE
        }
    }

    fun setCardClick(listener: (T) -> Unit) {
        cardClick = listener
    }

    fun setAreaClick(listener: (T) -> Unit) {
        areaClick = listener
    }
}
