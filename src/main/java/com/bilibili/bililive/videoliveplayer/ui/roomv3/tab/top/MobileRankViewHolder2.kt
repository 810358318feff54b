/*
 * Shows a mobile rank entry in the same row layout as the activity rank list, reusing
 * RankItemViewHolder's binding and changing only the icon beside the score. The Factory passes its
 * dialog flag, click callback and border generator to each holder it inflates.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.lib.image.drawee.StaticImageView

class MobileRankViewHolder2(itemView: View, inDialog: Boolean,
                            clickCallback: (mid: Long) -> Unit,
                            generateBorder: (guardLevel: Int) -> Bitmap?) :
        RankItemViewHolder(itemView, inDialog, clickCallback, generateBorder) {

    override fun bindItem(item: BiliLiveMobileRank.RankItem) {
        bindRankItem(item)
    }

    override fun bindRankItem(item: BiliLiveMobileRank.RankItem) {
        // The inherited binding runs first so that setting num_icon afterwards replaces any image
        // it placed there; reversing the order would let the parent's image win.
        super.bindRankItem(item)
        itemView.findViewById<StaticImageView>(R.id.num_icon).setImageResource(R.drawable.ic_rank_seeds)
    }

    class Factory(private val inDialog: Boolean,
                  private val clickCallback: (Long) -> Unit,
                  private val generateBorder: (Int) -> Bitmap?) : ItemDelegate<BiliLiveMobileRank.RankItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<BiliLiveMobileRank.RankItem> =
                MobileRankViewHolder2(parent.inflate2(R.layout.bili_app_list_item_live_feed_rank_v3), inDialog, clickCallback, generateBorder)
    }

}
