/*
 * Shows a flipping strip of live-room banners built on BaseBannerView. setBanners wraps each
 * incoming BannerItem as a normal or week-star entry, stores the wrappers in items, and hands that
 * list to the base class, which lays out and binds each entry. Later calls find entries by id to
 * remove, locate or refresh them, and each change re-sends the whole list. Clicks, slides and
 * close taps are reported through one BannerActionListener, carrying the underlying BannerItem
 * rather than the wrapper.
 */
package app.player

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomBanner
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView.BaseBannerItem
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import tv.danmaku.android.log.BLog

class BannerView(context: Context) : BaseBannerView(context) {

    /**
     * Holds the wrappers; the same list object is handed to the base class after every change, so
     * edit it only through the methods below, which re-send it.
     */
    private val items: MutableList<BaseBannerItem> = mutableListOf()

    /**
     * Receives clicks, slides and close taps; while it is null these events are dropped.
     */
    var bannerActionListener: BannerActionListener? = null

    init {
        setBannerFlipInterval(5000)
        setIndicatorVisible(true)
        setHeightRatio(1.3f)
        setTouchEnable(true)
        setIsIntercept(true)

        // The two wrapper types each expose getBannerItem but share no common type for it, so each
        // is checked separately; an entry of any other type produces no callback.
        setOnBannerClickListener(object : BaseBannerView.OnBannerClickListener {
            override fun onClick(item: BaseBannerView.BannerEntry, position: Int) {
                if (item is NormalBannerItem) {
                    bannerActionListener?.onBannerClick(item.getBannerItem())
                } else if (item is WeekStarBannerItem) {
                    bannerActionListener?.onBannerClick(item.getBannerItem())
                }
            }
        })

        // Uses the same type dispatch as the click listener and passes the position from the base
        // class on unchanged.
        setOnBannerSlideListener(object : BaseBannerView.OnBannerSlideListener {
            override fun onSlide(item: BaseBannerView.BannerEntry, position: Int) {
                if (item is NormalBannerItem) {
                    bannerActionListener?.onBannerSlide(item.getBannerItem(), position)
                } else if (item is WeekStarBannerItem) {
                    bannerActionListener?.onBannerSlide(item.getBannerItem(), position)
                }
            }
        })
    }

    override val level: Int get() = 200

    override fun getItemHeight(): Int = LiveEventReporter.dipToPx(context, 60f)

    override fun getItemWidth(): Int = LiveEventReporter.dipToPx(context, 78f)

    override fun getItemSpacing(): Int = LiveEventReporter.dipToPx(context, 4f)

    /**
     * An empty list is ignored, so the banners already shown stay. Otherwise the old entries are
     * replaced wholesale. Type 0 becomes a normal entry, and any other type, for example 1 or -1,
     * becomes a week-star entry.
     */
    fun setBanners(bannerItems: List<NorraRiaRoomBanner.BannerItem>) {
        if (bannerItems.isNotEmpty()) {
            items.clear()
            for (item in bannerItems) {
                if (item.type == 0) {
                    items.add(NormalBannerItem(item))
                } else {
                    items.add(WeekStarBannerItem(item))
                }
            }
            super.setBannerItems(items)
        }
    }

    /**
     * Counts the wrappers held here, which is the list the base class last received.
     */
    fun getChildItemCount(): Int {
        return items.size
    }

    /**
     * Does nothing if no entry has this id. Only the first match is removed, so with duplicate ids
     * the later ones stay.
     */
    fun removeBanner(id: Long) {
        val item = findBannerById(id)
        if (item != null && items.remove(item)) {
            super.setBannerItems(items)
        }
    }

    /**
     * Returns the position of the first entry with this id, or -1 when none matches or the list is
     * empty; for example, ids [7, 9, 9] give 1 for 9.
     */
    fun indexOfBanner(id: Long): Int {
        for (i in 0 until items.size) {
            val item = items[i]
            if ((item is NormalBannerItem && item.getBannerItem().id == id) ||
                (item is WeekStarBannerItem && item.getBannerItem().id == id)) {
                return i
            }
        }
        return -1
    }

