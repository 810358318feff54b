/*
 * Callbacks for a gift panel opening, closing and confirming a chosen gift.
 */
package app.player

import com.bilibili.norraria.live.beans.NorraRiaGiftConfig

interface GiftPanelListener {

    fun onGiftConfirmed(gift: NorraRiaGiftConfig, featureIds: IntArray, badgeImage: String)

    fun onClose()

    fun onOpen()
}
