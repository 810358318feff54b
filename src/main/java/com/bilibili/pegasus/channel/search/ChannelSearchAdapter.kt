/*
 * Displays channel search results in a RecyclerView. Each row shows a keyword-highlighted title, a
 * formatted subscriber count, a subscribe button and a cover, and tapping it opens the channel
 * detail screen. The adapter keeps the accumulated result list and the current keyword. Binding
 * hands each holder its item, the keyword and a one-based position, and the holder stores them.
 * Its click listener and subscribe callback read those stored values later, when they send
 * InfoEyes reports.
 */
package com.bilibili.pegasus.channel.search

import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AppResources4
import app.player.ChannelSubscribeCallback
import app.player.CountFormatter3
import app.player.SearchTextUtils
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.ChannelSearchItem
import com.bilibili.pegasus.channel.detail.ChannelDetailActivity

class ChannelSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until the first addItems call, so getItemCount returns 0 until then and
     * clearItems only triggers a redraw.
     */
    private var items: MutableList<ChannelSearchItem>? = null
    private var keyword: String = ""

    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Appends to any earlier results rather than replacing them, and redraws the whole list.
     */
    fun addItems(datas: List<ChannelSearchItem>) {
        if (items == null) {
            items = ArrayList()
        }
        items?.addAll(datas)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items?.clear()
        notifyDataSetChanged()
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old keyword until they are
     * bound again.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelSearchViewHolder) {
            // Positions are passed one-based, so the row at index 0 is reported as "1".
            holder.bind(items?.get(position), keyword, position + 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ChannelSearchViewHolder.create(parent)
    }

    private class ChannelSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val cover: StaticImageView? = itemView.findViewById(AppResources4.IdRes2.cover)
        private val title: TintTextView? = itemView.findViewById(AppResources4.IdRes2.title)
        private val desc: TintTextView? = itemView.findViewById(AppResources4.IdRes2.desc)
        private val subscribeButton: ChannelSubscribeButton? = itemView.findViewById(AppResources4.IdRes2.btn_subscribe)

        private var keyword: String = ""

        init {
            // Registered once per holder, but it reads item, keyword and position when the click
            // happens, so it always reflects the most recent bind.
            itemView.setOnClickListener {
                InfoEyesManager.getInstance()
                        .report(
                                false,
                                "000082",
                                Uri.encode(keyword),
                                item?.trackId,
                                "channel-vertical",
                                item?.param.toString(),
                                "",
                                "",
                                "",
                                "$position")
                val context = itemView.context
                // If the holder was never bound with an item, the screen opens with id -1 and an
                // empty title.
                ChannelDetailActivity.start(context, item?.param ?: -1, SearchTextUtils.stripKeywordTags(item?.title
                        ?: ""), "search.channel-search-result.0.0")
            }
        }

        fun bind(item: ChannelSearchItem?, keyword: String, position: Int) {
            // A null item leaves keyword, position and item unchanged and returns early, so the
            // holder keeps its previous data.
            item?.let {
                this.keyword = keyword
                this.position = position
            }
            this.item = item ?: return

            title?.text = SearchTextUtils.applyKeywordHighlight(itemView.context,
                    item.title)
            // The attention count is shown as a formatted subscriber count rather than as raw
            // digits.
            desc?.text = CountFormatter3.formatSubscribeCount(item.attentions)

            // The shared subscribeCallback is passed in, and isAtten == 1 counts as already
            // subscribed.
            subscribeButton?.bind(item.param, item.isAtten == 1, 31, subscribeCallback)
            // Animated covers are not loaded; the default channel image is shown instead
            if (item.cover?.endsWith(".gif") == true) {
                cover?.setImageResource(AppResources4.DrawableIds.ic_pegasus_channel_default)
            } else {
                ImageLoader.getInstance().loadImage(item.cover, cover)
            }
        }

        companion object Factory {
            fun create(parent: ViewGroup): ChannelSearchViewHolder {
                return ChannelSearchViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(AppResources4.LayoutIds.bili_app_list_item_channel_search,
                                        parent, false))
            }
        }

        /**
         * Set only by bind, and read when the click listener or subscribe callback fires.
         */
        private var item: ChannelSearchItem? = null
        private var position: Int = 0

        /**
         * Reads the holder's stored item and position, so each report describes the item bound
         * most recently.
         */
        private val subscribeCallback = object : ChannelSubscribeCallback(itemView.context) {
            override fun shouldIntercept(isSubscribe: Boolean): Boolean {
                super.shouldIntercept(isSubscribe)
                // The "off"/"on" pair records the state before and after the toggle, based on
                // isAtten from the bound item. For example, isAtten 0 sends "off" then "on".
                InfoEyesManager.getInstance()
                        .report(false,
                                "000082",
                                Uri.encode(keyword),
                                item?.trackId,
                                "channel-vertical",
                                item?.param.toString(),
                                "focus",
                                if (item?.isAtten == 0) "off" else "on",
                                if (item?.isAtten == 0) "on" else "off",
                                "${this@ChannelSearchViewHolder.position}")
                // Returning false reports that the subscribe action is not intercepted; the value
                // of the superclass call above is not used.
                return false
            }

            // The callback counts as active only while the row's view is shown on screen.
            override fun isActive(): Boolean = itemView.isShown
        }
    }
}
