/*
 * Drives a carousel of operation cards on the entrance page and reports their exposures and
 * clicks. setItems stores the cards, shows or hides the banner, starts auto play and registers the
 * pager for exposure with a provider that reads the current position. Each slide updates that
 * position and asks the exposure helper to check it. The helper calls back through
 * shouldReportExposure and reportExposure with a checker type: the default checker sends a show
 * event once per card and marks it reported, while the extra checker sends an ad impression
 * whenever it is asked. A click sends operation, ad and click events, then passes the card link to
 * the navigator.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BannerAdapter
import app.player.CommonViewExposureReporter
import app.player.EventReporter2
import app.player.InfoEyesReporter
import app.player.ParamsBuilder
import app.player.PgcClickEvent
import app.player.ResourceIds2
import com.bilibili.adcommon.basic.AdReporter
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.bangumi.ui.page.entrance.PageNameResolver
import com.bilibili.commons.StringUtils
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import tv.danmaku.bili.widget.Banner

class CommonBannerHolder(private val banner: Banner, private val navigator: EntranceView, private val pageName: String?)
    : BannerAdapter<CommonCard>(banner, null), IExposureReporter {
    /**
     * Index of the slide now shown. It is reset to 0 when items are set and read by the pager
     * exposure position provider.
     */
    private var position: Int = 0
    /**
     * The same list handed to the base adapter. Lookups use getOrNull, so a null list or an
     * out-of-range index reports nothing.
     */
    private var cards: List<CommonCard>? = null
    private val exposureItem = CommonViewExposureReporter()
    override fun onSlideTo(item: Banner.BannerItem?) {
        super.onSlideTo(item)
        // The cast assumes every slide item is a BannerItem2, which is what createItem builds.
        position = indexOfItem(item as BannerAdapter.BannerItem2<CommonCard>?)
        ExposureHelper.checkPageExposure(pageName.orEmpty(), banner, exposureItem,
                null, this, position)
    }

    /**
     * Only the default checker sets the flag. Extra-checker calls leave it alone, so they are not
     * limited to one report per card.
     */
    fun markExposureReported(i: Int, type: IExposureReporter.ReporterCheckerType) {
        if (type == IExposureReporter.ReporterCheckerType.DefaultChecker) {
            cards?.getOrNull(i)?.isExposureReported = true
        }
    }

    override fun reportExposure(i: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
        if (type == IExposureReporter.ReporterCheckerType.DefaultChecker) {
            val card: CommonCard? = cards?.getOrNull(i)
            card?.let {
                // For page name home this gives pgc.home.operation.0.show.
                val event: String = "pgc." + pageName + ".operation." + "0" + ".show"
                val params = ParamsBuilder.newBuilder()
                        .put("module_type", card.moduleType)
                        .put("module_id", card.moduleId.orEmpty())
                        .put("item_id", card.itemId.toString())
                        .getParams()
                EventReporter2.reportShowWithParams(false, event, params)
            }

            // Runs after the show event, so the card counts as reported from then on. When there
            // is no card at i it does nothing.
            markExposureReported(i, type)
        } else if (type == IExposureReporter.ReporterCheckerType.ExtraChecker) {
            cards?.getOrNull(i)?.let {
                AdReporter.reportImpression(it)
            }
        }
    }


    /**
     * For the default checker the result is true only for an existing card not yet reported, and
     * false when there is no card. Every other checker type always gets true.
     */
    override fun shouldReportExposure(i: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
        return if (type.equals(IExposureReporter.ReporterCheckerType.DefaultChecker)) {
            cards?.getOrNull(i)?.let {
                return !it.isExposureReported
            }

            false
        } else {
            true
        }
    }


    /**
     * Sets the cards
     */
    override fun setItems(cards: List<CommonCard>?) {
        // A null or empty list hides the banner row. Any cards make it visible.
        if (cards.isNullOrEmpty()) {
            itemView.visibility = View.GONE
        } else {
            itemView.visibility = View.VISIBLE
        }

        this.cards = cards
        // createItem reads this field rather than its list argument, so the field is set before
        // the base adapter receives the list.
        super.setItems(cards)

        startAutoPlay()

        // Reset so that the position provider starts from the first slide of the new list.
        position = 0
        // Without a page name the pager is not registered. onSlideTo still calls
        // checkPageExposure, with an empty page name.
        pageName?.let {
            ExposureHelper.registerPagerExposure(it, banner, banner,
                    this, exposureItem, null, object : ExposureHelper.PositionProvider {
                override fun currentPosition(): Int {
                    return position
                }
            })
        }
    }

    override fun createItem(list: List<CommonCard>?, index: Int): BannerAdapter.BannerItem2<CommonCard> {
        // Uses the stored cards, not list. cards?.get throws past the end and gives null data when
        // cards is null.
        return object : BannerAdapter.BannerItem2<CommonCard>(cards?.get(index)) {
            override fun getImageUrl(): String? {
                return data?.cover
            }

            override fun getTitle(): String {
                return data?.title ?: ""
            }
        }
    }

    override fun onClick(item: BannerAdapter.BannerItem2<CommonCard>?) {
        item?.data?.let {
            // An empty title falls back to reportTitle, and then to an empty string.
            val title: String = if (StringUtils.isEmpty(it.title)) it.reportTitle ?: "" else it.title ?: ""
            OperationReporter.reportClick(it.newPageName, it)
            AdReporter.reportWithMotion(it, null)
            // The season id is sent only when it is positive; otherwise that field is empty and the
            // event is otherwise the same.
            if (it.seasonId > 0) {
                InfoEyesReporter.send(
                        PgcClickEvent(
                                PageNameResolver.resolvePageName(it.fragmentType, it.pageName
                                        ?: "", pageName
                                        ?: ""),
                                "click_operation",
                                it.seasonId.toString(),
                                it.orderId.toString(),
                                it.isAuto.toString(),
                                title,
                                "",
                                it.orderId.toString(),
                                it.moduleTitle,
                                it.moduleType,
                                "",
                                "",
                                "",
                                AbTestManager.getExperiment("pgc_home_timeline_abtest").variable?.run { group }
                                        ?: ""
                        )
                )
            } else {
                InfoEyesReporter.send(
                        PgcClickEvent(
                                PageNameResolver.resolvePageName(it.fragmentType, it.pageName
                                        ?: "", pageName
                                        ?: ""),
                                "click_operation",
                                "",
                                it.orderId.toString(),
                                it.isAuto.toString(),
                                title,
                                "",
                                it.orderId.toString(),
                                it.moduleTitle,
                                it.moduleType,
                                "",
                                "",
                                "",
                                AbTestManager.getExperiment("pgc_home_timeline_abtest").variable?.run { group }
                                        ?: ""
                        )
                )
            }

        }
        // Runs even when the item or its data is null, in which case it passes a null link.
        navigator.reportAction(item?.data?.link)
    }

    companion object Factory {
        val layoutId: Int

        init {
            layoutId = ResourceIds2.layout.bangumi_item_common_banner
        }

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, pageName: String?): CommonBannerHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The layout root must be a Banner, or this cast throws ClassCastException.
            val view = inflater.inflate(layoutId, parent, false) as Banner
            view.setRadius(parent.resources.getDimensionPixelSize(ResourceIds2.dimen.corner_card).toFloat())
            // The adapter must also implement EntranceView, or the cast throws.
            return CommonBannerHolder(view, adapter as EntranceView, pageName)
        }
    }
}