    /**
     * Uses the same first-match search as indexOfBanner but returns the wrapper itself, so
     * removeBanner can remove it from the list.
     */
    private fun findBannerById(id: Long): BaseBannerItem? {
        for (item in items) {
            if ((item is NormalBannerItem && item.getBannerItem().id == id) ||
                (item is WeekStarBannerItem && item.getBannerItem().id == id)) {
                return item
            }
        }
        return null
    }

    /**
     * Only week-star entries are matched; a normal entry with the same id is left as it is and
     * nothing is re-sent. A matching wrapper keeps its place, takes the new data, and the whole
     * list is pushed to the base class again.
     */
    fun updateBanner(bannerItem: NorraRiaRoomBanner.BannerItem) {
        var index = -1
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is WeekStarBannerItem && item.getBannerItem().id == bannerItem.id) {
                index = i
                break
            }
        }
        if (index >= 0) {
            (items[index] as WeekStarBannerItem).setBannerItem(bannerItem)
            setBannerItems(items)
        }
    }

    /**
     * A plain banner shows a cover, a title and rank text, with both texts in the item's color and
     * white as the fallback.
     */
    private inner class NormalBannerItem(private val bannerItem: NorraRiaRoomBanner.BannerItem) : BaseBannerItem() {

        fun getBannerItem(): NorraRiaRoomBanner.BannerItem = bannerItem

        override fun getLayoutId(): Int = ResourceIds2.Layouts.bili_app_live_operate_normal

        override fun bindView(itemView: View) {
            val imgTop = itemView.findViewById<ImageView>(ResourceIds2.Ids.img_top)
            ImageLoader.getInstance().loadImage(bannerItem.cover, imgTop)

            val textTopTitle = itemView.findViewById<TextView>(ResourceIds2.Ids.text_top_title)
            textTopTitle.text = bannerItem.title
            textTopTitle.setTextColor(LiveEventReporter.parseColor(bannerItem.color, Color.WHITE))

            val textTopRank = itemView.findViewById<TextView>(ResourceIds2.Ids.text_top_rank)
            textTopRank.text = bannerItem.rank
            textTopRank.setTextColor(LiveEventReporter.parseColor(bannerItem.color, Color.WHITE))

            // The close tap passes this BannerView along with the item, so the listener knows
            // which strip the tap came from.
            itemView.findViewById<View>(ResourceIds2.Ids.icon_top_close).setOnClickListener {
                bannerActionListener?.onBannerAction(getBannerItem(), this@BannerView)
            }
        }
    }

    /**
     * bannerItem is a var so that updateBanner can swap in new data while the wrapper stays in the
     * list.
     */
    private inner class WeekStarBannerItem(private var bannerItem: NorraRiaRoomBanner.BannerItem) : BaseBannerItem() {

        fun setBannerItem(bannerItem: NorraRiaRoomBanner.BannerItem) {
            this.bannerItem = bannerItem
        }

        fun getBannerItem(): NorraRiaRoomBanner.BannerItem = bannerItem

        override fun getLayoutId(): Int = ResourceIds2.Layouts.bili_app_live_operate_weekstar

        /**
         * isShowTask chooses between two groups in one layout: ll_rank holds the ranking line and
         * gift image, and ll_task holds three gift progress rows. Each bind sets the visibility of
         * both groups, so the result does not depend on what the view showed before.
         */
        override fun bindView(itemView: View) {
            if (!bannerItem.isShowTask()) {
                itemView.findViewById<LinearLayout>(ResourceIds2.Ids.ll_rank).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ResourceIds2.Ids.ll_task).visibility = View.GONE
                val textTopTitle = itemView.findViewById<TextView>(ResourceIds2.Ids.text_top_title)
                textTopTitle.text = bannerItem.rankName
                textTopTitle.setTextColor(LiveEventReporter.parseColor(bannerItem.giftColor, Color.WHITE))

                val textTopRank = itemView.findViewById<TextView>(ResourceIds2.Ids.text_top_rank)
                textTopRank.setTextColor(LiveEventReporter.parseColor(bannerItem.textColor, Color.WHITE))
                // The rank is formatted into a string resource. Only a non-empty rank gets the
                // highlight, which starts at the fourth character.
                val rankText = itemView.context.getString(ResourceIds2.StringIds.live_room_operate_rank, bannerItem.rank)
                if (bannerItem.rank.length > 0) {
                    textTopRank.text = highlightRank(rankText)
                } else {
                    textTopRank.text = rankText
                }

                val imgCenter = itemView.findViewById<ImageView>(ResourceIds2.Ids.img_center)
                ImageLoader.getInstance().loadImage(bannerItem.giftImg, imgCenter)
            } else {
                itemView.findViewById<LinearLayout>(ResourceIds2.Ids.ll_rank).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ResourceIds2.Ids.ll_task).visibility = View.VISIBLE
                // The rows read entries 0, 1 and 2 directly. A list with fewer than three entries
                // throws at the missing index, which the catch below logs, and the rows already
                // filled stay as set. A null list leaves all three rows untouched.
                try {
                    val giftProgressList = bannerItem.giftProgressList
                    if (giftProgressList != null) {
                        val tvFirst = itemView.findViewById<TextView>(ResourceIds2.Ids.tv_task_first)
                        tvFirst.text = giftProgressList[0].textString()
                        loadImage(giftProgressList[0].pic, itemView.findViewById<StaticImageView>(ResourceIds2.Ids.ic_task_first))
                        tvFirst.setTextColor(LiveEventReporter.parseColor(bannerItem.rankColor, Color.WHITE))

                        val tvSecond = itemView.findViewById<TextView>(ResourceIds2.Ids.tv_task_second)
                        tvSecond.text = giftProgressList[1].textString()
                        loadImage(giftProgressList[1].pic, itemView.findViewById<StaticImageView>(ResourceIds2.Ids.ic_task_second))
                        tvSecond.setTextColor(LiveEventReporter.parseColor(bannerItem.rankColor, Color.WHITE))

                        val tvThird = itemView.findViewById<TextView>(ResourceIds2.Ids.tv_task_third)
                        tvThird.text = giftProgressList[2].textString()
                        loadImage(giftProgressList[2].pic, itemView.findViewById<StaticImageView>(ResourceIds2.Ids.ic_task_third))
                        tvThird.setTextColor(LiveEventReporter.parseColor(bannerItem.rankColor, Color.WHITE))
                    }
                } catch (e: Exception) {
                    if (LiveLog.isLevelEnabled(1)) {
                        val logMessage = "week star data error"
                        if (e != null) {
                            BLog.e("BannerViewProviderWeekStar", logMessage, e)
                        } else {
                            BLog.e("BannerViewProviderWeekStar", logMessage)
                        }
                    }
                }
            }

            // The cover is set in both modes and goes through loadImage, so an unchanged url is
            // not loaded again on a later bind of the same view.
            val imgTop = itemView.findViewById<ImageView>(ResourceIds2.Ids.img_top)
            loadImage(bannerItem.cover, imgTop)

            itemView.findViewById<View>(ResourceIds2.Ids.icon_top_close).setOnClickListener {
                bannerActionListener?.onBannerAction(getBannerItem(), this@BannerView)
            }
        }

        // The url is kept in the view's tag so an already shown image is not loaded again.
        private fun loadImage(url: String?, imageView: ImageView) {
            if (imageView.tag != url) {
                ImageLoader.getInstance().loadImage(url, imageView)
                imageView.tag = url
            }
        }

        // Shrinks and colors everything after the first three characters.
        private fun highlightRank(text: String): SpannableStringBuilder {
            val spannableStringBuilder = SpannableStringBuilder(text)
            // The size is 11 with dip units, applied from index 3 to the end; for a 7-character
            // string that covers characters 3 to 6.
            spannableStringBuilder.setSpan(AbsoluteSizeSpan(11, true), 3, text.length, 0x11)
            // The rank color falls back to red here, unlike the white fallback used for the other
            // texts.
            spannableStringBuilder.setSpan(ForegroundColorSpan(
                LiveEventReporter.parseColor(bannerItem.rankColor, Color.RED)), 3, text.length, 0x11)
            return spannableStringBuilder
        }
    }

    /**
     * Every callback carries the raw BannerItem, never the wrapper that displays it.
     */
    interface BannerActionListener {
        fun onBannerClick(bannerItem: NorraRiaRoomBanner.BannerItem)
        fun onBannerSlide(bannerItem: NorraRiaRoomBanner.BannerItem, position: Int)
        fun onBannerAction(bannerItem: NorraRiaRoomBanner.BannerItem, bannerView: BannerView)
    }
}
