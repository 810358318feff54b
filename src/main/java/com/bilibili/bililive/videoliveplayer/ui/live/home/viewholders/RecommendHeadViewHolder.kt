/*
 * Renders a recommendation module header with a title link and a refresh control. Taps on the
 * refresh icon or text call refresh, which marks the item loading, spins the icon, hands the item
 * to refreshCallback and reports the click. A tap on the title opens the module link. bindItem
 * redraws the title and the spinner from the item's loading flag, so the spinner state survives
 * recycling and stops on the next bind after loading is cleared.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bplus.followingcard.widget.RotatableImageView
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.ModuleRoomsItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleMore
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * refreshCallback is supplied by RecommendHeadFactory and is given createFragment on each accepted
 * refresh tap.
 */
class RecommendHeadViewHolder(private val refreshCallback: (ModuleRoomsItem) -> Unit,
                              itemView: View) : ItemViewHolder<ModuleRoomsItem>(itemView) {

    init {
        itemView.findViewById<RotatableImageView>(ResourceIds2.Ids.icon_refresh)
                .setOnClickListener { refresh() }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.text_refresh)
                .setOnClickListener { refresh() }
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title)
                .setOnClickListener { openLink() }
    }

    fun bind(`object`: Any) {
        val item = `object` as ModuleRoomsItem
        bindItem(item)
    }

    private fun openLink() {
        val module = createFragment.module.moduleInfo
        LiveRoomRoutes.openAppLink(itemView.context, module.link)
        reportModuleMore(createFragment.module.moduleInfo, LiveHomePresenter.refreshId)
    }

    /**
     * loading on the item blocks repeat taps while a refresh is pending. Nothing here clears
     * it, so the refresh handler must reset it and rebind, or the control stays inert and
     * spinning.
     */
    private fun refresh() {
        if (!createFragment.loading) {
            createFragment.loading = true
            itemView.findViewById<RotatableImageView>(ResourceIds2.Ids.icon_refresh).startRotation()
            refreshCallback(createFragment)
            // The click is reported only when a refresh actually starts. Taps made while loading
            // send nothing.
            reportClick("live_refresh_click")
        }
    }

    private fun reportClick(action: String) {
        // Builds a brace-wrapped key/value string, then Uri.encode percent-encodes it. For id 12
        // and title Hot the raw text is {module_id:12;name:Hot}, which is sent as
        // %7Bmodule_id%3A12%3Bname%3AHot%7D.
        val name = "{module_id:${createFragment.module.moduleInfo.id};name:${createFragment.module.moduleInfo.title}}"
        val task = LiveClickEventTask.Builder().setEventId(action).setMessage(Uri.encode(name))
                .setExtra(LiveHomePresenter.refreshId).build()
        EventReporter.report(task)
    }

    override fun bindItem(item: ModuleRoomsItem) {
        val module = item.module.moduleInfo
        // With an id of zero or less nothing is touched: a recycled view keeps its old title and
        // spinner, and no show is reported.
        if (module.id > 0) {
            itemView.findViewById<TintTextView>(ResourceIds2.Ids.title).apply {
                text = module.title
            }
            // Choosing startRotation or clearAnimation makes the spinner match loading, and this
            // is how a finished refresh stops the spin.
            if (item.loading) {
                itemView.findViewById<RotatableImageView>(ResourceIds2.Ids.icon_refresh).startRotation()
            } else {
                itemView.findViewById<RotatableImageView>(ResourceIds2.Ids.icon_refresh).clearAnimation()
            }
            reportModuleShow(item.module)
        }
    }

    class RecommendHeadFactory(private val refreshCallback: (ModuleRoomsItem) -> Unit) : ItemDelegate<ModuleRoomsItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ModuleRoomsItem> {
            return RecommendHeadViewHolder(refreshCallback, parent.inflate2(ResourceIds2.Layouts.bili_live_layout_home_recom_head))
        }

    }
}
