package com.bilibili.pegasus.card.base

import android.view.View
import com.bilibili.pegasus.api.model.BasicIndexItem
import tv.danmaku.bili.R
import tv.danmaku.bili.widget.Banner

/**
 * A feed card that shows its item's banners (T) in the layout's carousel (id banner): one page per
 * banner that [buildBannerItem] makes a page for. A tap on a page reaches [onClick], a page coming
 * into view reaches [onBannerShow].
 */
abstract class BaseBannerHolder<T, L : BasicIndexItem>(itemView: View) : BaseCardHolder<L>(itemView) {

    private val banner: Banner? = itemView.findViewById(R.id.banner)
    private val bannerItems = ArrayList<ImageBannerHolder<T>>()

    init {
        @Suppress("UNCHECKED_CAST")
        banner?.setOnBannerClickListener { onClick(it as? ImageBannerHolder<T>) }
        banner?.setOnBannerSlideListener { onBannerShow(it) }
    }

    /** Shows these banners; a banner that [buildBannerItem] makes no page for is left out. */
    fun setBanners(data: List<*>?) {
        bannerItems.clear()
        data?.indices?.mapNotNullTo(bannerItems) { buildBannerItem(data, it) }
        banner?.setBannerItems(bannerItems)
    }

    /** The page's position among the banners shown, -1 if it is not one of them. */
    fun indexOfBanner(holder: ImageBannerHolder<T>): Int = bannerItems.indexOf(holder)

    /** The page for the i-th banner of data, or null for none. */
    abstract fun buildBannerItem(data: Any, i: Int): ImageBannerHolder<T>?

    abstract fun onClick(holder: ImageBannerHolder<T>?)

    open fun onBannerShow(imageBanner: Banner.BannerItem) {}
}
