/*
 * Turns user actions on feed cards into navigation, tracking reports, server requests and
 * ActionCard dispatches to the card's holder. A card click runs through handleCardClick and
 * jumpToUri, which reports the click and then opens the route. The three-point menu is built from
 * the item's V3 entries when it has any, or else from its older entries, and its choices end in
 * reportDislike, reportFeedback or dislikeWithType. Inline playback runs from openPlayer through
 * playBangumi to a live, bangumi or plain-video path; these attach a player through the shared
 * ListPlayerManager instance and open the detail page when the player calls back. Besides the card
 * type and tracker, the helper keeps no state; the dislike type, reasons, timestamps and selected
 * flags it changes live on the item.
 */
package com.bilibili.pegasus.card.base

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.annotation.UiThread
import android.support.v4.app.Fragment
import android.util.Base64
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import app.player.CardReporter
import app.player.ChannelSubscribeCallback
import app.player.DanmakuOverlayManager
import app.player.FollowHelper
import app.player.ListPlayerManager
import app.player.LivePlayerParamsFactory
import app.player.PegasusConfig
import app.player.PegasusTabConfigKt
import app.player.PlayerEventListener
import app.player.PlayerParamsBuilder
import app.player.PlayerPositionListener
import app.player.R
import app.player.SpmidParamsKt
import app.player.StateCallback
import app.player.dpToPx
import app.player.isListEmpty
import app.player.isLoggedIn
import app.player.parseUri
import app.player.VisibilityUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.app.comm.list.common.widget.ListMenus
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.app.comm.list.widget.menu.BaseListMenuItem
import com.bilibili.app.comm.list.widget.menu.getArrowOffset
import com.bilibili.app.comm.list.widget.menu.getEdgeMargin
import com.bilibili.app.comm.list.widget.menu.getItemPadding
import com.bilibili.app.comm.list.widget.menu.showMenuAt
import com.bilibili.app.comm.list.widget.menu.IconTextMenuItem
import com.bilibili.bilifeed.card.CardViewHolder
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.mod.utils.NetworkStatus
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.menu.FloatMenuItem
import com.bilibili.lib.ui.menu.MenuItem2
import com.bilibili.lib.ui.menu.NormalMenuItem
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.model.HasAvatar
import com.bilibili.pegasus.api.model.HasDescButton
import com.bilibili.pegasus.api.model.HasLikeButton
import com.bilibili.pegasus.api.model.HasMask
import com.bilibili.pegasus.api.model.HasPlayerArgs
import com.bilibili.pegasus.api.modelv2.BannerItem
import com.bilibili.pegasus.api.modelv2.BasePlayerItem
import com.bilibili.pegasus.api.modelv2.DescButton
import com.bilibili.adcommon.basic.model.DislikeReason
import com.bilibili.pegasus.promo.PromoCardInfo
import com.bilibili.pegasus.router.AdRouter
import com.bilibili.pegasus.router.PegasusRouter
import com.bilibili.pegasus.widgets.FeedMenuHelper
import com.bilibili.relation.widget.FollowButton
import tv.danmaku.biliplayer.basic.context.PlayerParams

/**
 * Routes card clicks, menus, dislike/feedback, follow and inline playback for one card type. Most
 * results go to the holder as ActionCard codes (1 shown, 2 dislike, 3 feedback, 4 close, 5 undo, 7
 * interest, 8/9 login needed, 10 scroll).
 */
class CardActionHelper(private val cardType: Int, promo: PromoCardInfo?) {

    /**
     * Built once for each helper from the promo info and card type, so every report sent through
     * this class carries the same card type.
     */
    private val tracker: CardReporter = CardReporter(promo, cardType)

    fun getCardType() = cardType

    fun getTracker() = tracker

    /**
     * An explicit uri wins over data.uri. The route code read from the target uri picks the from
     * key when s is null, and decides which extras are sent. The click is always reported before
     * the route opens.
     */
    @JvmOverloads
    fun jumpToUri(context: Context?, data: BasicIndexItem, uri: Uri? = null, s: String? = null, spmid: String? = null, progressStr: String? = null) {
        // Example: with uri null and data.uri blank, the method returns at once, so no click is
        // reported and nothing opens.
        val targetUri = uri ?: if (when {
                    data.uri.isNullOrBlank() -> true
                    else -> false
                }) {
            return
        } else {
            Uri.parse(data.uri)
        }
        // One route code drives three things: the from key, the extras map, and the route argument
        // passed to openUri.
        val route = with(PegasusRouter) { targetUri.getJumpFromType() }
        // A caller's s replaces the lookup. getFromByType returns null for route codes it does not
        // list, and openUri then gets a null from key.
        val fromKey = s ?: getFromByType(route)
        val extra = mutableMapOf<String, String>()
        // Only route 1 adds an extra, and only when the item has a non-blank cover.
        when (route) {
            1 -> {
                if (!data.cover.isNullOrBlank()) {
                    extra["cover"] = data.cover!!
                }
            }
        }
        // spmid and progressStr are passed on as the tracker's spmidVal and fromSpm.
        reportItemEvents(data, spmid, progressStr)
        PegasusRouter.openUri(context, targetUri, fromKey,
                SpmidParamsKt.spmidForType(cardType), extra, route, module = data.goTo)
    }

