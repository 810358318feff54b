/*
 * Appends another batch of cards to a RecommendModule, removes duplicates, then runs the callback.
 * exchangeLoaded is set and the callback runs on every call, even for a null or empty list.
 * Merging happens only when module.cards is a MutableList.
 */
package com.bilibili.bangumi.ui.page.entrance

import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import rx.functions.Action1

internal class CardMerger(private val module: RecommendModule, val callback: () -> Unit) : Action1<List<CommonCard?>?> {
    override fun call(cardList: List<CommonCard?>?) {
        module.exchangeLoaded = true
        if (cardList != null && cardList.isNotEmpty()) {
            // addAll changes the existing list in place, and then module.cards is replaced by a
            // new filtered list.
            if (module.cards != null && module.cards is MutableList<*>) {
                (module.cards as MutableList<CommonCard?>).addAll(cardList)
                // Keys are seasonId and itemId joined by "_", and the first card with each key
                // wins, keeping the order. For example, existing [A(s1,i1)] plus new [A2(s1,i1),
                // B(s2,i2)] gives [A, B].
                module.cards = run {
                    val ids: MutableSet<String> = HashSet()
                    val filteredCards: MutableList<CommonCard?> = ArrayList()
                    for (card in module.cards as MutableList<CommonCard?>) {
                        // A null card gets the key "null_null", so only the first null card is
                        // kept.
                        val id = card?.seasonId.toString() + "_" + card?.itemId
                        if (ids.add(id)) {
                            filteredCards.add(card)
                        }
                    }
                    filteredCards
                }
            }
        }
        callback.invoke()
    }
}
