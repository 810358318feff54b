/*
 * Adapts CardManager to a converge feed. For every view type it answers false to header and
 * placeholder, and true to detail, divider and availability. Only smallCoverType counts as
 * small-cover. setItems replaces the whole card list by clearing it and then appending. addItems
 * appends one card per item, built by createCard with the given fragment.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.support.v4.app.Fragment
import com.bilibili.bilifeed.card.CardFactory
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.CardActionHelper
import com.bilibili.pegasus.card.base.CardManager

class ConvergeCardGroup(private val factory: CardFactory, private val viewType: Int) : CardManager(factory, viewType) {

    override fun createItem(): CardActionHelper {
        // Each item helper carries this group's viewType and a null second argument.
        return CardActionHelper(viewType, null)
    }

    override fun isHeaderType(viewType: Int): Boolean {
        return false
    }

    override fun isSmallCoverType(viewType: Int): Boolean {
        return viewType == smallCoverType
    }

    override fun isPlaceholderType(viewType: Int): Boolean {
        return false
    }

    override fun isDetailType(viewType: Int): Boolean {
        return true
    }

    override fun showDivider(viewType: Int): Boolean {
        return true
    }

    override fun isAvailable(viewType: Int): Boolean {
        return true
    }

    fun setItems(itemList: List<BasicIndexItem>, fragment: Fragment) {
        // Clearing first makes this a replacement; addItems on its own appends after the cards
        // already held, duplicates included.
        clearItems()
        addItems(itemList, fragment)
    }

    fun addItems(itemList: List<BasicIndexItem>, fragment: Fragment) {
        for (item in itemList) {
            val card = createCard(item, fragment)
            addCard(card)
        }
    }


}