    /**
     * For the large-cover view types, the method checks whether the shared inline player is
     * playing inside this card's container. Every other view type jumps with the default from key.
     */
    fun <T : BasicIndexItem> handleCardClick(holder: BaseCardHolder<T>) {
        val context = holder.itemView.context
        val data = holder.data
        when (holder.viewType) {
            CardTypes2.largeCoverV1(),
            CardTypes2.largeCoverV2(),
            CardTypes2.largeCoverV3(),
            CardTypes2.largeCoverV5(),
            CardTypes2.largeCoverV2Creator() -> {
                // jumpFrom stays null unless the card is not live and the player shares its
                // container. In that case the source tag replaces the from key that jumpToUri
                // would otherwise work out from the route.
                var jumpFrom: String? = null
                if (data is HasPlayerArgs) {
                    val playerArgs = data.playerArgs
                    // An item with no player args is treated like a non-live one.
                    if (playerArgs == null || playerArgs.isLive != 1) {
                        val container = holder as? CardContainer
                        if (container != null &&
                                ListPlayerManager.getInstance().isSameContainer(container.getContainer())) {
                            // Controls are dismissed and then restored on the shared player before
                            // the page is left, in this order.
                            ListPlayerManager.getInstance().dismissControls()
                            ListPlayerManager.getInstance().restoreControls()
                            jumpFrom = getSourceTag()
                        }
                    }
                }
                jumpToUri(context, data, s = jumpFrom)
            }
            else -> {
                jumpToUri(context, data)
            }
        }
    }

    /**
     * Maps a route code to a from key. Codes 1 and 9 give the channel name directly, and 6 and 7
     * reach the same value through getDefaultFrom and getFallbackFrom. Codes 2, 3 and 4 read the
     * rank id, page module and scene name. Any other code gives null.
     */
    fun getFromByType(i: Int) = when (i) {
        1 -> getChannelName()
        2 -> getRankId()
        3 -> getPageFrom()
        4 -> getSceneName()
        6 -> getDefaultFrom()
        7 -> getFallbackFrom()
        9 -> getChannelName()
        else -> null
    }

    /**
     * Handles the undo and close views of the dislike overlay. Any other view id is ignored.
     */
    fun <T : BasicIndexItem> onDislikeViewClick(view: View, data: T, context: Context?, holder: BaseCardHolder<T>) {
        val id = view.id

        if (id == R.id.undo_dislike) {
            // elapsedRealtime is used for both the stored timestamp and this check, so wall-clock
            // changes do not move the window. Example: a dislike at 1,000,000 ms and an undo at
            // 1,125,000 ms differ by 125,000, which is over 120,000, so only the overtime toast
            // shows.
            if ((SystemClock.elapsedRealtime() - data.dislikeTimestamp) > 120 * 1000) {
                ToastHelper.showToast(context, R.string.index_feed_undo_dislike_overtime)
            } else {
                // The chosen type is read before it is reset to -1. reportFeedback then still
                // carries the type the user picked, while the item itself is marked as having no
                // selection.
                val type = holder.data.selectedDislikeType
                holder.data.selectedDislikeType = -1
                // The undo is sent as ActionCard 3, with the dislike and feedback reasons stored
                // on the item when the menu choice was made.
                reportFeedback(holder, type, holder.data.selectedDislikeReason, holder.data.selectedFeedbackReason)
            }
        } else if (id == R.id.close_dislike) {
            reportCloseDislike(holder)
        }
    }

    /**
     * V3 entries take precedence over the older three-point entries. Only the V3 menu is tracked,
     * and only the V3 menu locks feed scrolling.
     */
    fun <T : BasicIndexItem> showThreePointMenu(holder: BaseCardHolder<T>, view: View?, fromClose: Boolean = false) {
        val hasV3 = !holder.data.threePointV3.isListEmpty()
        val hasV2 = !holder.data.threePoint.isListEmpty()
        val isCard = CardTypes2.isCardType(holder.viewType)
        val isRcmdCard = CardTypes2.isRcmdCardType(holder.viewType)
        // Since && binds tighter than ||, this returns in three cases: neither list has entries,
        // there is no anchor view, or the request comes from the close button on a card-type view
        // that has no V3 entries.
        if (!hasV2 && !hasV3 || view == null || fromClose && isCard && !hasV3) {
            return
        }
        // The last argument marks the source of the opening: "1" from the close button, "0"
        // otherwise.
        if (hasV3) {
            tracker.reportCardEvent("three_point_click", "three-point",
                    holder.data, if (fromClose) "1" else "0")
        }
        if (hasV3) {
            val menuItems = buildThreePointV3Items(holder)
            if (menuItems.isNotEmpty()) {
                // Card types use the edge margin. Other view types use item padding for rcmd
                // cards, and the arrow offset for the rest.
                val margin = if (isCard) {
                    getEdgeMargin()
                } else {
                    if (isRcmdCard) getItemPadding() else getArrowOffset()
                }
                // showMenuAt may return null. In that case no scroll lock is sent, so no unlock is
                // needed.
                val popupWindow = view.context.showMenuAt(
                        view, menuItems, false, margin, false)
                popupWindow?.let {
                    // the feed stays still while the menu is shown
                    holder.dispatchAction(ActionCard.create(10).putExtra("action:feed:can_scroll", 0))
                    // The dismiss listener sends can_scroll 1, which pairs every lock sent above
                    // with an unlock when the popup closes.
                    it.setOnDismissListener { holder.dispatchAction(ActionCard.create(10).putExtra("action:feed:can_scroll", 1)) }
                }
            }
        } else {
            // This older path shows a float menu with no tracking and no scroll lock.
            val items = buildThreePointItems(holder)
            if (items.isNotEmpty()) {
                ListMenus.showFloatMenu(view.context, view, items)
            }
        }
    }

