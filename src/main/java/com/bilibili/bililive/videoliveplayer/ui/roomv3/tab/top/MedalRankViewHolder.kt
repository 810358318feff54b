/*
 * Binds one fan-medal ranking row: a rank badge or number, the avatar, a guard border, the medal
 * span, the name, a self highlight and a click handler. MedalRankFactory inflates the row layout.
 * It hands each holder the same dialog flag and callbacks, so every row created by one factory
 * shares them.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.GuardResources
import app.player.ResourceIds6.Colors
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout2
import app.player.ThemeUtils
import com.bilibili.bilibililive.uibase.widget.MeasurableMinWidthTextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMedalRank
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

class MedalRankViewHolder(itemView: View,
                          private val inDialog: Boolean,
                          private val clickCallback: (Long) -> Unit,
                          private val generateBorder: (Int) -> Bitmap?) : ItemViewHolder<BiliLiveMedalRank.LiveMedalRankItem>(itemView) {
    override fun bindItem(item: BiliLiveMedalRank.LiveMedalRankItem) {
        // inDialog never changes for a holder, so a non-dialog row never has to undo these colours
        // when it is recycled.
        if (inDialog) {
            itemView.findViewById<MeasurableMinWidthTextView>(Id.rank).setTextColor(ContextCompat.getColor(itemView.context, Colors.theme_color_live_text_minor_light))
            itemView.findViewById<TintTextView>(Id.name).setTextColor(ContextCompat.getColor(itemView.context, Colors.live_room_rank_dialog_trans_color))
        }
        // Ranks 1 to 3 show an icon, with the rank itself used as the index into RANK_ICONS; any
        // other value, including 0, shows the number. Example: rank 2 uses RANK_ICONS[2], and rank
        // 4 shows "4".
        if (1 > item.rank || 3 < item.rank) {
            itemView.findViewById<ImageView>(Id.icon).visibility = View.GONE
            itemView.findViewById<MeasurableMinWidthTextView>(Id.rank).visibility = View.VISIBLE
            itemView.findViewById<MeasurableMinWidthTextView>(Id.rank).text = item.rank.toString()
        } else {
            itemView.findViewById<ImageView>(Id.icon).visibility = View.VISIBLE
            itemView.findViewById<MeasurableMinWidthTextView>(Id.rank).visibility = View.GONE
            itemView.findViewById<ImageView>(Id.icon).setImageResource(BaseRoomLiveRankFragment.RANK_ICONS[item.rank])
        }
        if (item.face != null && item.face.isNotEmpty()) {
            ImageLoader.getInstance().loadImage(item.face, itemView.findViewById<StaticImageView>(Id.avatar))
        } else {
            // Clearing the avatar stops a recycled row from keeping the previous user's picture.
            itemView.findViewById<StaticImageView>(Id.avatar).setImageDrawable(null)
        }
        // The border bitmap comes from the factory's callback and is keyed by guard level; a null
        // result clears the frame.
        itemView.findViewById<StaticImageView>(Id.avatar_frame).setImageBitmap(generateBorder(item.guardLevel))
        LiveTextFormatter.setSpannedText(itemView.findViewById<TintTextView>(Id.medal), item.color, item.medalName,
                item.level, GuardResources.paddingSmall, GuardResources.paddingTiny, item.targetId)
        itemView.findViewById<TintTextView>(Id.name).text = item.uname
        // A background is set in every branch, so a recycled row does not keep an earlier self
        // highlight. Only isSelf == 1 counts as the viewer.
        if (item.isSelf == 1) {
            if (inDialog) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, Colors.live_room_rank_my_rank_trans_color))
            } else {
                itemView.setBackgroundColor(ThemeUtils.getColor(itemView.context, Colors.theme_color_common_bg))
            }
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        // The listener captures this item's uid, and each rebind replaces it.
        itemView.setOnClickListener ({clickCallback.invoke(item.uid)})
    }

    class MedalRankFactory(private val inDialog: Boolean,
                           private val clickCallback: (Long) -> Unit,
                           private val generateBorder: (Int) -> Bitmap?) : ItemDelegate<BiliLiveMedalRank.LiveMedalRankItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<BiliLiveMedalRank.LiveMedalRankItem> {
            return MedalRankViewHolder(parent.inflate2(Layout2.bili_app_list_item_live_fans_rank_v3), inDialog, clickCallback, generateBorder)
        }
    }
}
