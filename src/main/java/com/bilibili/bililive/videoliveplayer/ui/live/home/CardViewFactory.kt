/*
 * Creates a new LiveAreaVideoCard from the parent's context for each view holder the adapter
 * needs.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.view.ViewGroup
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard

internal object CardViewFactory : (ViewGroup) -> LiveAreaVideoCard {

    override fun invoke(parent: ViewGroup): LiveAreaVideoCard {
        return LiveAreaVideoCard(parent.context)
    }
}
