/*
 * Binds one banner card of a home feed list. bind stores the item and its position, loads the
 * first image URL into the banner view and sets a click handler that sends two click reports and
 * opens the item's native jump URL. onShow sends the show reports at most once per feed item,
 * using the hasEventLog field on the bean as the shared marker. bind must run before onShow, or
 * there is nothing to report.
 */
package app.player

import android.view.View
import com.mall.base.ImageLoader
import com.mall.base.context.MallContext
import com.mall.domain.home2.bean.HomeFeedsListBean
import com.mall.ui.base.MallBaseFragment
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView
import com.mall.ui.base.TipsViewHolder
import com.mall.ui.home2.HomeReporter

class BannerHolder(
        itemView: View,
        private val fragment: MallBaseFragment,
        private val tab: Int
) : TipsViewHolder(itemView) {
    private val itemRoot: View
    private val bannerView: BilipayImageView
    /**
     * Stays null until bind receives a non-null bean, and onShow does nothing while it is null.
     */
    private var feedBean: HomeFeedsListBean? = null
    private var position = 0
    private val fitNightMode: Boolean
    fun bind(bean: HomeFeedsListBean?, position: Int) {
        if (bean != null) {
            feedBean = bean
            this.position = position

            //判断是否为gif
            var mType: String? = null
            // The extension is the text after the last dot, so "a/b.gif" gives "gif". With no dot,
            // lastIndexOf gives -1 and substring(0) returns the whole URL, so "a/b" is not treated
            // as a gif.
            if (bean.imageUrls[0] != null) {
                val index = bean.imageUrls[0]?.lastIndexOf(".") ?: 0
                mType = bean.imageUrls[0]!!.substring(index + 1)
            }
            if ("gif" == mType) {
                ImageLoader.loadFrescoImage(bean.imageUrls[0], bannerView)
            } else {
                ImageLoader.loadImage(bean.imageUrls[0], bannerView)
            }
            //fit night mode
            bannerView.setFitNightMode(fitNightMode)
            bannerView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    HomeReporter.reportFeedExposure(
                            R.string.mall_statistics_home_card_click, bean,
                            position.toInt(), tab
                    )
                    HomeReporter.reportFeedClick(
                            R.string.mall_statistics_home_card_click_v3,
                            bean,
                            position,
                            tab, 101
                    )
                    fragment.openUrl(bean.jumpUrlForNa)
                }
            })
        }
    }

    override fun onShow() {
        val feedBean = feedBean
        if (feedBean != null) {
            // The flag lives on the bean itself, so binding the same bean to another holder does
            // not send the show reports again.
            if (feedBean.hasEventLog == 0) {
                HomeReporter.reportFeedExposure(
                        R.string.mall_statistics_home_card_show, feedBean, position, tab
                )
                HomeReporter.reportFeedClick(
                        R.string.mall_statistics_home_card_show_v3,
                        feedBean,
                        position,
                        tab,
                        102
                )
                feedBean.hasEventLog = 1
            }
        }
    }

    init {
        itemRoot = itemView
        bannerView = itemRoot.findViewById(R.id.feed_banner)
        fitNightMode = ThemeUtils.isLightTheme(MallContext.getInstance().application)
    }

    companion object
}