    /**
     * Builds one menu item for each V3 entry. An entry is skipped when the title for its current
     * selected state is blank. An entry of an unknown type yields null and is left out.
     */
    private fun <T : BasicIndexItem> buildThreePointV3Items(holder: BaseCardHolder<T>): List<BaseListMenuItem> {
        val menuItems = mutableListOf<BaseListMenuItem>()
        val data = holder.data
        val context = holder.itemView.context
        // The selected state decides which title must be present. Example: selected 1 with a blank
        // selectedTitle skips the entry even when title is set. A selected value other than 0 or 1
        // passes this check.
        data.threePointV3?.forEach { p ->
            if (p.selected == 1 && p.selectedTitle.isNullOrBlank()
                    || p.selected == 0 && p.title.isNullOrBlank()) {
                return@forEach
            }
            // The right arrow shows only when the entry carries a url.
            val arrow = if (p.url.isNullOrBlank()) 0 else R.drawable.ic_vector_arrow_right
            val foldMenu = when (p.type) {
                "dislike" -> {
                    // On click, the block is reported and a toast shows. dislikeWithType then sets
                    // the item's dislike type to 2, sends the dislike with the entry's default id
                    // if the user is logged in, and dispatches ActionCard 5.
                    IconTextMenuItem(p.icon, p.title ?: "", arrow).apply {
                        clickHandler = {
                            tracker.reportCardEvent("three_popover_click", "three-point",
                                    data, type = "block")
                            ToastHelper.showToast(context, R.string.pegasus_recommend_block_content)
                            dislikeWithType(p.defaultId, holder)
                        }
                    }
                }
                "like" -> {
                    // The icon and title are chosen once, when the menu is built, from the
                    // selected state at that moment.
                    val selected = p.selected == 1
                    IconTextMenuItem(if (selected) p.selectedIcon else p.icon,
                            (if (selected) p.selectedTitle else p.title) ?: "", arrow).apply {
                        // The click reads p.selected again, so the action matches the entry's
                        // state at click time. A selected entry means the tap cancels the like.
                        clickHandler = {
                            val cancelled = p.selected == 1
                            val action = if (cancelled) "unfollow" else "follow"
                            tracker.reportCardEvent("three_popover_click", "three-point", data, action, "like")
                            if (!NetworkStatus.isConnected(context)) {
                                // With no network, only a toast shows and the selected state stays
                                // as it was.
                                ToastHelper.showToast(context, R.string.promo_network_not_connected)
                            } else if (!context.isLoggedIn()) {
                                // A logged-out user triggers ActionCard 9 carrying the item param,
                                // and the selected state stays as it was.
                                val loginAction = ActionCard(9)
                                loginAction.putExtra("action:feed:avid", data.param)
                                holder.dispatchAction(loginAction)
                            } else {
                                // This flips 0 to 1 and 1 to 0 before the request, so the next
                                // menu built shows the new state. The flip happens even when param
                                // is blank; in that case no request is sent and no toast shows.
                                p.selected = 1 - p.selected
                                if (!data.param.isNullOrBlank()) {
                                    // The second argument is true for a like and false for a
                                    // cancel.
                                    PegasusRequests.likeVideo2(data.param!!, !cancelled, SpmidParamsKt.spmidForType(cardType))
                                    ToastHelper.showToast(context,
                                            if (cancelled) R.string.pegasus_recommend_like_cancel else R.string.pegasus_recommend_like_success)
                                }
                            }
                        }
                    }
                }
                "feedback" -> {
                    // A logged-out user triggers ActionCard 8 carrying the feedback url, and the
                    // holder handles it from there. A logged-in user gets the url opened directly,
                    // with the card type's spmid.
                    IconTextMenuItem(p.icon, p.title ?: "", arrow).apply {
                        clickHandler = {
                            tracker.reportCardEvent("three_popover_click", "three-point",
                                    data, type = "feedback")
                            if (!context.isLoggedIn()) {
                                val feedbackAction = ActionCard(8)
                                feedbackAction.putExtra("action:feed:feedback_url", p.url)
                                holder.dispatchAction(feedbackAction)
                            } else {
                                PegasusRouter.openUrl(context, p.url, spmid = SpmidParamsKt.spmidForType(cardType))
                            }
                        }
                    }
                }
                "why_content" -> {
                    // This entry opens its url with no login check and no spmid.
                    IconTextMenuItem(p.icon, p.title ?: "", arrow).apply {
                        clickHandler = {
                            tracker.reportCardEvent("three_popover_click", "three-point",
                                    data, type = "specification")
                            PegasusRouter.openUrl(context, p.url)
                        }
                    }
                }
                "watch_later" -> {
                    // The watch-later item is built by ListMenus from the tab title, the item
                    // param and the channel id.
                    ListMenus.createWatchLaterMenu(context, p.icon, p.title,
                            getFromType(), data.param, data.channelId, arrow)
                }
                else -> null
            }
            // Null results, from unknown entry types, are dropped here.
            foldMenu?.let { menuItems.add(it) }
        }
        return menuItems
    }

