/*
 * Binds one rank row from a `BiliLiveMobileRank.RankItem`. `bindItem` delegates to the open
 * `bindRankItem`, so subclasses can change or extend the binding. Ranks 1 to 3 show an icon from
 * `BaseRoomLiveRankFragment.RANK_ICONS`, and other ranks show text. The avatar, the guard-level
 * frame from `generateBorder`, the name and the score are filled in, and the background marks the
 * current user. `inDialog` switches text and highlight colors for dialog display. Taps on the
 * avatar, the frame or the name pass the item's uid to `clickCallback`.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.ResourceIds6 as R
import app.player.ThemeUtils
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

open class RankItemViewHolder(
    itemView: View,
    private val inDialog: Boolean,
    private val clickCallback: (Long) -> Unit,
    private val generateBorder: (Int) -> Bitmap?
) : ItemViewHolder<BiliLiveMobileRank.RankItem>(itemView) {

    override fun bindItem(item: BiliLiveMobileRank.RankItem) {
        bindRankItem(item)
    }

    open fun bindRankItem(item: BiliLiveMobileRank.RankItem) {
        // `inDialog` is fixed for the holder's lifetime, so colors set only in this branch never
        // need resetting when the row is rebound.
        if (inDialog) {
            itemView.findViewById<TintTextView>(R.id.rank).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.theme_color_live_text_minor_light
                )
            )
            itemView.findViewById<TextView>(R.id.name).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.live_room_rank_dialog_trans_color
                )
            )
            itemView.findViewById<TintTextView>(R.id.num).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.live_room_rank_count_gray
                )
            )
        }

        // The icon array is indexed by the rank value itself, so it needs entries at indexes 1 to
        // 3; rank 2 reads `RANK_ICONS[2]`. Both branches set visibility for both views, so a
        // reused row never shows both the icon and the number.
        when (item.rank) {
            in 1..3 -> {
                itemView.findViewById<ImageView>(R.id.rank_icon).visibility = View.VISIBLE
                itemView.findViewById<TintTextView>(R.id.rank).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.rank_icon).setImageDrawable(
                    ContextCompat.getDrawable(
                        itemView.context, BaseRoomLiveRankFragment.RANK_ICONS[item.rank]
                    )
                )
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.rank_icon).visibility = View.GONE
                itemView.findViewById<TintTextView>(R.id.rank).visibility = View.VISIBLE
                // A rank of zero or below keeps the text view visible but shows a single space
                // rather than a number.
                itemView.findViewById<TintTextView>(R.id.rank).text =
                    if (item.rank > 0) item.rank.toString() else " "
            }
        }
        // An empty face skips loading and clears the avatar view.
        if (item.face.isNotEmpty()) {
            ImageLoader.getInstance().loadImage(
                item.face, itemView.findViewById<StaticImageView>(R.id.avatar)
            )
        } else {
            itemView.findViewById<StaticImageView>(R.id.avatar).setImageDrawable(null)
        }

        // The frame is set on every bind, so a recycled row does not keep the previous user's
        // frame.
        itemView.findViewById<StaticImageView>(R.id.avatar_frame).setImageBitmap(generateBorder(item.guardLevel))

        itemView.findViewById<TextView>(R.id.name).text = item.uname

        // The check uses the string's length: 1234567890 has ten characters and shows the resource
        // string, while 999999999 shows as is.
        val num = item.score.toString()
        itemView.findViewById<TintTextView>(R.id.num).text = when {
            num.length > 9 -> itemView.context.getString(R.string.live_more_than_ten_million)
            else -> num
        }

        // `isSelf` is an `Int`, and only the value 1 marks the current user. Every branch sets a
        // background, so a reused row drops an earlier highlight.
        if (item.isSelf == 1) {
            if (inDialog) {
                itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.live_room_rank_my_rank_trans_color
                    )
                )
            } else {
                itemView.setBackgroundColor(
                    ThemeUtils.getThemeColor(
                        itemView.context,
                        R.color.theme_color_common_bg
                    )
                )
            }
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
        // The listeners are replaced on each bind, so they capture the uid of the item currently
        // shown rather than the one bound earlier.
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
}
