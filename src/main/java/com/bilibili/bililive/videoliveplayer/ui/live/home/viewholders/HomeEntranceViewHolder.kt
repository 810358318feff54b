/*
 * Lays out the home page's area entrances as a grid of at most ten icon cells, two rows of five,
 * each with a picture and a title that open the card's app link when tapped. bindEntrances
 * rebuilds the grid on every bind, sends a show event once per card object, and then reports the
 * module show. openCard routes to the link and hands off to reportCardClick. The nested
 * EntranceFactory inflates the layout that must contain the areaEntrance GridLayout looked up at
 * construction.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.widget.GridLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.ResourceIds2
import app.player.ScreenUtils2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader

class HomeEntranceViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ModuleEntrancesV2>(itemView) {
    private val gridLayout: GridLayout = itemView.findViewById(ResourceIds2.Ids.areaEntrance)
    /**
     * Cell sizes are fixed when the holder is built: 80dp tall and one fifth of the screen width.
     * For example, a 1080px wide screen gives 216px cells, so five columns span the screen.
     */
    private val cellHeight: Int = ScreenUtils.dpToPx(itemView.context, 80f)
    private val cellWidth: Int = ScreenUtils2.getScreenWidth(itemView.context) / 5

    override fun bindItem(t: NorraRiaHomePage.ModuleEntrancesV2) {
        bindEntrances(t)
    }

    private fun bindEntrances(item: NorraRiaHomePage.ModuleEntrancesV2) {
        // A null card list returns before the grid is cleared or anything is reported. Longer
        // lists are cut to their first ten cards, the number of cells in the grid.
        var entranceList = item.cardList ?: return
        if (entranceList.size > 10) {
            entranceList = entranceList.subList(0, 10)
        }

        // Holders are reused, so the cells from the previous bind must be removed before new ones
        // are added.
        gridLayout.removeAllViews()
        entranceList.let { cardList ->
            (0..1).forEach { rowIndex ->
                (0..4).forEach { columnIndex ->
                    val index = rowIndex * 5 + columnIndex
                    // Cards fill row by row, e.g. row 1, column 2 is index 7. This return skips
                    // only the current cell, so the module show report still runs.
                    if (index >= cardList.size) return@forEach

                    // The cell is inflated without a parent, so its size comes only from the
                    // GridLayout params built below.
                    val view = LayoutInflater.from(itemView.context).inflate(ResourceIds2.Layouts.bili_live_home_tag_item, null, false)
                    val iconIv = view.findViewById<ImageView>(ResourceIds2.Ids.icon)
                    val iconNameTv = view.findViewById<TextView>(ResourceIds2.Ids.icon_name)
                    // Weight 0 keeps each cell at the fixed width and height instead of sharing
                    // out spare space.
                    val columnSpec = GridLayout.spec(columnIndex, 0f)
                    val rowSpec = GridLayout.spec(rowIndex, 0f)
                    val layoutParams = GridLayout.LayoutParams(rowSpec, columnSpec).apply {
                        height = cellHeight
                        width = cellWidth
                    }
                    val cardItem = cardList[index]
                    iconNameTv.text = cardItem.title
                    ImageLoader.getInstance().displayImage(cardItem.pic, iconIv)
                    // Both the icon and its name open the card, so either part of the cell
                    // responds to taps.
                    iconNameTv.setOnClickListener { openCard(index, cardList[index]) }
                    iconIv.setOnClickListener { openCard(index, cardList[index]) }
                    gridLayout.addView(view, layoutParams)

                    // Cards with id 0 are never show-reported. Other cards are reported once,
                    // because hasReport is set on the card object and stays set when the same data
                    // is bound again.
                    if (cardItem.id != 0L) {
                        if (!cardItem.hasReport) {
                            reportCardShow(index, cardItem)
                            cardItem.hasReport = true
                        }
                    }
                }
            }
        }
        reportModuleShow(item)
    }

    private fun openCard(index: Int, card: NorraRiaHomePage.Card) {
        LiveRoomRoutes.openAppLink(itemView.context, card.link)
        reportCardClick(index, card)
    }

    /**
     * list is the 1-based position, so index 7 is sent as 8. tagtype maps a tagType of 1 to 0 and
     * any other value to 1. The show report below uses the same fields.
     */
    private fun reportCardClick(index: Int, card: NorraRiaHomePage.Card) {
        val params = ReporterMap()
        params.addParams("module_id", createFragment.moduleInfo.id)
        params.addParams("list", index + 1)
        params.addParams("name", card.title)
        params.addParams("parentareaid", card.parentAreaId)
        params.addParams("areaid", card.areaId)
        params.addParams("tagtype", if (card.tagType == 1) 0 else 1)
        LiveClickEventTask.Builder().setEventId("live_index_mytitle_click").setParams(params).setSessionId(LiveHomePresenter.refreshId).build().apply {
            report()
            reportWithName("tags", this)
        }
    }

    private fun reportCardShow(index: Int, card: NorraRiaHomePage.Card) {
        val params = ReporterMap()
        params.addParams("module_id", createFragment.moduleInfo.id)
        params.addParams("list", index + 1)
        params.addParams("name", card.title)
        params.addParams("parentareaid", card.parentAreaId)
        params.addParams("areaid", card.areaId)
        params.addParams("tagtype", if (card.tagType == 1) 0 else 1)
        // Unlike the click event, the show event is built without a session id.
        LiveClickEventTask.Builder().setEventId("live_index_mytitle_show").setParams(params).build().apply {
            report()
            reportWithName("tags", this)
        }
    }

    class EntranceFactory : ItemDelegate<NorraRiaHomePage.ModuleEntrancesV2>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ModuleEntrancesV2> {
            val itemView = parent.inflate2(ResourceIds2.Layouts.bili_live_home_tag_v2)
            return HomeEntranceViewHolder(itemView)
        }
    }

    companion object
}
