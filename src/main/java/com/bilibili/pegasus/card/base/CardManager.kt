package com.bilibili.pegasus.card.base

import android.support.v4.app.Fragment
import android.view.ViewGroup
import com.bilibili.bilifeed.card.Card2
import com.bilibili.bilifeed.card.CardAdapter
import com.bilibili.bilifeed.card.CardFactory
import com.bilibili.bilifeed.card.CardViewHolder
import com.bilibili.pegasus.api.model.BasicIndexItem

/**
 * The cards of one feed list. Each item becomes a card through the factory; each holder the
 * factory makes gets this list's action helper and fragment. pageType is the list's page (1 the
 * home feed, 3 a channel), which picks the template of a dynamic card and the helper's reports.
 */
abstract class CardManager(private val factory: CardFactory, private val pageType: Int) :
        CardAdapter<Card2<*, *>, BasicIndexItem, BaseCardHolder<BasicIndexItem>>() {

    private var fragment: Fragment? = null
    private var actionHelper: CardActionHelper? = null

    /** The helper that routes the clicks, menus and reports of this list's cards. */
    abstract fun createItem(): CardActionHelper

    /** Whether the view type shows in the list's v1 style (the template says so, or it needs none). */
    open fun isAvailable(viewType: Int): Boolean = true

    open fun isSpecialCard(viewType: Int): Boolean = false

    open fun isVisibleCard(viewType: Int): Boolean = false

    open fun isHeaderType(viewType: Int): Boolean = false

    open fun isSmallCoverType(viewType: Int): Boolean = false

    open fun isPlaceholderType(viewType: Int): Boolean = false

    open fun isDetailType(viewType: Int): Boolean = false

    open fun showDivider(viewType: Int): Boolean = false

    /** The item's card (null where no card shows its type); its holders will get the fragment. */
    fun createCard(item: BasicIndexItem, fragment: Fragment): BaseCard<*, *>? {
        this.fragment = fragment
        return factory.createCard(item, item.viewType) as? BaseCard<*, *>
    }

    fun insertCard(position: Int, card: Card2<*, *>?) {
        if (card != null) {
            cards.add(position, card)
        }
    }

    /** Builds the card at position anew from its item, so that it shows the item's current state. */
    fun updateItem(position: Int) {
        val item = cards.getOrNull(position)?.data as? BasicIndexItem ?: return
        setCard(position, factory.createCard(item, item.viewType))
    }

    fun clearItems() {
        clearCards()
    }

    /** The list's action helper, made once, that every holder of the list gets. */
    fun getCardContext(): CardActionHelper = actionHelper ?: createItem().also { actionHelper = it }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder<*>? {
        val holder = factory.createViewHolder(parent, viewType, pageType)
        if (holder is BaseCardHolder<*>) {
            holder.actionHelper = getCardContext()
            holder.fragment = fragment
        }
        return holder
    }
}
