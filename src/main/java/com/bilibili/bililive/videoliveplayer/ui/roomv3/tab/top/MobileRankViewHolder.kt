/*
 * Binds gold-seed rank items with RankItemViewHolder's row logic and then sets the number icon to
 * the gold seed drawable. MobileRankFactory inflates the feed rank layout and passes the dialog
 * flag and both callbacks to each holder.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import app.player.ResourceIds6.Drawable2
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout2
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import com.bilibili.lib.image.drawee.StaticImageView

class MobileRankViewHolder(itemView: View,
                           inDialog: Boolean,
                           clickCallback: (Long) -> Unit,
                           generateBorder: (Int) -> Bitmap?) : RankItemViewHolder(itemView, inDialog, clickCallback, generateBorder) {
    override fun bindRankItem(item: BiliLiveMobileRank.RankItem) {
        super.bindRankItem(item)
        // Set after the super call, so this icon is what the row ends up with whatever the base
        // bind did to num_icon.
        itemView.findViewById<StaticImageView>(Id.num_icon).setImageResource(Drawable2.ic_live_rank_gold_seeds)
    }

    /**
     * 金瓜子
     */
    class MobileRankFactory(private val inDialog: Boolean,
                            private val clickCallback: (Long) -> Unit,
                            private val generateBorder: (Int) -> Bitmap?) : ItemDelegate<BiliLiveMobileRank.RankItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<BiliLiveMobileRank.RankItem> {
            return MobileRankViewHolder(parent.inflate2(Layout2.bili_app_list_item_live_feed_rank_v3), inDialog, clickCallback, generateBorder)
        }
    }
}
