/*
 * Declares what a guard renew view needs from its host: price and name lookups by price index,
 * showing a summary and handling a renew tap.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center.guardrenew

import com.bilibili.norraria.videoliveplayer.net.beans.LiveGuardRenew

interface GuardRenewCallback {
    fun getPrice(priceIndex: Int): LiveGuardRenew.Price?

    fun getGuardName(priceIndex: Int): String

    fun showSummary(summary: LiveGuardRenew.RenewSummary)

    fun onRenewClicked(roomId: Long, entity: LiveGuardRenew.RenewEntity, anchorName: String)
}