    /**
     * Builds the older float-menu items. Dislike entries report type 0 and feedback entries report
     * type 1. Each choice stores elapsedRealtime on the item, which starts the two-minute undo
     * window checked in onDislikeViewClick. Entries with a blank title are skipped.
     */
    private fun <T : BasicIndexItem> buildThreePointItems(holder: BaseCardHolder<T>): List<MenuItem2> {
        val menuItems = mutableListOf<MenuItem2>()
        val context = holder.itemView.context
        val data = holder.data
        val threePoint = data.threePoint
        threePoint?.forEach {
            if (it.title.isNullOrBlank()) {
                return@forEach
            }

            when (it.type) {
                "dislike" -> {
                    // With no reason list, the entry becomes a single item. Its DislikeReason
                    // carries only the entry's own id.
                    if (it.reasons == null) {
                        menuItems.add(NormalMenuItem(it.title, object: NormalMenuItem.OnItemClickListener {
                            override fun onItemClick(v: View) {
                                val reason = DislikeReason()
                                reason.id = it.id
                                data.selectedDislikeType = 0
                                holder.data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                reportDislike(holder, 0, reason)
                            }
                        }))
                    } else {
                        val reasons = it.reasons
                        if (reasons != null) {
                            // A non-empty list becomes a submenu of reason names. The index
                            // clicked maps back to the reason at the same position, because names
                            // keep the list's order.
                            if (reasons.size > 0) {
                                val reasonArr = reasons.map { value -> value.name }
                                menuItems.add(ListMenus.createReasonMenu(it.title, it.subtitle, reasonArr,
                                        object : FloatMenuItem.ItemClickListener {
                                            override fun onItemClick(v: View, reason: Int) {
                                                // If the card holds the inline player, the player is
                                                // released before the dislike is sent.
                                                if (holder is CardContainer) {
                                                    releasePlayer(holder.getContainer())
                                                }
                                                // The chosen reason is stored on the item so a later
                                                // undo can send it again through reportFeedback.
                                                data.selectedDislikeReason = reasons[reason]
                                                data.selectedDislikeType = 0
                                                data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                                reportDislike(holder, 0, reasons[reason])
                                            }
                                        }))
                            } else {
                                // An empty reason list behaves like a missing one: a single item
                                // with the entry id.
                                menuItems.add(NormalMenuItem(it.title, object: NormalMenuItem.OnItemClickListener {
                                    override fun onItemClick(v: View) {
                                        val reason = DislikeReason()
                                        reason.id = it.id
                                        data.selectedDislikeType = 0
                                        holder.data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                        reportDislike(holder, 0, reason)
                                    }
                                }))
                            }
                        }
                    }
                }
                "feedback" -> {
                    if (it.reasons == null) {
                        menuItems.add(NormalMenuItem(it.title, object: NormalMenuItem.OnItemClickListener {
                            override fun onItemClick(v: View) {
                                val reason = DislikeReason()
                                reason.id = it.id
                                // Feedback passes its reason in the feedbackReason slot, with the
                                // dislike reason null.
                                data.selectedDislikeType = 1
                                holder.data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                reportDislike(holder, 1, null, reason)
                            }
                        }))
                    } else {
                        // This branch runs only when reasons was non-null in the check above.
                        val reasons = it.reasons!!
                        if (reasons.size > 0) {
                            val reasonArr = reasons.map { value -> value.name }
                            menuItems.add(FeedMenuHelper.buildFeedbackMenu(it.title, it.subtitle, reasonArr,
                                    object : FloatMenuItem.ItemClickListener {
                                        override fun onItemClick(v: View, reason: Int) {
                                            if (holder is CardContainer) {
                                                releasePlayer(holder.getContainer())
                                            }
                                            // The feedback choice is stored in
                                            // selectedFeedbackReason, kept apart from the dislike
                                            // reason.
                                            data.selectedFeedbackReason = reasons[reason]
                                            data.selectedDislikeType = 1
                                            data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                            reportDislike(holder, 1, null, reasons[reason])
                                        }
                                    }))
                        } else {
                            menuItems.add(NormalMenuItem(it.title, object: NormalMenuItem.OnItemClickListener {
                                override fun onItemClick(v: View) {
                                    val reason = DislikeReason()
                                    reason.id = it.id
                                    data.selectedDislikeType = 1
                                    holder.data.dislikeTimestamp = SystemClock.elapsedRealtime()
                                    reportDislike(holder, 1, null, reason)
                                }
                            }))
                        }
                    }
                }
                "watch_later" -> {
                    // Only dislike, feedback and watch_later entries add items. Any other type is
                    // ignored.
                    menuItems.add(FeedMenuHelper.buildWatchLaterItem(context, it.title, getFromType(), data.param, data.channelId))
                }
            }
        }
        return menuItems
    }

    // stops the inline player when it plays inside the given container
    private fun releasePlayer(group: ViewGroup?) {
        // The container check leaves a player running when it plays in another card.
        if (ListPlayerManager.getInstance().isSameContainer(group)) {
            ListPlayerManager.getInstance().release()
        }
    }

    /**
     * Dispatches ActionCard 2 with the adapter position, item, view type and feedback type. The
     * reasons are added only when present.
     */
    @UiThread
    @JvmOverloads
    fun <V : BasicIndexItem> reportDislike(holder: BaseCardHolder<V>, type: Int, reason: DislikeReason? = null, feedbackReason: DislikeReason? = null) {
        val action = ActionCard.create(2)
                .putExtra("action:adapter:position", holder.adapterPosition)
                .putExtra("action:feed", holder.data)
                .putExtra("action:feed:view_type", holder.viewType)
                .putExtra("action:feed:feedback_type", type)
        if (reason != null) {
            action.putExtra("action:feed:dislike_reason", reason)
        }
        if (feedbackReason != null) {
            action.putExtra("action:feed:feedback_reason", feedbackReason)
        }
        // Only a dislike (type 0) sends the ad close report. Feedback (type 1) does not.
        if (type == 0) {
            reportAdClick(holder.data)
        }
        holder.dispatchAction(action)
    }

    /**
     * Dispatches ActionCard 3. Unlike reportDislike, it carries only the dislike reason's id, not
     * the reason object, and it carries no view type.
     */
    @UiThread
    fun <V : BasicIndexItem> reportFeedback(holder: BaseCardHolder<V>, type: Int, reason: DislikeReason?, feedbackReason: DislikeReason?) {
        val action = ActionCard.create(3).putExtra("action:feed", holder.data)
                .putExtra("action:adapter:position", holder.adapterPosition)
                .putExtra("action:feed:feedback_type",
                        type)
        if (reason != null) {
            // A null dislike reason, as after a feedback choice, adds no id.
            action.putExtra("action:feed:dislike_reason_id", reason.id)
        }
        if (feedbackReason != null) {
            action.putExtra("action:feed:feedback_reason", feedbackReason)
        }
        holder.dispatchAction(action)
    }

    /**
     * The order is: mark the item with type 2, send the server request, then dispatch the undo
     * action that the holder handles.
     */
    @UiThread
    fun <V : BasicIndexItem> dislikeWithType(reasonId: Int, holder: BaseCardHolder<V>) {
        holder.data.selectedDislikeType = 2
        reportDislikeReason(reasonId, holder)
        reportDislikeUndo(holder)
    }

    /**
     * Clears the item's dislike type to -1, sends the given id to the server, then dispatches
     * ActionCard 5.
     */
    @UiThread
    fun <V : BasicIndexItem> cancelDislike(id: Int, holder: BaseCardHolder<V>) {
        holder.data.selectedDislikeType = -1
        reportDislikeOther(id, holder)
        reportDislikeUndo(holder)
    }

