/*
 * Runnable that tells the selector's adapter a gift config was clicked, so it can be posted to run
 * later.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift

import com.bilibili.norraria.live.beans.NorraRiaGiftConfig

internal class GiftSelectRunnable(private val config: NorraRiaGiftConfig, private val selector: LiveHorizontalPropSelector) : Runnable {

    override fun run() {
        selector.adapter.notifyGiftClick(config)
    }
}
