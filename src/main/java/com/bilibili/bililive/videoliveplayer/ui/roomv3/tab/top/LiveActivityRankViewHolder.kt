/*
 * Binds one entry of an activity rank list into a row inflated from
 * bili_app_list_item_live_feed_rank_v3, and provides the ItemDelegate factory that creates these
 * rows. The Factory captures the dialog flag, the click callback and the border generator once and
 * hands them to every holder it builds, so all rows from one factory share one styling mode.
 * bindItem forwards to bindRankItem, which sets the row's rank, avatar, frame, name, score and
 * background from the item on each call.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.R
import app.player.ThemeUtils
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveActivityRank
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * inDialog picks the dialog text colours and highlight colour, clickCallback receives the entry's
 * uid, and generateBorder turns a guard level into the avatar frame bitmap, which may be null.
 */
class LiveActivityRankViewHolder(itemView: View, private val inDialog: Boolean,
                                 private val clickCallback: (mid: Long) -> Unit,
                                 private val generateBorder: (guardLevel: Int) -> Bitmap?) : ItemViewHolder<BiliLiveActivityRank.LiveActivityRankItem>(itemView) {

    override fun bindItem(item: BiliLiveActivityRank.LiveActivityRankItem) {
        bindRankItem(item)
    }

    fun bindRankItem(item: BiliLiveActivityRank.LiveActivityRankItem) {
        // Dialog colours are applied only when the flag is set; otherwise the text keeps its
        // layout colours, and because the flag is fixed per holder a recycled row never needs them
        // undone.
        if (inDialog) {
            itemView.findViewById<TintTextView>(R.id.rank).setTextColor(ContextCompat.getColor(itemView.context, R.color.theme_color_live_text_minor_light))
            itemView.findViewById<TextView>(R.id.name).setTextColor(ContextCompat.getColor(itemView.context, R.color.live_room_rank_dialog_trans_color))
            itemView.findViewById<TintTextView>(R.id.num).setTextColor(ContextCompat.getColor(itemView.context, R.color.live_room_rank_count_gray))
        }

        // Ranks 1 to 3 show a medal image instead of the number; both views get their visibility
        // in each branch so a recycled row shows exactly one of them.
        if (item.rank in 1..3) {
            itemView.findViewById<ImageView>(R.id.rank_icon).visibility = View.VISIBLE
            itemView.findViewById<TintTextView>(R.id.rank).visibility = View.GONE

            // The rank itself is the index, so rank 2 reads RANK_ICONS[2].
            val rankIcon = BaseRoomLiveRankFragment.RANK_ICONS[item.rank]
            itemView.findViewById<ImageView>(R.id.rank_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context,
                    rankIcon))
        } else {
            itemView.findViewById<ImageView>(R.id.rank_icon).visibility = View.GONE
            itemView.findViewById<TintTextView>(R.id.rank).visibility = View.VISIBLE

            // A rank of zero or below shows a single space rather than a number.
            itemView.findViewById<TintTextView>(R.id.rank).text = if (item.rank > 0) {
                item.rank.toString()
            } else {
                " "
            }

        }

        // A null or empty face URL skips the avatar load and clears the avatar view.
        if (item.face != null && item.face.isNotEmpty()) {
            ImageLoader.getInstance().loadImage(item.face, itemView.findViewById(R.id.avatar))
        } else {
            itemView.findViewById<StaticImageView>(R.id.avatar).setImageDrawable(null)
        }

        // The frame is set on every bind from the guard level, so a null bitmap leaves it empty
        // instead of keeping a previous row's frame.
        itemView.findViewById<StaticImageView>(R.id.avatar_frame).setImageBitmap(generateBorder(item.guardLevel))
        itemView.findViewById<TextView>(R.id.name).text = item.uname
        // For example a score of 1234567890 is ten characters and is replaced by the label, while
        // 999999999 is shown as it is.
        var rankCount = item.score.toString()
        // Scores longer than nine digits are shown as a fixed label instead
        if (rankCount.length > 9) {
            rankCount = itemView.context.getString(R.string.live_more_than_ten_million)
        }
        itemView.findViewById<TintTextView>(R.id.num).text = rankCount

        // The coin icon loads only when both the coin object and its src are present.
        if (item.coinUrl != null && item.coinUrl.src != null) {
            ImageLoader.getInstance().loadImage(item.coinUrl.src, itemView.findViewById(R.id.num_icon))
        }

        // Entries with isSelf equal to 1 get a dialog-specific or themed background; every other
        // row is reset to transparent so a recycled row drops an earlier highlight.
        if (item.isSelf == 1) {
            if (inDialog) itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.live_room_rank_my_rank_trans_color))
            else
                itemView.setBackgroundColor(ThemeUtils.getColorById(itemView.context, R.color.theme_color_common_bg))
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }

        // Avatar, frame and name all report the same uid; the listeners are replaced on each bind,
        // so a click reports the item currently bound.
        itemView.findViewById<StaticImageView>(R.id.avatar).setOnClickListener {
            clickCallback(item.uid)
        }

        itemView.findViewById<StaticImageView>(R.id.avatar_frame).setOnClickListener {
            clickCallback(item.uid)
        }

        itemView.findViewById<TextView>(R.id.name).setOnClickListener {
            clickCallback(item.uid)
        }
    }

    /**
     * Each row it creates gets a fresh inflation of the rank layout and the factory's own dialog
     * flag, callback and border generator.
     */
    class Factory(private val inDialog: Boolean,
                  private val clickCallback: (Long) -> Unit,
                  private val generateBorder: (Int) -> Bitmap?) : ItemDelegate<BiliLiveActivityRank.LiveActivityRankItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<BiliLiveActivityRank.LiveActivityRankItem> =
                LiveActivityRankViewHolder(parent.inflate2(R.layout.bili_app_list_item_live_feed_rank_v3), inDialog,
                        clickCallback, generateBorder)

    }
}