    @UiThread
    fun <V : BasicIndexItem> reportDislikeUndo(holder: BaseCardHolder<V>): Unit {
        // ActionCard 5 carries the item and its adapter position. Both dislikeWithType and
        // cancelDislike end here.
        holder.dispatchAction(ActionCard.create(5).putExtra("action:feed", holder.data).putExtra("action:adapter:position", holder.adapterPosition))
    }

    /**
     * The request goes out only for a logged-in user. A logged-out user gets only the local
     * changes made by the caller. The id is sent as a string.
     */
    fun <V : BasicIndexItem> reportDislikeReason(id: Int, holder: BaseCardHolder<V>) {
        if (holder.itemView.context.isLoggedIn()) {
            val params = SpmidParamsKt.spmidForType(cardType)
            PegasusRequests.dislikeItem(holder.data, id.toString(), null, params)
        }
    }

    /**
     * Sends the same request as reportDislikeReason; only the caller's meaning differs.
     */
    fun <V : BasicIndexItem> reportDislikeOther(reasonId: Int, holder: BaseCardHolder<V>) {
        if (holder.itemView.context.isLoggedIn()) {
            val params = SpmidParamsKt.spmidForType(cardType)
            PegasusRequests.dislikeItem(holder.data, reasonId.toString(), null, params)
        }
    }

    /**
     * Does nothing when the button is null. The start callbacks update the button and the callback
     * right away, and the error callbacks put both back. The callback receives 1 for following and
     * 0 for not following.
     */
    fun bindFollowButton(button: FollowButton?, data: BasicIndexItem, videoMid: Long, descButton: DescButton?, fragment: Fragment?,
                         followCallback: ((Int) -> Unit)) {
        if (button != null) {
            button.follow(videoMid, descButton?.selected == 1, PegasusTabConfigKt.getSecondCode(cardType), object : FollowHelper.RelationActionAdapter() {
                // The host counts as gone when the fragment is null or has no activity.
                override fun isHostGone(): Boolean = fragment?.activity == null

                override fun isActionEnabled(): Boolean {
                    // A logged-out user is sent to login, and the follow action is blocked.
                    val login = BiliAccount.get(button.context).isLoggedIn
                    if (!login) PegasusRouter.openLogin(button.context)
                    return login
                }

                // Example: a follow start sets the state to true and calls back 1. If the request
                // then fails, handleFollowError sets false and calls back 0.
                override fun onFollowStart() {
                    button.updateState(true)
                    reportFollow(descButton?.event, descButton?.eventV2, data, true)
                    followCallback(1)
                    super.onFollowStart()
                }

                override fun handleFollowError(e: Throwable?): Boolean {
                    button.updateState(false)
                    followCallback(0)
                    return super.handleFollowError(e)
                }

                override fun onUnfollowStart() {
                    button.updateState(false)
                    reportFollow(descButton?.event, descButton?.eventV2, data, false)
                    followCallback(0)
                    super.onUnfollowStart()
                }

                override fun handleUnfollowError(e: Throwable?): Boolean {
                    button.updateState(true)
                    followCallback(1)
                    return super.handleUnfollowError(e)
                }
            })
        }
    }

    /** A tap on the pull-to-refresh tip refreshes the list, as a pull would. */
    fun onTipsClick(holder: BaseCardHolder<*>) {
        (holder.fragment as? SwipeRefreshLayout.OnRefreshListener)?.onRefresh()
    }

    /**
     * ActionCard 4 carries only the adapter position.
     */
    fun reportCloseDislike(holder: BaseCardHolder<*>) {
        holder.dispatchAction(ActionCard.create(4).putExtra("action:adapter:position", holder.adapterPosition))
    }

    /**
     * Nothing happens without a non-empty uri. The content click is reported for every banner that
     * has one. Ad-location banners open through the ad web route with a wrapped uri; other banners
     * open directly, limited to the app's own routes.
     */
    fun onBannerClick(context: Context, item: BannerItem) {
        if (!item.uri.orEmpty().isNullOrEmpty()) {
            val uri = Uri.parse(item.uri)

            AdRouter.reportContentClick(item.isAdLoc, item.isAd, item.adCb, item.srcId, item.index.toLong(), item.ip, item.serverType, item.resourceId, item.id)
            if (item.isAdLoc) {
                var uri2 = Uri.parse(item.uri)
                // A uri that does not already start with the redirect address, under either
                // scheme, is wrapped: a new redirect uri carries the Base64 original as jump_url
                // and the item's JSON as data. A uri that already starts with it only gets the
                // data parameter added.
                if (item.uri?.startsWith("http://ads.example/app/redirect") != true && item.uri?.startsWith("https://ads.example/app/redirect") != true) {
                    val builder = Uri.parse("http://ads.example/app/redirect").buildUpon()
                    if (uri2 != null) {
                        builder.appendQueryParameter("jump_url", encodeBase64(item.uri.orEmpty()))
                        builder.appendQueryParameter("data", encodeBase64(JSON.toJSONString(item)))
                        uri2 = builder.build()
                    }
                } else {
                    uri2 = uri2?.buildUpon()?.appendQueryParameter("data", encodeBase64(JSON.toJSONString(item)))?.build()
                }
                // The from spmid is added after the wrapping, so it lands on the final uri.
                uri2 = SpmidParamsKt.appendFromSpmid(uri2, SpmidParamsKt.spmidForType(cardType))
                val bundle = Bundle()
                bundle.putParcelable("uri", uri2)
                // The ad web route gets the uri from the bundle under the "uri" key.
                Router.getGlobal().with(bundle).open("action://ad/banner/use_ad_web")
            } else {
                PegasusRouter.openUri(context, SpmidParamsKt.appendFromSpmid(uri, SpmidParamsKt.spmidForType(cardType)),
                        null, null, biliOnly = true)
            }
        }
    }

