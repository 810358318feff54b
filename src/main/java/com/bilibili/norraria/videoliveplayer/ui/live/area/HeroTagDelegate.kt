/*
 * Does for HeroTag.HeroGroup rows what the Hero delegate does for heroes: createViewHolder
 * inflates layoutRes into the parent, and the returned holder's bindItem forwards itself and the
 * group to the binder lambda, which fills the row's views.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.HeroTag

class HeroTagDelegate(private val binder: (ItemViewHolder<HeroTag.HeroGroup>, HeroTag.HeroGroup) -> Unit,
                      private val layoutRes: Int) : ItemDelegate<HeroTag.HeroGroup>() {
    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<HeroTag.HeroGroup> {
        return object : ItemViewHolder<HeroTag.HeroGroup>(parent.inflate2(layoutRes)) {
            override fun bindItem(item: HeroTag.HeroGroup) {
                binder(this, item)
            }
        }
    }
}
