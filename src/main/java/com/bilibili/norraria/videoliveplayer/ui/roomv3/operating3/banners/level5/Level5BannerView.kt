/*
 * A banner carousel at level 500 for activity items. Each LiveActivityBannerItem is wrapped in a
 * BannerItem2. After every change the list is sorted with comparable, highest weight first by
 * default, and the whole list is passed to setBannerItems. Items are matched by id: adding skips
 * ids already present, and updating replaces an item in place or adds it if its id is new. Clicks,
 * slides, close taps and the list becoming empty are passed on to bannerActionListener.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.banners.level5

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.R
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.LiveActivityBannerItem
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.ScalableImageView
import com.facebook.drawee.view.SimpleDraweeView
import java.util.Collections

class Level5BannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseBannerView(context, attrs, defStyleAttr) {

    /**
     * The wrapped items in display order. This same list is passed to setBannerItems after each
     * change.
     */
    private val bannerItems = ArrayList<BannerItem2>()
    var bannerActionListener: BannerActionListener? = null

    /**
     * A new comparator only applies at the next sort, which happens on set, add or update.
     */
    var comparable: Comparator<BaseBannerItem> = WeightComparator

    // Higher weight first
    private object WeightComparator : Comparator<BaseBannerItem> {
        override fun compare(b: BaseBannerItem, b1: BaseBannerItem): Int {
            // The arguments are reversed to sort in descending order. With weights 5 and 3 this
            // returns 3.compareTo(5) = -1, so the weight-5 item comes first. Collections.sort is
            // stable, so equal weights keep their insertion order.
            return b1.getWeight().compareTo(b.getWeight())
        }
    }

    init {
        initBannerView()
        setIndicatorVisible(true)
        setHeightRatio(1.3902439f)
        setTouchEnable(true)
        setIsIntercept(true)
        setOnBannerClickListener(object : OnBannerClickListener {
            override fun onClick(item: BannerEntry, position: Int) {
                // Only BannerItem2 entries reach the listener. Any other entry is ignored.
                if (item is BannerItem2) {
                    bannerActionListener?.onBannerClick(item.bannerItem, position)
                }
            }
        })
        setOnBannerSlideListener(object : OnBannerSlideListener {
            override fun onSlide(item: BannerEntry, position: Int) {
                if (item is BannerItem2) {
                    bannerActionListener?.onBannerSlide(item.bannerItem, position)
                }
            }
        })
    }

    override val level: Int
        get() = 500

    override fun getItemHeight(): Int {
        return LiveEventReporter.dipToPx(context, 41f)
    }

    override fun getItemWidth() = LiveEventReporter.dipToPx(context, 57f)

    override fun getItemSpacing() = LiveEventReporter.dipToPx(context, 4f)

    /**
     * Replaces every item. Unlike addBannerItem, it does not check ids, so duplicate ids in the
     * input are kept. The interval is multiplied by 1000, so 5 is passed as 5000.
     */
    fun setBannerData(bannerItems: ArrayList<LiveActivityBannerItem>, interval: Int) {
        this.bannerItems.clear()
        bannerItems.forEach {
            this.bannerItems.add(BannerItem2(it))
        }
        setBannerFlipInterval(interval * 1000)
        Collections.sort(this.bannerItems, comparable)
        setBannerItems(this.bannerItems)
    }

    fun findGoldBoxById(bannerId: Long): LiveActivityBannerItem? {
        bannerItems.forEach {
            // Only items flagged isGoldBox match. A plain item with the same id gives null.
            if (it.bannerItem.isGoldBox && it.bannerItem.id == bannerId) {
                return it.bannerItem
            }
        }
        return null
    }

    fun addBannerItem(bannerItem: LiveActivityBannerItem) {
        // An id that is already present is ignored, and the existing item stays unchanged.
        if (findBannerById(bannerItem.id) == null) {
            bannerItems.add(BannerItem2(bannerItem))
            Collections.sort(bannerItems, comparable)
            setBannerItems(bannerItems)
        }
    }

    fun removeBannerById(bannerId: Long) {
        findBannerById(bannerId)?.let { bannerItem ->
            if(bannerItems.remove(bannerItem)){
                // onBannersEmpty fires only when a removal actually happened and left the list
                // empty.
                setBannerItems(bannerItems)
                if (bannerItems.isEmpty()){
                    bannerActionListener?.onBannersEmpty()
                }
            }
        }
    }

    private fun findBannerById(bannerId: Long): BannerItem2 ?{
        bannerItems.forEach {
            if (it.bannerItem.id == bannerId) {
                return it
            }
        }
        return null
    }

    fun updateBannerItem(bannerItem: LiveActivityBannerItem) {
        for (bannerItem2 in bannerItems) {
            if (bannerItem2.bannerItem.id == bannerItem.id) {
                // The incoming object is modified: it takes the current report flag and red-notice
                // URL. This keeps a refresh from re-sending the show event or clearing a notice
                // set by updateRedNoticeUrl.
                bannerItem.isReport = bannerItem2.bannerItem.isReport
                bannerItem.redNoticeUrl = bannerItem2.bannerItem.redNoticeUrl
                bannerItem2.bannerItem = bannerItem
                // The list is sorted again because the new data may carry a different weight.
                Collections.sort(bannerItems, comparable)
                setBannerItems(bannerItems)
                return
            }
        }
        addBannerItem(bannerItem)
    }

    /**
     * 刷新"小红点URL"
     */
    fun updateRedNoticeUrl(bannerId: Long, iconUrl: String) {
        // Only the first item with this id changes. An unknown id does nothing. There is no sort,
        // because the weight is unchanged.
        for (bannerItem2 in bannerItems) {
            if (bannerItem2.bannerItem.id == bannerId) {
                bannerItem2.bannerItem.redNoticeUrl = iconUrl
                setBannerItems(bannerItems)
                return
            }
        }
    }

    private inner class BannerItem2(data: LiveActivityBannerItem) : BaseBannerItem(){

        var bannerItem: LiveActivityBannerItem = data

        /**
         * A single options object is shared by every image load of this item. isAutoPlay is set on
         * it just before each call.
         */
        private val imageOptions = ImageOptions().apply {
            failureRes = 0
            setNoFade()
        }

        override fun getWeight(): Int {
            return bannerItem.weight
        }

        override fun getLayoutId() = R.layout.bili_app_live_room_activity_banner

        override fun bindView(itemView: View) {
            itemView.findViewById<SimpleDraweeView>(R.id.img_bg).apply {
                // The tag stores the last background URL loaded into this view, so rebinding with
                // the same URL skips the load.
                if (tag != bannerItem.background) {
                    ImageLoader.getInstance().loadImageWithOptions(bannerItem.background, itemView.findViewById(R.id.img_bg), imageOptions.apply {
                        isAutoPlay = true
                    })
                    itemView.findViewById<SimpleDraweeView>(R.id.img_bg).tag = bannerItem.background
                }
            }

            itemView.findViewById<TextView>(R.id.title).apply {
                this.text = bannerItem.title
                this.isSelected = true
                this.setTextColor(LiveEventReporter.parseColor(bannerItem.titleColor, Color.WHITE))
            }

            itemView.findViewById<ScalableImageView>(R.id.img_icon).apply {
                if (tag != bannerItem.cover) {
                    ImageLoader.getInstance().loadImageWithOptions(bannerItem.cover, itemView.findViewById(R.id.img_icon), imageOptions.apply {
                        isAutoPlay = false
                    })
                    itemView.findViewById<ScalableImageView>(R.id.img_icon).tag = bannerItem.cover
                }
            }

            itemView.findViewById<ImageView>(R.id.icon_top_close).apply {
                // This is recomputed on every bind, so a change in closeability shows after
                // setBannerItems runs.
                visibility = if (bannerItem.isCloseable()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }

            itemView.findViewById<ImageView>(R.id.icon_top_close).setOnClickListener {
                // bannerItem is read when the tap happens, so the listener gets the latest data
                // after updateBannerItem.
                bannerActionListener?.onBannerClose(bannerItem)
            }

            itemView.findViewById<ScalableImageView>(R.id.img_notice).apply {
                // There is no tag check here, so a non-empty URL is loaded again on every bind. An
                // empty URL hides the icon.
                if (bannerItem.redNoticeUrl.isNotEmpty()) {
                    visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImageWithOptions(bannerItem.redNoticeUrl, itemView.findViewById(R.id.img_notice), imageOptions.apply {
                        isAutoPlay = false
                    })
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * onBannersEmpty is called only from removeBannerById, not when setBannerData is given an
     * empty list.
     */
    interface BannerActionListener {
        fun onBannerClick(bannerItem: LiveActivityBannerItem, position: Int)
        fun onBannerSlide(bannerItem: LiveActivityBannerItem, position: Int)
        fun onBannersEmpty()
        fun onBannerClose(bannerItem: LiveActivityBannerItem)
    }
}
