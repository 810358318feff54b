package com.bilibili.pegasus.api

import app.player.HtmlEscape
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.ADItem
import com.bilibili.pegasus.card.base.PegasusCardTypes

/**
 * Cleans titles of feed items. Non-ad items whose goto kind is not excluded are checked: an empty
 * title marks the item invalid, and any other title is HTML-escaped in place.
 */
class ItemFilter : AcceptHandler() {
    override fun accepts(data: BasicIndexItem): Boolean {
        return data !is ADItem && !isExcludedType(data.cardGotoType)
    }

    override fun handle(data: BasicIndexItem) {
        // Both null and empty titles invalidate the item.
        if (data.title.isNullOrEmpty()) {
            data.validateData = false
        } else {
            data.title = HtmlEscape.escape(data.title)
        }
    }

    /**
     * Compares hashed goto kinds because cardGotoType holds the hash of cardGoto, set during
     * parsing.
     */
    private fun isExcludedType(type: Int): Boolean {
        return type == PegasusCardTypes.bangumiRcmdHash ||
                type == PegasusCardTypes.loginHash ||
                type == PegasusCardTypes.bannerHash ||
                type == PegasusCardTypes.convergeHash ||
                type == PegasusCardTypes.playerHash ||
                type == PegasusCardTypes.entranceHash ||
                type == PegasusCardTypes.newsHash ||
                type == PegasusCardTypes.liveUpRcmdHash ||
                type == PegasusCardTypes.hottopicHash ||
                type == PegasusCardTypes.vipHash
    }
}
