/*
 * Binds a guard tip module on the live home page: it shows the tip's picture, title and optional
 * content, opens the guard renew screen when tapped, and reports both the click and the module
 * show. The adapter builds the holder through the nested Factory, which inflates the guard tip
 * layout, and then calls bindItem for each module item.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import app.player.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.bililive.videoliveplayer.ui.live.center.guardrenew.GuardRenewFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView

class GuardTipViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ModuleGuardTip>(itemView) {
    override fun bindItem(t: NorraRiaHomePage.ModuleGuardTip) {
        bindGuardTip(t)
    }

    /**
     * When the item has no dynamicInfo, or its title is null or empty, this returns before
     * touching any view or reporting anything, so such a module sends no show event.
     */
    private fun bindGuardTip(item: NorraRiaHomePage.ModuleGuardTip) {
        val cardInfo = item.dynamicInfo ?: return
        val title = cardInfo.title
        if (title == null || title.isEmpty()) {
            return
        }
        ImageLoader.getInstance().displayImage(cardInfo.pic, itemView.findViewById<ScalableImageView>(ResourceIds2.Ids.logo))
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.title).text = cardInfo.title
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.content).text = cardInfo.content
        // Content is set to GONE when null or empty and to VISIBLE otherwise, so a reused view
        // never keeps the visibility from an earlier bind.
        itemView.findViewById<TintTextView>(ResourceIds2.Ids.content).visibility = if (cardInfo.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemView.setOnClickListener {
            itemView.context.startActivity(GuardRenewFragment.createIntent(itemView.context, 24005))
            //点击上报
            val eventBossString = "{module_id:${item.moduleInfo.id};name:${item.moduleInfo.title}}"
            // The message carries the module id and title in a braces form and is percent-encoded
            // with Uri.encode. The session id is read from LiveHomePresenter.refreshId when the
            // tip is tapped, not when it is bound.
            val task = LiveClickEventTask.Builder()
                    .setEventId("live_ship_click")
                    .setMessage(Uri.encode(eventBossString))
                    .setSessionId(LiveHomePresenter.refreshId)
                    .build()
            task.report()
            reportWithName("guard", task)
        }

        reportModuleShow(item)
    }

    class Factory : ItemDelegate<NorraRiaHomePage.ModuleGuardTip>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ModuleGuardTip> =
                GuardTipViewHolder(parent.inflate2(ResourceIds2.Layouts.bili_live_layout_home_guard_tip))
    }
}
