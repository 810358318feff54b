/*
 * Shows the home banner module as a flipping image carousel and reports banner clicks and
 * impressions. The listeners are attached once in init and read the currently bound item, so they
 * follow whatever bindItem last set. bindItem turns each card's pic into a BannerPageItem and
 * sends show reports. Auto-flip starts and stops with the holder's attach and detach, and every
 * lookup maps the carousel's current position onto the card list with a modulo.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.player.ResourceIds6
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveReportTask
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.bili.widget.Banner

class BannerViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ModuleBanner>(itemView) {
    init {
        // Opens the current card's link in the app and then sends a click report; both steps do
        // nothing when cardList is null or empty.
        itemView.findViewById<Banner>(ResourceIds6.Id.banner).setOnBannerClickListener {
            createFragment.cardList?.takeIf { it.isNotEmpty() }?.let { cardList ->
                val currentItem = itemView.findViewById<Banner>(ResourceIds6.Id.banner).currentItem
                // The modulo keeps the index inside the list for any non-negative currentItem; for
                // example, currentItem 7 with 3 cards picks index 1.
                val index = currentItem % cardList.size

                LiveRoomRoutes.openUriInApp(itemView.context, cardList[index].link)
            }

            reportBannerEvent(true)
        }
        // Each slide counts as a new impression of the card now showing.
        itemView.findViewById<Banner>(ResourceIds6.Id.banner).setOnBannerSlideListener {
            reportBannerEvent(false)
        }
    }

    override fun bindItem(item: NorraRiaHomePage.ModuleBanner) {
        // When cardList is null, no pages are set and nothing is reported.
        item.cardList?.let { cardList ->
            itemView.findViewById<Banner>(ResourceIds6.Id.banner).apply {
                setBannerItems(cardList.map {
                    BannerPageItem(it.pic)
                })
            }

            // Every bind reports the card at the current position and the module exposure.
            reportBannerEvent(false)
            reportModuleShow(item)
        }
    }

    fun startAutoScroll() {
        itemView.findViewById<Banner>(ResourceIds6.Id.banner).startFlipping()
    }

    fun stopAutoScroll() {
        itemView.findViewById<Banner>(ResourceIds6.Id.banner).stopFlipping()
    }

    /**
     * Flipping is tied to attach state, so a detached banner does not keep scrolling.
     */
    override fun markAttached() {
        super.markAttached()
        startAutoScroll()
    }

    override fun markDetached() {
        super.markDetached()
        stopAutoScroll()
    }

    /**
     * The "list" parameter is 1-based: index 1 is reported as list 2. An empty or null cardList
     * sends nothing, which also avoids a modulo by zero.
     */
    private fun reportBannerEvent(click: Boolean) {
        createFragment.cardList?.takeIf { it.isNotEmpty() }?.let { cardList ->
            val currentItem = itemView.findViewById<Banner>(ResourceIds6.Id.banner).currentItem
            val index = currentItem % cardList.size

            val card = cardList[index]
            val data = ReporterMap().apply {
                addParams("page", "index")
                addParams("url", card.link)
                addParams("bannerid", card.getId())
                addParams("list", index + 1)
            }
            var event = if (click) "live_banner_click" else "live_banner_show"

            LiveReportTask.Builder()
                    .setReportData(data)
                    .setPageName(event)
                    .setAction(LiveHomePresenter.refreshId)
                    .build()
                    .report()
        }
    }

    class BannerFactory : ItemDelegate<NorraRiaHomePage.ModuleBanner>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ModuleBanner> {
            return BannerViewHolder(parent.inflate2(ResourceIds6.Layout2.bili_live_layout_banner))
        }
    }

    /**
     * One carousel page, which loads picUrl into whichever view the Banner gives it.
     */
    class BannerPageItem(private val picUrl: String) : Banner.BannerItem() {
        private var itemView: View? = null
        /**
         * A recycled page view is remembered and given this page's picture.
         */
        override fun reuseItemView(itemView: View) {
            this.itemView = itemView
            loadImage()
        }

        /**
         * Inflated with attachToRoot false, so the view is returned detached and the Banner adds
         * it.
         */
        override fun createView(parent: ViewGroup): View? {
            itemView = LayoutInflater.from(parent.context)
                    .inflate(ResourceIds6.Layout2.bili_live_layout_banner_item, parent, false)

            loadImage()
            return itemView
        }

        /**
         * Does nothing if there is no view yet or if it has no image child.
         */
        private fun loadImage() {
            itemView?.findViewById<StaticImageView>(ResourceIds6.Id.image)?.let {
                ImageLoader.getInstance().loadImage(picUrl, it)
            }
        }
    }
}
