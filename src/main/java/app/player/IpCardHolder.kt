/*
 * Binds one home feed card that shows a set of IP items in an auto-scrolling card banner over a
 * themed background. bindData fills in the title and counts, builds one SimpleBannerItem per IP
 * item and configures the banner. It also wires two click paths, the banner page and the whole
 * container, which both open the item's jumpUrl through the fragment and send the same click
 * statistics. The light or night theme is read at bind time and applied by applyTheme.
 * stopAutoScroll and startAutoScroll let the owner pause and resume the banner, and onShow reports
 * exposure once per feed bean.
 */
package app.player

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.commons.RandomUtils
import com.mall.base.ImageLoader
import com.mall.base.context.MallContext
import com.mall.domain.home2.bean.HomeFeedsListBean
import com.mall.domain.home2.bean.HomeIpCardListBeean
import com.mall.ui.base.AutoScrollBannerV2
import com.mall.ui.base.BannerLayout
import com.mall.ui.base.CardPageTransformer
import com.mall.ui.base.MallBaseFragment
import com.bilibili.lib.bilipay.ui.widget.BilipayImageView
import com.mall.ui.base.TipsViewHolder
import com.mall.ui.home2.HomeReporter

class IpCardHolder(itemView: View, fragment: MallBaseFragment, tab: Int) : TipsViewHolder(itemView) {
    private var feedContainer: View = itemView.findViewById(R.id.feed_container)
    private var feedBackImage: BilipayImageView = itemView.findViewById(R.id.feed_back_img)
    private var colorCoverView: View = itemView.findViewById(R.id.feed_color_cover_img)
    private var banner: AutoScrollBannerV2 = itemView.findViewById(R.id.feed_banner_img_area)
    private var nightCoverView: View = itemView.findViewById(R.id.feed_banner_night_cover)
    private var goodsCountView: TextView = itemView.findViewById(R.id.feed_goods_count)
    private var goodsLikeView: TextView = itemView.findViewById(R.id.feed_goods_like)
    private var goodsTitleView: TextView = itemView.findViewById(R.id.feed_goods_title)
    private var goodsTagView: ImageView = itemView.findViewById(R.id.feed_goods_tag);

    /**
     * Rebuilt on every successful bind. startAutoScroll reads its size to decide whether to
     * resume.
     */
    private var bannerItems: ArrayList<BannerLayout.BannerItem>? = null
    /**
     * The last bound bean, kept for onShow's exposure report. onShow does nothing while it is
     * null.
     */
    private var feedBean: HomeFeedsListBean? = null

    private var fragment: MallBaseFragment? = fragment
    private val tabIndex: Int? = tab
    /**
     * The adapter position from the last bind, sent as the "index" value in click statistics.
     */
    private var feedPosition = 0

    /**
     * These values live in the companion, so every holder shares them. likeCountThreshold is the
     * like count above which the wan formatter is used.
     */
    companion object {
        private var likeCountThreshold = 10000
        private var bannerBaseDelay = 500
        private var bannerScrollDuration = 1000
    }

