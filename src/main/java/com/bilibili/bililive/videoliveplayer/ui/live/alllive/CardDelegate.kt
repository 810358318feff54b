/*
 * Adapter delegate for NorraRiaV2 cards: each holder's view comes from factory, and every bind
 * forwards the holder and item to binder. The caller's lambda can therefore read the holder's
 * adapter position while binding.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.alllive

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2

class CardDelegate(
    private val binder: (ItemViewHolder<NorraRiaV2>, NorraRiaV2) -> Unit,
    private val factory: (ViewGroup) -> View
): ItemDelegate<NorraRiaV2>() {
    override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaV2> {
        return object : ItemViewHolder<NorraRiaV2>(factory.invoke(parent)) {
            override fun bindItem(item: NorraRiaV2) {
                binder(this, item)
            }
        }
    }
}
