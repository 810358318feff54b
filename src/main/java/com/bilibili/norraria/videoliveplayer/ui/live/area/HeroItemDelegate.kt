/*
 * Turns Hero items into list rows: createViewHolder inflates the given layout under the parent and
 * returns a holder whose bindItem passes itself and the item to the supplied binder, so the
 * caller's lambda does all binding.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage.Hero

class HeroItemDelegate(private val binder: (ItemViewHolder<Hero>, Hero) -> Unit,
                       private val layoutRes: Int) : ItemDelegate<Hero>() {

    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<Hero> {
        return object : ItemViewHolder<Hero>(parent.inflate2(layoutRes)) {
            override fun bindItem(item: Hero) {
                binder(this, item)
            }
        }
    }
}
