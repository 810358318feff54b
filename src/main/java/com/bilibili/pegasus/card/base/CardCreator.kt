/*
 * Extends CardFactory with a nullable string card key, which FeedCardItem uses to look up its feed
 * template.
 */
package com.bilibili.pegasus.card.base

import com.bilibili.bilifeed.card.CardFactory

interface CardCreator : CardFactory {
    fun getCardKey(): String?
}
