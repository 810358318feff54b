/*
 * Fills a horizontal row with avatar views for the followed-rooms module, using at most the first
 * five cards. A bind does nothing when there are fewer than three cards. Each avatar gets a click
 * listener that reports the click and opens the card's live room, sharing one random id between
 * the report and the launch. On the item's first bind, each shown card also gets an exposure
 * report, and then a flag on the item is set.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.DensityUtils2
import app.player.LiveLog
import app.player.ResourceIds6
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.AttentionListItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.MyAttentionAvatarView
import java.util.UUID
import tv.danmaku.android.log.BLog

class AttentionAvatarViewHolder(itemView: View) : ItemViewHolder<AttentionListItem>(itemView),
        LogTagProvider {

    /**
     * The adapter calls this delegate; the inflated layout's root must be a LinearLayout, because
     * the bind casts itemView to it.
     */
    class AttentionAvatarViewHolderFactory : ItemDelegate<AttentionListItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionListItem> {
            return AttentionAvatarViewHolder(parent.inflate2(ResourceIds6.layout.bili_live_attention_avatar_item))
        }
    }

    override fun bindItem(item: AttentionListItem) {
        bindAttentionList(item)
    }

    override val logTag: String
        get() = "LiveHomeAdapter"

    /**
     * The body runs inside let, so return@let ends the bind early and the function returns Unit.
     */
    fun bindAttentionList(item: AttentionListItem) = item.let { unit ->
        // Debug builds log at debug level, others at info level
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, "bind attention ab test avatar item")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "bind attention ab test avatar item")
        }
        val list = unit.attentions.cardList
        // On a null or short list the holder's existing child views are left as they were.
        if (list == null || list.size < 3) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e(logTag, "attention list's size is ${list?.size}, which is less then 3, " +
                        "bind attention avatar list error")
            }
            return@let
        }
        val screenWidth = DensityUtils2.getScreenWidth(itemView.context)
        val spaceWidth = DensityUtils2.dpToPx(itemView.context, 8f)
        // Five equal cells share the screen width less 8dp; a 1080px screen at density 3 gives
        // (1080 − 24) / 5 = 211px per cell.
        val width = (screenWidth - spaceWidth) / 5
        (itemView as LinearLayout).removeAllViews()
        list.forEachIndexed { index, card ->
            if (index > 4) {
                return@forEachIndexed
            }
            val v = MyAttentionAvatarView(itemView.context)
            v.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            v.bindCard(card)
            v.setOnClickListener(AttentionAvatarClickListener(index, card, this, width, unit))
            if (!unit.hasReport) {
                // Positions in reports are 1-based, so the first avatar is reported as 1.
                buildAttentionReport(isClick = false, position = index + 1,
                        attentions = unit.attentions, card = card)
            }
            (itemView as LinearLayout).addView(v)
        }

        // The flag is set only after the loop, so every avatar added in this pass is reported
        // once. Later binds of the same item send no exposure reports.
        if (!unit.hasReport) {
            unit.hasReport = true
        }
    }

    /**
     * Each avatar's listener captures its own card and index, so the click report and the room
     * launch use that avatar's data.
     */
    private class AttentionAvatarClickListener(
            private val index: Int,
            private val card: NorraRiaHomePage.Card,
            private val holder: AttentionAvatarViewHolder,
            private val cellWidth: Int,
            private val item: AttentionListItem
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // A new id is made per click and passed both as the report's extraInfo and to the room
            // launch, which links the two.
            val cardClickId = UUID.randomUUID().toString()
            holder.buildAttentionReport(isClick = true, position = index + 1,
                    attentions = item.attentions, card = card, extraInfo = cardClickId)
            LiveHomeFragment.startLiveRoomFromCard(holder.itemView.context, card,
                    24001, cardClickId,
                    LiveHomePresenter.attentionPage
            )
        }

    }

    /**
     * Click and exposure reports go through this one builder, so they share all fields except the
     * click flag and extraInfo.
     */
    private fun buildAttentionReport(
            isClick: Boolean,
            position: Int,
            attentions: NorraRiaHomePage.ModuleAttentions,
            card: NorraRiaHomePage.Card,
            extraInfo: String? = null
    ) {
        val message = LiveHomeCardEvent.Message()
        message.page = "index"
        message.pk_id = card.pkId
        message.roomid = card.roomId
        message.parentareaid = card.parentAreaId
        message.areaid = card.areaId
        message.ruler = card.recommendType
        message.cornersign = card.pendentRightTop
        message.list = position
        // When the module has no dynamic info, the refresh field is reported as 0.
        message.refresh = attentions.dynamicInfo?.attentionPage ?: 0
        message.moduleid = attentions.moduleInfo.id
        message.name = attentions.moduleInfo.title
        message.online = card.onlineNumber
        // Events are sent under the "home attention" label, which keeps them apart from the
        // "activity" reports.
        reportCardAction(
                buildCardEvent(message, isClick, LiveHomePresenter.refreshId, extraInfo),
                "home attention"
        )
    }
}
