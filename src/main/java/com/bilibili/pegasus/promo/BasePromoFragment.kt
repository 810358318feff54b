/*
 * Base fragment for a feed list that turns card actions into list edits, server reports and
 * sign-in-gated follow-ups, and loads more data as the user scrolls. onAction sends each
 * ActionCard to a handler chosen by its actionId, and the handlers change cardManager and adapter
 * together through insertCard and removeCard. Like and feedback actions store a pending action
 * with its parameters, open login, and onChange runs them on the next SIGN_IN event. The account
 * subscription opened in onCreate is closed in onDestroy, and subclasses supply paging through the
 * abstract methods that ScrollListener calls.
 */
package com.bilibili.pegasus.promo

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import app.player.AppResources4
import app.player.SpmidParamsKt.spmidForType
import com.bilibili.app.comm.list.common.widget.EventBusFragment
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.bilifeed.card.ActionListener
import com.bilibili.bilifeed.card.Card2
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.adcommon.basic.model.DislikeReason
import com.bilibili.pegasus.card.base.ActionCard
import com.bilibili.pegasus.card.base.CardManager
import com.bilibili.pegasus.promo.index.PromoIndexAdapter
import com.bilibili.pegasus.router.AdRouter
import com.bilibili.pegasus.router.PegasusRouter

abstract class BasePromoFragment<T : CardManager> : EventBusFragment(), ActionListener<ActionCard>, AccountListener {
    companion object {
        /**
         * Non-zero codes stored in pendingAction; 0 means nothing is waiting for sign-in.
         */
        private const val PROMO_ACTION_OPEN_FEEDBACK = 1
        private const val PROMO_ACTION_LIKE = 2
        /**
         * Keys into pendingParams, read back in onChange by the matching pending action.
         */
        private const val PARAM_FEEDBACK_URL = "param_feedback_url"
        private const val PARAM_AID = "param_avid"
    }

    protected lateinit var adapter: PromoIndexAdapter
    protected lateinit var cardManager: T
    protected var recyclerView: RecyclerView? = null

    // Action to resume once the user has signed in
    private var pendingAction = 0
    /**
     * Set together with pendingAction by onOpenFeedback and onLike, and cleared with it at the end
     * of every onChange call.
     */
    private var pendingParams: Map<String, String>? = null