    /**
     * An empty input returns an empty string without encoding. Any other input is Base64-encoded
     * with the DEFAULT flags, and the ASCII output is read back as a string.
     */
    private fun encodeBase64(input: String): String {
        if (input.isEmpty()) {
            return ""
        }
        val output = Base64.encode(input.toByteArray(), Base64.DEFAULT)
        return String(output, Charsets.UTF_8)
    }

    /**
     * Does nothing when the button is null. onStart reports through reportFollow with the added
     * flag set to the negation of its subscribe argument. onRefresh passes the new state to the
     * caller's callback.
     */
    @JvmOverloads
    fun bindChannelSubscribe(holder: BaseCardHolder<*>, button: ChannelSubscribeButton?, data: BasicIndexItem?, descButton: DescButton?,
                             channelId: Long, subscribed: Boolean, callback: (Boolean) -> Unit) {
        val context = holder.itemView.context
        button?.bind(channelId, subscribed, getCardTypeId(), object : ChannelSubscribeCallback(context) {
            // The subscribe callback counts as active only while the card's view is shown.
            override fun isActive(): Boolean = holder.itemView.isShown

            override fun onStart(subscribe: Boolean) {
                super.onStart(subscribe)
                reportFollow(descButton?.event, descButton?.eventV2, data, !subscribe)
            }

            override fun onRefresh(subscribe: Boolean) {
                super.onRefresh(subscribe)
                callback(subscribe)
            }
        })
    }

    /**
     * Returns 91 for type-three card types and 7 for all others.
     */
    fun getCardTypeId() = if (CardTypes.isTypeThree(cardType)) 91 else 7

    /**
     * Every avatar field may be null. A missing avatar still reports and calls openUri with a null
     * uri.
     */
    fun <T> bindAvatar(context: Context?, data: T) where T : BasicIndexItem, T : HasAvatar {
        jumpWithUriDefaults(context, data.avatar?.event, data.avatar?.eventV2, data.avatar?.uri, data)
    }

    /**
     * A blank desc-button uri does nothing. For the two from-goto types, "from" is set to the
     * channel name, but only when the card type has a scene name, which means type 1 or 3.
     */
    fun <T> bindDescButton(context: Context?, data: T) where T : BasicIndexItem, T : HasDescButton {
        val uri = data.descButton?.uri
        if (!uri.isNullOrBlank()) {
            var finalUri = uri
            if ((data.gotoType == CardGotoTypes.gotoWithFrom() || data.gotoType == CardGotoTypes.gotoWithFromV2()) &&
                    getSceneName() != null) {
                finalUri = Uri.parse(uri).buildUpon().appendQueryParameter("from", getChannelName()).build().toString()
            }
            jumpWithUriDefaults(context, data.descButton?.event, data.descButton?.eventV2, finalUri, data)
        }
    }

    /**
     * Reports first, then opens. A spmid is sent only for the "channel_click" event; every other
     * event opens with a null spmid.
     */
    fun jumpWithUriDefaults(context: Context?, event: String?, eventV2: String?, uri: String?, data: BasicIndexItem,
                            spmidVal: String? = null, fromSpm: String? = null) {
        tracker.reportCardEvent(event, eventV2, data, type = spmidVal, extra = fromSpm)
        val newUri = if (uri != null) uri.parseUri() else null
        val id = when (event) {
            "channel_click" -> SpmidParamsKt.spmidForType(cardType)
            else -> null
        }
        PegasusRouter.openUri(context, newUri, spmid = id, module = data.goTo)
    }

    /**
     * Opens first, then reports the click with no spmid and no from value.
     */
    fun jumpWithUri(context: Context?, uri: String?, data: BasicIndexItem) {
        PegasusRouter.openUrl(context, uri, module = data.goTo)
        tracker.reportCardClick(data, null, null)
    }

    /**
     * added true maps to "follow" and false to "unfollow".
     */
    fun reportFollow(event: String?, eventV2: String?, data: BasicIndexItem?, added: Boolean) {
        val action = if (added) "follow" else "unfollow"
        tracker.reportCardEvent(event, eventV2, data, action)
    }

    /**
     * Does nothing when data is null. overrideUri, when given, replaces the item's uri.
     */
    @JvmOverloads
    fun jumpWithUri(context: Context, data: BasicIndexItem?, overrideUri: String? = null) {
        if (data != null) {
            PegasusRouter.openUrl(context, overrideUri ?: data.uri)
            tracker.reportCardClick(data, null, null)
        }
    }

    /**
     * Does nothing without player args. A live item passes its room id where the other paths pass
     * the aid. Example: with isLive 1, roomId 5 and aid 9, playBangumi gets 5.
     */
    @JvmOverloads
    fun <T> openPlayer(holder: BaseCardHolder<T>, auto: Boolean, startProgress: Boolean,
                            params: CardActionListener? = null) where T : BasicIndexItem, T : HasPlayerArgs {
        val playerParams = holder.data.playerArgs
        if (playerParams != null) {
            val aid = if (playerParams.isLive == 1) playerParams.roomId else playerParams.aid
            playBangumi(holder, playerParams.isLive == 1, aid, playerParams.cid,
                    playerParams.epid, playerParams.pgcSeasonId,
                    playerParams.isPreview, playerParams.subtype,
                    playerParams.videoType, playerParams.fakeDuration,
                    auto, startProgress, params)
        }
    }

