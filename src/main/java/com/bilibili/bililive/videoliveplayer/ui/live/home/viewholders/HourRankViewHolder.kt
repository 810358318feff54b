/*
 * Shows the hour rank module: up to three ranked streamer cards on gold, silver and bronze views,
 * plus a title, a time line and a more link that open the module's page. The init block styles the
 * three views once and keeps them in rankViews in gold, silver, bronze order. bindModule then
 * fills them from the sorted cards, wires the clicks, and sends show and click events through
 * reportRankShow. Each card click gets a fresh UUID that is shared by its click event and the live
 * room start, so the two can be matched.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.player.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.home.widgets.LiveHourRankView
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleMore
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.UUID

class HourRankViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ModuleHourRank>(itemView) {

    private val rankViews: Array<LiveHourRankView>

    /**
     * Styling is done once per holder, and only the gold view is scaled, by 1.24.
     */
    init {
        itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_gold)
                .setRankColor(ResourceIds2.ColorIds.live_hour_rank_gold)
                .setCrownIcon(ResourceIds2.DrawableIds.ic_live_crown_gold)
                .setScale(1.24f)
        itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_silver)
                .setRankColor(ResourceIds2.ColorIds.live_hour_rank_silver)
                .setCrownIcon(ResourceIds2.DrawableIds.ic_live_crown_silver)
        itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_bronze)
                .setRankColor(ResourceIds2.ColorIds.live_hour_rank_bronze)
                .setCrownIcon(ResourceIds2.DrawableIds.ic_live_crown_bronze)
        rankViews = arrayOf(
                itemView.findViewById(ResourceIds2.Ids.rank_gold),
                itemView.findViewById(ResourceIds2.Ids.rank_silver),
                itemView.findViewById(ResourceIds2.Ids.rank_bronze))
    }

    override fun bindItem(t: NorraRiaHomePage.ModuleHourRank) {
        bindModule(t)
    }

    private fun bindModule(item: NorraRiaHomePage.ModuleHourRank) {
        // A null list becomes empty. Otherwise only the first three cards are kept and then sorted
        // by rank, so the sort orders those three and never pulls in a later card. The first
        // sorted card goes to rankViews[0], the gold view.
        val rankList = item.cardList.let { rankList ->
            if (rankList == null) {
                emptyList<NorraRiaHomePage.Card>()
            } else {
                if (rankList.size > 3) {
                    rankList.subList(0, 3)
                } else {
                    rankList
                }
            }
        }.sortedBy { it.rank }

        // At most three cards reach this loop, so index stays within rankViews.
        rankList.forEachIndexed { index, card ->
            val rankView = rankViews[index]
            rankView.setCard(card)

            // rankPosition comes from matching the view against the three ids: silver gives 1,
            // gold 2, bronze 3, and 0 if none matches.
            val rankPosition = when (rankView) {
                itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_silver) -> 1
                itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_gold) -> 2
                itemView.findViewById<LiveHourRankView>(ResourceIds2.Ids.rank_bronze) -> 3
                else -> 0
            }
            rankView.setOnClickListener {
                val clickId = UUID.randomUUID().toString()
                reportRankShow(true, item, card, rankPosition, clickId)
                LiveHomeFragment.startLiveRoomFromCard(itemView.context, card, 24002, clickId)
            }
            // Show events for every card are sent only while the module's hasReport flag is false,
            // but clicks are always reported.
            if (!item.hasReport) {
                reportRankShow(false, item, card, rankPosition)
            }
        }

        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title).text = item.moduleInfo.title
        // When there is no dynamicInfo, the time text is set to null.
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.time).text = item.dynamicInfo?.subTitle
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.time).setOnClickListener { openModule(item) }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.more).setOnClickListener { openModule(item) }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title).setOnClickListener { openModule(item) }

        reportModuleShow(item)
    }

    private fun openModule(rank: NorraRiaHomePage.ModuleHourRank) {
        LiveRoomRoutes.openUriInApp(itemView.context, rank.moduleInfo.link)
        reportModuleMore(rank.moduleInfo, LiveHomePresenter.refreshId)
    }

    class Factory : ItemDelegate<NorraRiaHomePage.ModuleHourRank>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ModuleHourRank> {
            val itemView = parent.inflate2(ResourceIds2.Layouts.bili_live_hour_rank_layout)
            return HourRankViewHolder(itemView)
        }
    }


    /**
     * Sends a show event when isClick is false and a click event when it is true. clickId defaults
     * to null, which is what show events use.
     */
    private fun reportRankShow(isClick: Boolean, rank: NorraRiaHomePage.ModuleHourRank, card: NorraRiaHomePage.Card, rankPosition: Int, clickId: String? = null) {
        val msg = LiveHomeCardEvent.Message.getHourRankReportMessage(rank.moduleInfo, card, rankPosition)
        reportCardAction(buildCardEvent(msg, isClick, LiveHomePresenter.refreshId, clickId), "hour rank")
    }
}