    /**
     * A banner page for one IP item. It keeps its bean so that click handlers can cast the clicked
     * item back and read its jumpUrl and itemsId.
     */
    inner class SimpleBannerItem(
        val bean: HomeIpCardListBeean?,
        private val index: Int
    ) : BannerLayout.BannerItem {

        override fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mall_home_ip_card_item, parent, false)
            val imageView = view.findViewById<BilipayImageView>(R.id.banner_item)
            // The page is inflated even when the bean or its imgUrl is empty. Only the image load
            // is skipped, which leaves the image view blank.
            if (bean != null && !TextUtils.isEmpty(bean.imgUrl)) {
                ImageLoader.loadImage(bean.imgUrl, imageView)
            }
            return view
        }
    }

    fun bindData(bean: HomeFeedsListBean?, position: Int) {
        // Binding happens only for a non-empty ipItemsList. Otherwise no view is touched, so a
        // recycled holder keeps whatever an earlier bind set.
        if (bean != null && bean.ipItemsList != null && bean.ipItemsList.isNotEmpty()) {
            val isNight = ThemePreferences.isNightTheme(MallContext.getInstance().application)
            feedBean = bean
            feedPosition = position; bindTitleAndCounts(bean)
            bannerItems = arrayListOf();
            for (i in bean.ipItemsList.indices) {
                bannerItems?.add(SimpleBannerItem(bean.ipItemsList[i], i));
            }
            // auto-scroll interval gets a random offset on top of the base delay
            banner.setBannerItems(bannerItems); banner.setIndicatorVisiable(View.GONE); banner.setAutoScrollInterval(bannerBaseDelay + RandomUtils.nextInt(1, 2000))
            banner.setAllowGesture(false); banner.setScrollDuration(bannerScrollDuration);
            banner.setPageTransformer(CardPageTransformer())
            // The listener closes over this bind's bean, so type and extraData come from that
            // bean, while feedPosition is read from the field at click time.
            banner.setOnBannerClickListener(object : BannerLayout.BannerClickListener {
                override fun onClick(item: BannerLayout.BannerItem?) {
                    // The cast holds because the banner is given only SimpleBannerItem pages
                    // above.
                    val ipItem = (item as SimpleBannerItem).bean
                    // A null or empty jumpUrl makes the click a no-op: no navigation and no
                    // statistics.
                    if (!TextUtils.isEmpty(ipItem?.jumpUrl)) {
                        fragment?.openUrl(ipItem?.jumpUrl); val map = HashMap<String, String>(8); map["url"] = ipItem!!.jumpUrl; map["index"] = feedPosition.toString(); map["id"] = ipItem.itemsId.toString(); map["type"] = bean.type
                        // Here "strategy" is added only when extraData is non-empty. The container
                        // click below always sets it, using "" when extraData is null.
                        bean.extraData?.let { if (!TextUtils.isEmpty(it)) map["strategy"] = it }; MallStatisticsReporter.trackPageClick(
                            true,
                            R.string.mall_statistics_home_card_click_v3,
                            map,
                            R.string.mall_statistics_home_pv_v3
                        ); StatisticsReporter.reportEvent(true, R.string.mall_statistics_home_card_click, map)
                    }
                }
            })
            // A single item gets no auto-scroll. startAutoScroll applies the same more-than-one
            // rule when resuming.
            if (bean.ipItemsList.size > 1) {
                banner.startAutoScroll()
            }
            // Only the first image URL is used, as the card background.
            if (bean.imageUrls.size > 0) ImageLoader.loadImage(bean.imageUrls[0], feedBackImage)
            // applyTheme takes a light flag, so the night check is negated.
            applyTheme(!isNight, bean.colorNum)
            feedContainer.setOnClickListener {
                // This reads the bean captured at bind time, not feedBean, so a click uses the
                // data that was bound together with this listener.
                if (bean.ipItemsList != null)
                    if (bean.ipItemsList.size > 0) {
                        // item currently shown by the banner
                        val temp = banner.current % bean.ipItemsList.size
                        // The modulo keeps the index inside the list: for example, banner.current
                        // 7 with 3 items selects index 1.
                        val ipBean = bean.ipItemsList[temp]
                        if (!TextUtils.isEmpty(ipBean?.jumpUrl)) {
                            fragment?.openUrl(ipBean?.jumpUrl);
                            val map = HashMap<String, String>(8);
                            map["url"] = ipBean!!.jumpUrl;
                            map["index"] = feedPosition.toString();
                            map["id"] = ipBean.itemsId.toString();
                            map["type"] = bean.type
                            map["strategy"] = bean.extraData ?: ""
                            MallStatisticsReporter
                                .trackPageClick(
                                    true,
                                    R.string.mall_statistics_home_card_click_v3,
                                    map,
                                    R.string.mall_statistics_home_pv_v3
                                )
                            StatisticsReporter.reportEvent(true, R.string.mall_statistics_home_card_click, map)
                        }
                    }
            }
        }
    }

    /**
     * Night mode shows the dark overlay and uses translucent white text colours. Light mode hides
     * the overlay and uses one card text colour for the title, likes and count. colorNum values 0
     * to 3 pick a blue, yellow, green or red cover in the matching variant. Any other value leaves
     * the cover background as an earlier bind set it.
     */
    private fun applyTheme(isLight: Boolean, colorNum: Int) {
        if (!isLight) {
            nightCoverView.visibility = View.VISIBLE
        } else {
            nightCoverView.visibility = View.GONE
        }
        val titleColor = when (isLight) {
            false -> UiUtils.getColor(R.color.white_alpha70)
            else -> UiUtils.getColor(R.color.mall_home_comment_card_text_color)
        }
        goodsTitleView.setTextColor(titleColor)
        val likeColor = when (isLight) {
            false -> UiUtils.getColor(R.color.white_alpha40)
            else -> UiUtils.getColor(R.color.mall_home_comment_card_text_color)
        }
        goodsLikeView.setTextColor(likeColor)
        val countColor = when (isLight) {
            false -> UiUtils.getColor(R.color.white_alpha40)
            else -> UiUtils.getColor(R.color.mall_home_comment_card_text_color)
        }
        goodsCountView.setTextColor(countColor)
        when (colorNum) {
            0 ->
                colorCoverView.setBackgroundResource(if (isLight) R.drawable.mall_home_feed_ip_cover_blue else R.drawable.mall_home_feed_ip_cover_blue_night)
            1 ->
                colorCoverView.setBackgroundResource(if (isLight) R.drawable.mall_home_feed_ip_cover_yellow else R.drawable.mall_home_feed_ip_cover_yellow_night)
            2 ->
                colorCoverView.setBackgroundResource(if (isLight) R.drawable.mall_home_feed_ip_cover_green else R.drawable.mall_home_feed_ip_cover_green_night)
            3 ->
                colorCoverView.setBackgroundResource(if (isLight) R.drawable.mall_home_feed_ip_cover_red else R.drawable.mall_home_feed_ip_cover_red_night)
        }
    }

    /**
     * A like or item count of zero hides its view instead of showing zero.
     */
    private fun bindTitleAndCounts(bean: HomeFeedsListBean) {
        goodsTitleView.text = bean.title
        if (bean.likeTotalCount == 0) {
            goodsLikeView.visibility = View.GONE
        } else {
            goodsLikeView.visibility = View.VISIBLE
            goodsLikeView.text = formatLikeCount(bean.likeTotalCount)
        }
        if (bean.itemsTotalCount == 0) {
            goodsCountView.visibility = View.GONE
        } else {
            goodsCountView.visibility = View.VISIBLE
            goodsCountView.text = formatItemCount(bean.itemsTotalCount)
        }
    }

    private fun formatItemCount(count: Int): String {
        // The count is placed before the localized suffix, so 12 becomes "12" followed by the
        // mall_home_ip_count_text string.
        return "" + count + UiUtils.getString(R.string.mall_home_ip_count_text)
    }

    private fun formatLikeCount(count: Int): String {
        // Counts strictly above 10000 go through the wan formatter. 10000 itself and anything
        // below go through formatCount with "0" as the second argument.
        return if (count > likeCountThreshold) {
            FormatUtils.formatCountWan(count.toLong()) + UiUtils.getString(R.string.mall_home_ip_like_text)
        } else {
            FormatUtils.formatCount(count.toLong(), "0") + UiUtils.getString(R.string.mall_home_ip_like_text)
        }
    }

    fun stopAutoScroll() { banner.stopAutoScroll(); }

    /**
     * Resumes only when a bind has built more than one page. Before any bind, bannerItems is null
     * and nothing happens.
     */
    fun startAutoScroll() {
        if (bannerItems != null) {
            val size = bannerItems!!.size
            if (size > 1 ) {
                banner.startAutoScroll()
            }
        }
    }

    override fun onShow() {
        // hasEventLog is set to 1 on the bean itself after reporting. Showing the same bean again,
        // even in another holder, therefore sends no further exposure events.
        if (feedBean != null && feedBean!!.hasEventLog == 0 && tabIndex != null) {
            HomeReporter.reportFeedExposure(R.string.mall_statistics_home_card_show, feedBean, feedPosition, tabIndex)
            // Exposure is sent twice: once through reportFeedExposure and once as a v3 event
            // through reportFeedClick with the card-show string.
            HomeReporter.reportFeedClick(R.string.mall_statistics_home_card_show_v3, feedBean, feedPosition, tabIndex, 102);
            feedBean!!.hasEventLog = 1
        }
    }
}
