/*
 * Pins a copy of the last topic header card scrolled past in fl_container above a RecyclerView,
 * and slides it up as the next header arrives. setCards must run first: it records header
 * positions into headerItems and headerCards, which onScrolled searches on each scroll. onScrolled
 * lazily builds one overlay from TopicCardFactory, rebinds it only when the chosen header changes,
 * and sets its translationY.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView

import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout

import app.player.DensityUtils2
import app.player.ErrorReporter2

import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.FollowingCardDescription
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicNewTypeHeaderCard
import com.bilibili.bplus.followingcard.card.topicCard.TopicCardFactory
import com.bilibili.magicasakura.widgets.TintFrameLayout

class TopicStickyHeader(private val fl_container: TintFrameLayout) : RecyclerView.OnScrollListener() {
    /**
     * Sorted by adapter position, because buildHeaderItems walks cards in order; findHeaderRange
     * relies on this order.
     */
    private val headerItems = arrayListOf<TopicHeaderItem>()
    private var cards: ArrayList<FollowingCard<*>>? = null
    /**
     * Built lazily on the first scroll that needs a header, then reused; hiding it never detaches
     * it.
     */
    private var container: FrameLayout? = null
    /**
     * Adapter position of the bound header, or -1 while the overlay is hidden.
     */
    private var shownIndex = -1

    // hash map to find header item from its position
    private val headerCards = hashMapOf<Int, TopicNewTypeHeaderCard>()

    /**
     * Resetting first sets shownIndex to -1, so the next scroll rebinds even if a header keeps the
     * same position in the new list.
     */
    fun setCards(cards: ArrayList<FollowingCard<*>>) {
        this.cards = cards
        resetHeader()
        headerItems.clear()
        headerCards.clear()
        buildHeaderItems()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (cards == null) {
            return
        }
        if (headerItems.isEmpty()) {
            return
        }
        val lm = recyclerView.layoutManager as LinearLayoutManager
        val firstPos = lm.findFirstVisibleItemPosition()

        // E.g. headers at 2, 7 and 15 with firstPos 9 give showPos 7 and nextStickyIndex 2.
        val (showPos, nextStickyIndex) = findHeaderRange(firstPos, recyclerView, headerItems)
        if (showPos == -1) {
            if (shownIndex != -1) {
                resetHeader()
            }
        } else {
            try {
                if (container == null) {
                    container = FrameLayout(recyclerView.context)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        container?.elevation = DensityUtils2.dpToPx(container!!.context, 3f).toFloat()
                    }
                    val holder = TopicCardFactory.createHolder(recyclerView.context, container!!)
                    container?.addView(holder.itemView)
                    fl_container.addView(container, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                }
            } catch (e: Exception) {
                // Dropping the overlay lets the next scroll retry creating it.
                container = null
                return
            }
            if (shownIndex != showPos) {
                if (shownIndex == -1) {
                    container?.visibility = View.VISIBLE
                }
                container?.translationY = 0f
                bindHeader(container!!, showPos)
                shownIndex = showPos
            }
            // push the shown header up as the next header reaches it
            val lastItemIndex = headerItems[headerItems.size - 1].posi
            if (showPos != lastItemIndex) {
                val nextSticker = headerItems[nextStickyIndex]
                if (container != null) {
                    // The next header is not laid out yet, so it is too far down to reach the
                    // overlay.
                    if (recyclerView.findViewHolderForLayoutPosition(nextSticker.posi) == null) {
                        container?.translationY = 0f
                        return
                    }
                    val h = recyclerView.findViewHolderForLayoutPosition(nextSticker.posi)!!
                    val location = h.itemView.top
                    // E.g. overlay height 120 and next header top 80 give translationY -40, which
                    // moves the overlay up by the overlap.
                    if (location <= container!!.height) {
                        val shouldTrans = h.itemView.top - container!!.height
                        container?.translationY = shouldTrans.toFloat()
                    } else
                        container?.translationY = 0f
                }
            }
        }
    }

    fun resetHeader() {
        container?.visibility = View.GONE
        container?.translationY = 0f
        shownIndex = -1
    }

    /**
     * A missing headerCards entry or a failed bind is reported, and the overlay keeps its old
     * content.
     */
    private fun bindHeader(layout: FrameLayout, i: Int) {
        try {
            val headerCard = headerCards[i]
            TopicCardFactory.bindTopic(layout, headerCard!!)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }
    }


    /**
     * A card whose cardInfo is not a TopicNewTypeHeaderCard fails the cast, is reported and
     * skipped. Returns the same list it fills.
     */
    private fun buildHeaderItems(): ArrayList<TopicHeaderItem> {
        cards?.let {
            it.forEachIndexed { index, followingCard ->
                if (followingCard.description != null) {
                    try {
                        if (followingCard.description!!.type == -11020) {
                            val itemCard = followingCard.cardInfo as TopicNewTypeHeaderCard
                            headerItems.add(TopicHeaderItem(index, itemCard))
                            headerCards[index] = itemCard
                        }
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                }
            }
        }
        return headerItems
    }

    /**
     * Finds the last header at or before position and the list index of the header after it.
     * Before the first header it gives (-1, 0); at or after the last header it gives that header
     * with its own index.
     */
    private fun findHeaderRange(position: Int, recycler: RecyclerView, headers: ArrayList<TopicHeaderItem>): ShowPos {
        for ((i, item) in headers.withIndex()) {
            if (position < item.posi) {
                return if (i == 0) ShowPos(-1, 0)
                else ShowPos(headers[i - 1].posi, i)
            }
        }
        return ShowPos(headers.last().posi, headers.size - 1)
    }

}