    /**
     * A manual play (auto false) reports the click before playing. The live flag or type "live"
     * picks the live path, and "bangumi" picks the path with episode and season. Any other type
     * plays by aid.
     */
    @JvmOverloads
    fun <T : BasicIndexItem> playBangumi(holder: BaseCardHolder<T>, isLive: Boolean, aid: Long,
                                         cid: Long, epid: Long, seasonId: Long, preview: Int, subType: Int, type: String?,
                                         fakeDuration: Int, auto: Boolean, startProgress: Boolean,
                                         params: CardActionListener? = null) {
        val data = holder.data
        if (!auto) {
            reportItemEvents(data)
        }
        // The floating live window and the music stop, and the danmaku overlay resets, before
        // every new play.
        PegasusRouter.stopFloatLive()
        PegasusRouter.stopMusic()
        DanmakuOverlayManager.reset()
        if (isLive || "live" == type) {
            playLive(holder, aid, data.cover, auto, params)
        } else if ("bangumi" == type) {
            playWithCallback(holder, aid, cid, epid, seasonId, preview, subType,
                    auto, fakeDuration, startProgress, params)
        } else {
            playVideoByAid(holder, aid, cid, auto, startProgress, params)
        }
    }

    /**
     * A BasePlayerItem that cannot play opens its route instead. The method then stops without
     * attaching when the card has no container, the activity is missing or finishing, or the
     * container is not mostly visible.
     */
    private fun <T : BasicIndexItem> playLive(holder: BaseCardHolder<T>, roomId: Long, cover: String?,
                                              startProgress: Boolean, params: CardActionListener?) {
        val data = holder.data
        if (data is BasePlayerItem) {
            if (data.canPlay != 1) {
                openRoute(holder.itemView.context, data.uri, gotoType = data.cardGoto)
                return
            }
        }
        val container = (holder as? CardContainer)?.getContainer() ?: return
        if (holder.fragment?.activity == null) return
        if (holder.fragment?.activity?.isFinishing == true) return
        if (!VisibilityUtil.isViewMostlyVisible(container)) return
        // Both durations apply only when startProgress is set; otherwise they are 0.
        val prepareDuration = if (startProgress) PegasusConfig.prepareDuration.toFloat().dpToPx() else 0
        val loadingDuration = if (startProgress) PegasusConfig.prepareLoadingDuration.toFloat().dpToPx() else 0
        // The holder is passed as the state callback only when it implements StateCallback;
        // otherwise null is passed.
        ListPlayerManager.getInstance().attachLivePlayer(holder.fragment!!.childFragmentManager, container,
                LivePlayerParamsFactory.createLiveParamsForRoom(roomId, cover), prepareDuration, loadingDuration, holder as? StateCallback, object : PlayerEventListener {
            // A supplied listener takes over the ready event. Without one, the item's route opens,
            // and the click is reported first only when startProgress is set.
            override fun onReady() {
                when {
                    params != null -> params.onClick()
                    else -> {
                        if (startProgress) reportItemEvents(holder.data)
                        openRoute(holder.itemView.context, holder.data.uri, gotoType = holder.data.goTo)
                    }
                }
            }

            // The card acts only on ready; the other live events need nothing here.
            override fun onEvent(event: Int, vararg args: Any?) {}
        })
        // The listener is bound after the attach call is made.
        params?.bind()
    }

    /**
     * Plays a plain video through openPlayerFull with no episode, season, season type or fake
     * duration, and with preview set to -1.
     */
    private fun <T : BasicIndexItem> playVideoByAid(holder: BaseCardHolder<T>, aid: Long, cid: Long,
                                                    startProgress: Boolean, startNow: Boolean,
                                                    params: CardActionListener?) {
        openPlayerFull(holder, aid, cid, 0L, 0L, -1, 0,
                startProgress, 0, startNow, object : PlayerPositionListener {
            // Without a listener, the controls are dismissed and restored, and then the detail
            // page opens with the source tag but no progress.
            override fun onPositionChanged(position: Int) {
                when {
                    params != null -> params.onClick()
                    else -> {
                        if (startProgress) reportItemEvents(holder.data)
                        ListPlayerManager.getInstance().dismissControls()
                        ListPlayerManager.getInstance().restoreControls()
                        openItemWithProgress(holder.itemView.context, holder.data, getSourceTag())
                    }
                }
            }
        })
        params?.bind()
    }

    /**
     * The same flow as the plain-video path, except that the player position is sent on as the
     * progress extra.
     */
    private fun <T : BasicIndexItem> playWithCallback(holder: BaseCardHolder<T>, aid: Long, cid: Long,
                                                      epid: Long, seasonId: Long, preview: Int, seasonType: Int,
                                                      startProgress: Boolean, fakeDuration: Int,
                                                      startNow: Boolean, params: CardActionListener?) {
        openPlayerFull(holder, aid, cid, epid, seasonId, preview, seasonType, startProgress, fakeDuration, startNow, object : PlayerPositionListener {
            override fun onPositionChanged(position: Int) {
                when {
                    params != null -> params.onClick()
                    else -> {
                        if (startProgress) reportItemEvents(holder.data)
                        // The position is forwarded, so openItemWithProgress adds a "progress"
                        // extra whenever it is not -1.
                        openItemWithProgress(holder.itemView.context, holder.data, getSourceTag(), position)
                    }
                }
            }
        })
        params?.bind()
    }

    fun getChannelSquare(): Int {
        return PegasusTabConfigKt.getFirstCode(cardType)
    }

    /**
     * The source tag replaces the from key when the inline player hands off to the detail page.
     */
    fun getSourceTag(): String? {
        return PegasusTabConfigKt.getReportId(cardType)
    }

    fun getChannelName(): String? {
        return PegasusTabConfigKt.getSourceType(cardType)
    }

    /**
     * Example: a tracking id of 42 gives "42". An id of 0 or below gives null.
     */
    fun getRankId(): String? {
        val id = PegasusTabConfigKt.getTrackingId(cardType)
        if (id > 0) return id.toString()
        return null
    }

    fun getPageFrom(): String? {
        return PegasusTabConfigKt.getModuleId(cardType)
    }

    fun getSceneName(): String? {
        // Only card types 1 and 3 have a scene name. Every other type returns null, and that null
        // also turns off the "from" parameter in bindDescButton.
        return when (cardType) {
            1 -> "mainCard"
            3 -> "tagChannel"
            else -> null
        }
    }

    fun getDefaultFrom(): String? {
        return getChannelName()
    }

