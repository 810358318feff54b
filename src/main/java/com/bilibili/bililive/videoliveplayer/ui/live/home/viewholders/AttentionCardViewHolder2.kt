/*
 * Binds one home-page row that shows two followed-anchor cards side by side, left and right. For
 * each card it loads the face image, the verification badge, the name, the area and the online
 * count, and it attaches a click handler. Show events go out once per item, guarded by the item's
 * hasReport flag. A click reports the card with a fresh click id, then opens the room. Creator
 * inflates the two-column layout for this holder.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.LiveLog
import app.player.NumberFormatter
import app.ResourceIds2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.home.AttentionItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog
import java.util.UUID

/**
 * The holder expects the item's card list to hold exactly two cards, one for each column.
 */
class AttentionCardViewHolder2(itemView: View) : ItemViewHolder<AttentionItem>(itemView), LogTagProvider {

    override fun getLogTag() = "LiveHomeAdapter"

    override fun bindItem(item: AttentionItem) {
        val logTag = getLogTag()
        // Forced logging writes at debug level. Otherwise it writes at info level, only when
        // LiveLog reports both levels 4 and 3 enabled.
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, "bind ab test two column item")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, "bind ab test two column item")
        }
        val card = item.data.cardList
        // A null list makes the comparison false, as does any size other than 2. Either case falls
        // to the error log and leaves every view as it was.
        if (card?.size == 2) {
            var attentions = item.data
            var cardInfo = card[0]
            bindCardView(1,
                    attentions, cardInfo,
                    itemView.findViewById(ResourceIds2.Ids.card_left),
                    itemView.findViewById(ResourceIds2.Ids.face_left),
                    itemView.findViewById(ResourceIds2.Ids.authentication_left),
                    itemView.findViewById(ResourceIds2.Ids.name_left),
                    itemView.findViewById(ResourceIds2.Ids.special_attention_left),
                    itemView.findViewById(ResourceIds2.Ids.area_left),
                    itemView.findViewById(ResourceIds2.Ids.popularity_left)
            )
            // hasReport is set only after both halves are bound. Rebinding the same item, for
            // example when it scrolls back into view, therefore sends no second show event.
            if (!item.hasReport) {
                reportCardShow(false, 1, item.data, card[0]) // 只上报一次
            }
            attentions = item.data
            cardInfo = card[1]
            bindCardView(2,
                    attentions, cardInfo,
                    itemView.findViewById(ResourceIds2.Ids.card_right),
                    itemView.findViewById(ResourceIds2.Ids.face_right),
                    itemView.findViewById(ResourceIds2.Ids.authentication_right),
                    itemView.findViewById(ResourceIds2.Ids.name_right),
                    itemView.findViewById(ResourceIds2.Ids.special_attention_right),
                    itemView.findViewById(ResourceIds2.Ids.area_right),
                    itemView.findViewById(ResourceIds2.Ids.popularity_right))
            if (!item.hasReport) {
                reportCardShow(false, 2, item.data, card[1]) // 只上报一次
            }
            item.hasReport = true
        } else {
            val errorTag = getLogTag()
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e(errorTag, "attention size is ${card?.size}, which is not 2, bind attention small card error")
            }
        }
    }

    /**
     * Fills one card half. position is 1 for left and 2 for right, and it is reported as the
     * card's list index.
     */
    private fun bindCardView(position: Int,
                             item: NorraRiaHomePage.ModuleAttentions,
                             card: NorraRiaHomePage.Card,
                             cardView: View,
                             face: CircleImageView,
                             authenIcon: ImageView,
                             nameView: TintTextView,
                             specialAttentionView: TintTextView,
                             areaView: TintTextView,
                             popularityView: TintTextView) {
        ImageLoader.getInstance().loadImage(card.anchorFace, face)
        // 0 shows the official badge and 1 shows the enterprise badge. Any other value hides the
        // icon completely.
        when (card.officalVerify) {
            0 -> {
                authenIcon.visibility = View.VISIBLE
                authenIcon.setImageResource(ResourceIds2.DrawableIds.live_ic_certification_official)
            }
            1 -> {
                authenIcon.visibility = View.VISIBLE
                authenIcon.setImageResource(ResourceIds2.DrawableIds.live_ic_certification_enterprise)
            }
            else -> {
                authenIcon.visibility = View.GONE
            }
        }
        specialAttentionView.visibility = if (card.specialAttention == 1) View.VISIBLE else View.GONE
        // Names are cut to 16 characters and area names to 10 by NoticeTextUtils.
        nameView.text = NoticeTextUtils.truncateText(card.anchorName, 16)
        areaView.text = NoticeTextUtils.truncateText(card.areaName, 10)
        // The text is formatted even when the card says to hide the count. The view is then
        // hidden, so it takes no space.
        popularityView.text = NumberFormatter.formatWan(card.onlineNumber, "0")
        popularityView.visibility = if (card.shouldHideOnlineNumber()) View.GONE else View.VISIBLE
        // Each click makes a new UUID. The click report and the room launch share it, so the two
        // can be matched.
        cardView.setOnClickListener {
            val clickId = UUID.randomUUID().toString()
            reportCardShow(true, position, item, card, clickId)
            LiveHomeFragment.startLiveRoomFromCard(
                cardView.context,
                card,
                24001,
                clickId,
                LiveHomePresenter.attentionPage
            )
        }
    }

    /**
     * Registers this holder with the adapter by inflating the two-column attention layout.
     */
    class Creator : ItemDelegate<AttentionItem>() {
        override fun createViewHolder(container: ViewGroup)
                = AttentionCardViewHolder2(container.inflate2(ResourceIds2.Layouts.bili_live_item_my_attention_two_column))
    }

    /**
     * Builds one tracking message for a card. isClick chooses a click or a show event, and clickId
     * stays null for shows.
     */
    private fun reportCardShow(isClick: Boolean, position: Int, item: NorraRiaHomePage.ModuleAttentions, card: NorraRiaHomePage.Card, clickId: String? = null) {
        LiveHomeCardEvent.Message().apply {
            page = "index"
            pk_id = card.pkId
            roomid = card.roomId
            parentareaid = card.parentAreaId
            areaid = card.areaId
            ruler = card.recommendType
            cornersign = card.pendentRightTop
            list = position
            // Falls back to 0 when the module has no dynamicInfo.
            refresh = item.dynamicInfo?.attentionPage ?: 0
            moduleid = item.moduleInfo.id
            name = item.moduleInfo.title
            online = card.onlineNumber
            // This runs inside apply, so this is the filled message. The presenter's current
            // refreshId goes with it.
            reportCardAction(buildCardEvent(this, isClick, LiveHomePresenter.refreshId, clickId), "home attention")
        }
    }
}