    /**
     * Only removeCard changes this list here, dropping the entry at the same position it removes
     * from the adapter.
     */
    protected val items = mutableListOf<BasicIndexItem>()
    protected var canScroll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onDestroy unsubscribes from the same three topics, so onChange only runs while the
        // fragment is created.
        BiliAccount.get(context).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT, Topic.TOKEN_INVALID)
    }

    /**
     * Nothing runs when activityDie() returns true, and an actionId not listed below is ignored.
     */
    override fun onAction(action: ActionCard) {
        if (activityDie()) {
            return
        }

        when (action.actionId) {
            9 -> {
                onLike(action)
            }
            2 -> {
                onDislike(action)
            }
            3 -> {
                onDislikeSilently(action)
            }
            4 -> {
                onRemoveCardAction(action)
            }
            5 -> {
                onInsertCardAction(action)
            }
            8 -> {
                onOpenFeedback(action)
            }
            10 -> {
                updateCanScroll(action)
            }
        }
    }

    private fun updateCanScroll(card: ActionCard) {
        // Only an Int extra equal to 1 gives true, so a missing or non-Int extra turns scrolling
        // off.
        canScroll = (card.getExtra("action:feed:can_scroll") as? Int) == 1
    }

    /**
     * Both the position and the feed extra must be present with the right types, or nothing is
     * inserted.
     */
    private fun onInsertCardAction(card: ActionCard) {
        (card.getExtra("action:adapter:position") as? Int)?.let { position ->
            (card.getExtra("action:feed") as? BasicIndexItem)?.let { feed ->
                insertCard(position, feed)
            }
        }
    }

    /**
     * Needs the feedback type, position and feed extras; if any is missing or of another type,
     * nothing happens, including onActionCompleted.
     */
    protected open fun onDislike(action: ActionCard) {
        (action.getExtra("action:feed:feedback_type") as? Int)?.let { type ->
            (action.getExtra("action:adapter:position") as? Int)?.let { position ->
                (action.getExtra("action:feed") as? BasicIndexItem)?.let { feed ->
                    val viewType = (action.getExtra("action:feed:view_type") as? Int) ?: 0
                    // The view type defaults to 0 when absent; only a card that is not available
                    // but is special is removed, and every other case inserts the feed at the
                    // position.
                    if (cardManager.isAvailable(viewType)) {
                        insertCard(position, feed)
                    } else if (cardManager.isSpecialCard(viewType)) {
                        removeCard(position)
                    } else {
                        insertCard(position, feed)
                    }

                    // Type 0 is a dislike and type 1 is feedback; any other value shows no toast
                    // and sends no report.
                    when (type) {
                        0 -> {
                            ToastHelper.show(applicationContext, AppResources4.string.index_feed_dislike_hint)
                            (action.getExtra("action:feed:dislike_reason") as DislikeReason?).let {
                                val account = BiliAccount.get(context)
                                if (account.isLoggedIn() && !feed.isADCard()) {
                                    PegasusRequests.reportItemClick(feed, it?.id?.toString(), null, spmidForType(getFromType()))
                                }
                            }
                        }
                        1 -> {
                            ToastHelper.show(applicationContext, AppResources4.string.index_feed_feedback_msg)
                            (action.getExtra("action:feed:feedback_reason") as DislikeReason?).let {
                                val account = BiliAccount.get(context)
                                if (account.isLoggedIn()) {
                                    PegasusRequests.reportItemClick(feed, null, it?.id?.toString(), spmidForType(getFromType()))
                                }
                            }
                        }
                    }
                    // Runs once the three extras are present, whatever the type value.
                    onActionCompleted()
                }
            }
        }
    }

    /**
     * Like onDislike but with no toast and no onActionCompleted call, and it always inserts the
     * feed at the position.
     */
    protected open fun onDislikeSilently(action: ActionCard) {
        (action.getExtra("action:feed:feedback_type") as? Int)?.let { type ->
            (action.getExtra("action:feed") as? BasicIndexItem)?.let { feed ->
                (action.getExtra("action:adapter:position") as? Int)?.let { position ->
                    insertCard(position, feed)
                    when (type) {
                        0 -> {
                            if (feed.isADCard()) {
                                (action.getExtra("action:feed:dislike_reason_id") as? Int ?: 0).let { reasonId ->
                                    AdRouter.reportCancelDislike(feed.adInfo, feed.cardGoto, reasonId)
                                }
                            } else {
                                // Non-ad dislikes are only sent for a signed-in account, with the
                                // reason id as a string, for example 7 becomes "7".
                                BiliAccount.get(context).let { account ->
                                    if (account.isLoggedIn()) {
                                        PegasusRequests.dislikeItem(feed, (action.getExtra("action:feed:dislike_reason_id") as? Int ?: 0).toString(), null, null)
                                    }
                                }
                            }
                        }
                        1 -> {
                            (action.getExtra("action:feed:feedback_reason") as DislikeReason?).let { reason ->
                                val account = BiliAccount.get(context)
                                if (account.isLoggedIn()) {
                                    PegasusRequests.dislikeItem(feed, null, reason?.id?.toString(), null)
                                }
                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * Repeats the activityDie() check, so it also holds when a subclass calls this outside
     * onAction.
     */
    protected open fun onRemoveCardAction(action: ActionCard) {
        if (activityDie()) {
            return
        }
        // 移除卡片
        (action.getExtra("action:adapter:position") as? Int)?.let { index ->
            removeCard(index)
        }
    }

    private fun onOpenFeedback(card: ActionCard) {
        // Records the action before opening login; onChange runs it only if the next account
        // topic is SIGN_IN.
        pendingAction = PROMO_ACTION_OPEN_FEEDBACK

        pendingParams = mutableMapOf<String, String>().apply {
            put(PARAM_FEEDBACK_URL, card.getExtra("action:feed:feedback_url") as? String ?: "")
        }

        // Login opens whatever the current sign-in state is; the stored action runs only when a
        // SIGN_IN event follows.
        PegasusRouter.openLogin(context)
    }

    private fun onLike(card: ActionCard) {
        // Shares the pending slot with feedback, so a later like or feedback replaces an earlier
        // one that has not run yet.
        pendingAction = PROMO_ACTION_LIKE

        pendingParams = mutableMapOf<String, String>().apply {
            put(PARAM_AID, card.getExtra("action:feed:avid") as? String ?: "")
        }

        PegasusRouter.openLogin(context)
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun insertCard(position: Int, feed: BasicIndexItem) {
        // A negative position is ignored before a card is created.
        if (position < 0) {
            return
        }
        val card = cardManager.createCard(feed, this)
        // Only positions strictly below itemCount are inserted: with 10 items, position 9 is
        // inserted but 10 is skipped, and the created card is then dropped.
        if (position < adapter.itemCount) {
            cardManager.insertCard(position, card)
            adapter.notifyItemInserted(position)
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun addCards(data: List<BasicIndexItem>?): Int {
        // Returns how many cards were added; null or empty input returns 0. Cards go only into
        // cardManager, and the caller must notify the adapter.
        if (data.isNullOrEmpty()) {
            return 0
        }

        var count = 0
        data.let { list ->
            for (index in 0 until list.count()) {
                val feed = list[index]
                val card = cardManager.createCard(feed, this)
                cardManager.addCard(card)
                ++count
            }
        }
        return count
    }

    override fun onDestroy() {
        super.onDestroy()
        BiliAccount.get(context).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT, Topic.TOKEN_INVALID)
    }

    protected open fun removeCard(position: Int) {
        if (position < 0) {
            return
        }
        // The adapter and items are checked apart, so each is only changed where the position is
        // in range for it.
        if (position < adapter.itemCount) {
            cardManager.removeCardAt(position)
            adapter.notifyItemRemoved(position)
        }
        if (items.size > position) {
            items.removeAt(position)
        }
    }

    protected open fun onActionCompleted() {
    }

    /**
     * Only SIGN_IN runs the stored action; SIGN_OUT, TOKEN_INVALID or null fall through and only
     * clear it below.
     */
    override fun onChange(topic: Topic?) {
        when (topic) {
            Topic.SIGN_IN -> {
                when (pendingAction) {
                    PROMO_ACTION_OPEN_FEEDBACK -> {
                        pendingParams?.get(PARAM_FEEDBACK_URL)?.let {
                            PegasusRouter.openUrl(context, it, spmid = spmidForType(getFromType()))
                        }
                    }

                    PROMO_ACTION_LIKE -> {
                        pendingParams?.get(PARAM_AID)?.let {
                            // A blank aid, such as the empty default stored when the extra is
                            // missing, sends no like request and shows no toast.
                            if (it.isNotBlank()) {
                                PegasusRequests.likeVideo2(it, true, spmidForType(getFromType()))
                                ToastHelper.show(context, AppResources4.string.pegasus_recommend_like_success)
                            }
                        }
                    }
                }
            }
            else -> {
            }
        }

        // Cleared on every topic, so a sign-out or token event before sign-in discards the pending
        // action.
        pendingAction = 0
        pendingParams = null
    }

    protected abstract fun hasNextPage(): Boolean

    protected abstract fun loadMore()

    protected abstract fun canLoadMore(): Boolean

    protected abstract fun getFromType(): Int

    open fun onScrollChanged(recyclerView: RecyclerView, state: Int) {
    }

    // Requests the next page once the last visible child is near the end of the list
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Allows one loadMore per scroll gesture; onScrollStateChanged resets it on each state
         * change.
         */
        private var loadTriggered = false
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // RecyclerView calls onScrolled with zero deltas after a layout pass; this is passed
            // on to subclasses as an idle state.
            if (dx == 0 && dy == 0) {
                onScrollChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE)
            }
            if (!loadTriggered) {
                var lastItem = recyclerView.childCount
                // The size check comes first, so with no children the paging callbacks are not
                // consulted.
                if (lastItem > 0 && canLoadMore() && hasNextPage()) {
                    lastItem -= 1
                    val lastItemView = recyclerView.getChildAt(lastItem)
                    val outerAdapter = recyclerView.adapter
                    // Loads when the last attached child is within the last three adapter
                    // positions: with 20 items, position 17 or higher triggers.
                    if (recyclerView.getChildAdapterPosition(lastItemView) >= outerAdapter!!.itemCount - 3) {
                        loadMore()
                        loadTriggered = true
                    }
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Each state change re-arms loading before subclasses see the new state.
            loadTriggered = false
            onScrollChanged(recyclerView, newState)
        }
    }
}
