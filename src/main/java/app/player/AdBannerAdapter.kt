/*
 * Declares the hooks a paging ad banner needs: wiring a pager panel to its view and indicator,
 * then binding and unbinding items by position.
 */
package app.player

import com.bilibili.ad.adview.widget.AdCircleIndicator
import com.bilibili.ad.adview.widget.AdViewPager
import com.bilibili.adcommon.commercial.AdItem

abstract class AdBannerAdapter<T : AdItem>(items: List<T>?) : AdListHolder<T>(items) {

    abstract fun bindViews(viewPager: ViewPagerPanel<T>, bannerView: AdViewPager, indicator: AdCircleIndicator)

    abstract fun bindItem(position: Int, str: String)

    abstract fun unbindItem(position: Int, str: String)
}
