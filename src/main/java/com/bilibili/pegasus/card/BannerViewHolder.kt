/*
 * Turns a list of banner entries into banner pages and handles clicks and exposure reports for
 * each page. bindData hands the bound item's bannerItem list to setBanners, and buildBannerItem is
 * called with that data and an index to build one page per entry. The page style depends on the
 * view type fixed at construction. A page click reaches onClick, and a page coming into view
 * reaches onBannerShow, both with the page that wraps the entry. Ad-location entries send an ad
 * report plus an MMA report, while every other entry sends one content report.
 */
package com.bilibili.pegasus.card

import android.view.View
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.BannerItem
import com.bilibili.pegasus.api.modelv2.BannerListItem
import com.bilibili.pegasus.card.base.BaseBannerHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.base.ImageBannerHolder
import com.bilibili.pegasus.router.AdRouter
import tv.danmaku.bili.widget.Banner

/**
 * viewType is set once per holder and is read only by buildBannerItem to choose between the label
 * and info page styles.
 */
class BannerViewHolder(itemView: View, private var viewType: Int) :
    BaseBannerHolder<BannerItem?, BannerListItem>(itemView) {
    //显示数据
    override fun bindData() {
        val banner: BannerListItem? = getItem()
        // The !! throws if no item is bound, and a null bannerItem list skips setBanners entirely.
        if (banner!!.bannerItem != null) {
            setBanners(banner!!.bannerItem)
        }
    }

    //点击事件
    override fun onClick(holder: ImageBannerHolder<BannerItem?>?) {
        // Clicks on a page with no entry, or on a page that indexOfBanner no longer finds
        // (negative index), are ignored.
        if (holder?.theBanner == null || indexOfBanner(holder) < 0) {
            return
        }
        val item: BannerItem = holder.theBanner as BannerItem
        // An entry with a null or blank uri is dropped before any report, so it neither reports
        // nor navigates.
        if (item.uri.isNullOrBlank()) {
            return
        }
        // The click is reported before navigation starts, and both calls do nothing when
        // actionHelper is null.
        actionHelper?.reportItemEvents(item as BasicIndexItem)
        actionHelper?.onBannerClick(itemView.getContext(), item)
    }

    /**
     * 这里只处理上报数据的逻辑
     */
    override fun onBannerShow(imageBanner: Banner.BannerItem) {
        // Only ImageBannerHolder pages carry an entry, so any other Banner.BannerItem is ignored
        // here.
        if (imageBanner is ImageBannerHolder<*>) {
            val realBanner = imageBanner.theBanner
            if (realBanner is BannerItem) {
                // An ad-location entry gets two reports, an exposure report with the first flag
                // fixed to true and the index widened to Long, then an MMA report using showUrl
                // and extra.
                if (realBanner.isAdLoc) {
                    AdRouter.reportExpose(
                        true,
                        realBanner.isAd,
                        realBanner.adCb,
                        realBanner.srcId,
                        realBanner.index.toLong(),
                        realBanner.ip,
                        realBanner.serverType,
                        realBanner.resourceId,
                        realBanner.id,
                        realBanner.requestId,
                        realBanner.creativeId,
                        false,
                        realBanner.cardIndex,
                        null
                    )
                    AdRouter.reportMmaExpose(
                        realBanner.isAdLoc,
                        realBanner.showUrl,
                        realBanner.srcId,
                        realBanner.ip,
                        realBanner.requestId,
                        realBanner.creativeId,
                        realBanner.extra
                    )
                }
                // This is the negation of the check above, so each shown entry triggers exactly
                // one of the two report paths.
                if (!realBanner.isAdLoc) {
                    AdRouter.reportContentExpose(
                        realBanner.isAdLoc, realBanner.isAd,
                        realBanner.adCb, realBanner.srcId, realBanner.index.toLong(),
                        realBanner.ip, realBanner.serverType, realBanner.resourceId,
                        realBanner.id, realBanner.requestId
                    )
                }
            }
        }
    }

    //创建banner实例
    override fun buildBannerItem(data: Any, i: Int): ImageBannerHolder<BannerItem?>? {
        // data must be a List whose element at i is a BannerItem; get(i) throws if i is outside
        // the list.
        if (data is List<*> && data.get(i) is BannerItem) {
            val r = viewType
            // Label types A, B and C build a BannerAdLabelCard page, and info types A, B and C
            // build a BannerAdInfoCard page.
            if (r == CardTypes2.CardTypeIds.bannerLabelTypeA() || r == CardTypes2.CardTypeIds.bannerLabelTypeB() || r == CardTypes2.CardTypeIds.bannerLabelTypeC()) {
                val item = data.get(i) as BannerItem
                return BannerAdLabelCard(item)
            } else if (r == CardTypes2.CardTypeIds.bannerInfoTypeA() || r == CardTypes2.CardTypeIds.bannerInfoTypeB() || r == CardTypes2.CardTypeIds.bannerInfoTypeC()) {
                val item = data.get(i) as BannerItem
                return BannerAdInfoCard(item)
            }
        }
        // Data that is not a list, a non-BannerItem element, or any other view type yields null,
        // meaning no page for that index.
        return null
    }
}