    fun getFallbackFrom(): String? {
        return getChannelName()
    }

    fun getFromType(): String {
        return PegasusTabConfigKt.getTitle(cardType)
    }

    @JvmOverloads
    private fun openItemWithProgress(context: Context?, data: BasicIndexItem?, spmidVal: String? = getChannelName(), progress: Int = -1) {
        val uri = PegasusRouter.buildJumpUrl(data?.uri, data?.cover, spmidVal)
        val extra = SpmidParamsKt.spmidMapForType(cardType).toMutableMap()
        if (progress != -1) {
            extra["progress"] = progress.toString()
        }
        PegasusRouter.openUrl(context, uri, params = extra, module = data?.goTo)
    }

    /**
     * With no spm given, the rank id is used, which is null when the tracking id is not positive.
     */
    private fun openRoute(context: Context?, uri: String?, spm: String? = getRankId(), gotoType: String?) {
        PegasusRouter.openUrl(context, uri, spm, module = gotoType)
    }

    /**
     * The tracker click is always sent first. The ad reports that follow depend on the item's
     * kind.
     */
    fun reportItemEvents(data: BasicIndexItem, spmidVal: String? = null, fromSpm: String? = null) {
        tracker.reportCardClick(data, spmidVal, fromSpm)
        // Banner items report an ad click and a content click. Other items send an ad click only when
        // they carry ad info at an ad location and are not ad cards.
        if (data is BannerItem) {
            AdRouter.reportClick(data.isAdLoc, data.isAd, data.adCb, data.srcId, data.index.toLong(), data.ip,
                    data.serverType, data.resourceId, data.id, false, data.cardIndex, data.cardType)
            AdRouter.reportContentClick(data.isAdLoc, data.isAd, data.adCb, data.srcId, data.index.toLong(), data.ip,
                    data.serverType, data.resourceId, data.id)
        } else {
            val adInfo = data.adInfo
            if (adInfo != null && adInfo.isAdLoc && !data.isADCard) {
                AdRouter.reportAdLocClick(data.cardType, data.adInfo)
            }
        }
    }

    /**
     * Uses the same ad-location test as reportItemEvents, but sends a close report. reportDislike
     * calls it for type 0 only.
     */
    fun reportAdClick(data: BasicIndexItem) {
        val adInfo = data.adInfo
        if (adInfo != null && adInfo.isAdLoc && !data.isADCard) {
            AdRouter.reportCloseForInfo(data.cardType, data.adInfo)
        }
    }

    /**
     * The action comes from the state before the toggle: an item already liked reports "unfollow".
     * A null item or a missing like button sends nothing.
     */
    fun <T> reportLikeButton(data: T?) where T : BasicIndexItem, T : HasLikeButton {
        if (data != null) {
            val likeButton = data.likeButton
            if (likeButton != null) {
                val action = if (likeButton.isLiked) "unfollow" else "follow"
                tracker.reportCardEvent(likeButton.event, likeButton.eventV2, data, action)
            }
        }
    }

    /**
     * ActionCard 1 carries no extras.
     */
    fun reportCardShown(holder: CardViewHolder<*>) {
        holder.dispatchAction(ActionCard.create(1))
    }

    /**
     * ActionCard 7 carries the chosen interest string.
     */
    fun reportInterestClick(holder: BaseCardHolder<*>, interest: String) {
        holder.dispatchAction(ActionCard.create(7).putExtra("action:feed:interest", interest))
    }

    /**
     * A BasePlayerItem that cannot play opens its detail page instead. Otherwise the method builds
     * player params and attaches the player to the card's container. The same spmid is set as both
     * spmid and from spmid, and the start time is elapsedRealtime at the moment of the call.
     */
    fun <T : BasicIndexItem> openPlayerFull(holder: BaseCardHolder<T>, aid: Long, cid: Long,
                                            epid: Long, seasonId: Long, preview: Int, seasonType: Int,
                                            sync: Boolean, fakeDuration: Int, autoPlay: Boolean,
                                            playerback: PlayerPositionListener) {
        val data = holder.data
        if (data is BasePlayerItem) {
            if (data.canPlay != 1) {
                openItemWithProgress(holder.itemView.context, holder.data, getSourceTag())
                return
            }
        }
        // The can-play check runs first, so a non-playable item still navigates even when the
        // activity is gone. A missing or finishing activity, or a holder with no container, stops
        // the method with no player and no navigation.
        if (holder.fragment?.activity == null) return
        if (holder.fragment?.activity?.isFinishing == true) return
        val starProgress = SystemClock.elapsedRealtime()
        val container = (holder as? CardContainer)?.getContainer() ?: return
        val params: PlayerParams = PlayerParamsBuilder()
                .setAvid(aid)
                .setCid(cid)
                .setEpisodeId(epid)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .setCover(data.cover)
                .setJumpFrom(getChannelSquare())
                .setPreloadUrl(data.uri)
                .setStartTime(starProgress)
                .setSpmid(SpmidParamsKt.spmidForType(cardType))
                .setFromSpmid(SpmidParamsKt.spmidForType(cardType))
                .setAutoPlay(autoPlay)
                .build()
        // sync decides whether the prepare and loading durations are used; otherwise both are 0.
        val prepareDuration = if (sync) PegasusConfig.prepareDuration.toFloat().dpToPx() else 0
        val loadingDuration = if (sync) PegasusConfig.prepareLoadingDuration.toFloat().dpToPx() else 0
        val maskHolder = data as? HasMask
        // The third code of the card type is written into the item's own mask, before the mask is
        // serialized for the player.
        maskHolder?.mask?.from = PegasusTabConfigKt.getThirdCode(cardType)
        val playerMask = JSONObject.toJSONString(maskHolder?.mask)
        ListPlayerManager.getInstance().attachPlayer(holder.fragment!!.childFragmentManager, container, params, prepareDuration,
                loadingDuration, playerMask, preview, fakeDuration, holder as? StateCallback, playerback)
    }

    companion object
}
