/*
 * Works like OnePicV2Card but is registered as CardTypes2.onePicV2Simple() with the one_pic_v2_new
 * layout, and is still bound by the shared OnePicV3Holder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup

import app.player.AppResources4

import com.bilibili.pegasus.api.modelv2.OnePicV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class OnePicV2NewCard : BaseCard<OnePicV3Holder, OnePicV3Item>() {

    override val viewType: Int get() = CardTypes2.onePicV2Simple()

    companion object {

        // This layout must also provide every id that OnePicV3Holder looks up, or holder
        // construction fails.
        fun createHolder(parent: ViewGroup): OnePicV3Holder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(AppResources4.layout.bili_pegasus_list_item_one_pic_v2_new,
                             parent, false)
            return OnePicV3Holder(view)
        }
    }
}
