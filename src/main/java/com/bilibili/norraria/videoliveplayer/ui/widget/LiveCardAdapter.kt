/*
 * Adapts live home-page cards to the generic card adapter by copying each Card's fields into a
 * CardItem. A broadcasetType of 1 becomes a true flag, and the card's own hide-online decision is
 * passed through.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

class LiveCardAdapter(context: Context) : BaseCardAdapter<NorraRiaHomePage.Card>(context, null) {

    override fun toCardItem(item: NorraRiaHomePage.Card): CardItem {
        return CardItem(
            item.cover, item.title, item.areaName, item.anchorName,
            item.onlineNumber, item.pendentList,
            item.broadcasetType == 1,
            item.shouldHideOnlineNumber()
        )
    }
}
