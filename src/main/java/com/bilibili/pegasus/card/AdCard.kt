/*
 * Bridges ad feed items into the feed card framework by wrapping a view holder and an event
 * section, both obtained through the global router. createHolder must run first: it builds the
 * section and assigns it to the holder's adSection before the holder is returned, and bindHolder
 * then listens on that section. String events from the section become changes on the ADItem, such
 * as view type, dislike state and cover, and reports through the holder's action helper. Player
 * events that reach AdHolder are forwarded into the same section. refresh decides between resuming
 * the list player, starting it, or showing a danmaku overlay in the container tagged
 * list_player_container.
 */
package com.bilibili.pegasus.card

import android.os.Bundle
import android.os.SystemClock
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.bilibili.lib.router.Router
import com.bilibili.pegasus.api.modelv2.ADItem
import com.bilibili.adcommon.basic.model.DislikeReason
import com.bilibili.pegasus.card.base.ActionCard
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardActionListener
import com.bilibili.pegasus.card.base.CardContainer
import com.bilibili.pegasus.promo.PromoCardInfo
import com.bilibili.pegasus.promo.index.IndexFeedFragment
import com.bilibili.pegasus.router.AdRouter
import app.player.DanmakuOverlayManager
import app.player.EventSection
import app.player.ListPlayerManager
import app.player.PlayerEventListener2
import app.player.RecyclerAdapterBase
import app.player.ThemeUtils

class AdCard() : BaseCard<AdCard.AdHolder, ADItem>() {
    /**
     * Read from the item, so the dislike and undo events below, which overwrite data.viewType,
     * change the view type the card reports.
     */
    override val viewType: Int get() = data.viewType

    override fun bindHolder(holder: AdHolder, position: Int) {
        super.bindHolder(holder, position)

        val context = holder.itemView.context

        // The listener captures the holder and adapter position of this bind, and events that
        // arrive later act on them.
        holder.adSection.setListener(object : EventSection.EventListener {
            override fun onEvent(event: String?, vararg payload: Any?) {
                // Unknown or null event names fall to the empty else branch and are ignored.
                when (event) {
                    "toggle_click" -> handleCardClick()
                    "dislike" -> onDislike(payload)
                    "dislike_v2" -> onDislikeV2(payload, holder)
                    "undo_dislike" -> onUndoDislike(payload, holder)
                    "remove_card" -> holder?.actionHelper?.reportCloseDislike(holder)
                    "item_click" -> holder?.actionHelper?.reportItemEvents(data)
                    "tag_click" -> holder?.actionHelper?.bindDescButton(context, data)
                    "video_update" -> {
                        val fragment = holder.fragment
                        // Only the index feed fragment can auto-play by position; any other host
                        // ignores video_update.
                        if (fragment is IndexFeedFragment) {
                            fragment.autoPlayItemAt(position)
                        }
                    }
                    "control_scroll" -> {
                        // Example: a payload of [true] dispatches action 10 with can_scroll 1, and
                        // [false] dispatches it with 0; an empty payload or a null first element
                        // sends nothing. A non-Boolean first element would throw on the cast.
                        if (payload.isNotEmpty() && payload[0] != null) {
                            val control = payload[0] as Boolean
                            holder.dispatchAction(ActionCard.create(10)
                                .putExtra("action:feed:can_scroll", if (control) 1 else 0))
                        }
                    }
                    else -> {
                    }
                }
            }

            // payload[0] carries the view type to restore, and selectedDislikeType -1 marks the
            // item as no longer disliked; nothing changes when the payload is empty or its first
            // element is null.
            private fun onUndoDislike(payload: Array<out Any?>, holder: AdHolder) {
                if (payload.isNotEmpty() && payload[0] != null) {
                    val viewType = payload[0] as Int
                    data.viewType = viewType
                    holder.data.selectedDislikeType = -1
                    holder?.actionHelper?.reportDislikeUndo(holder)
                }
            }

            // Follows the same payload rule as undo, but records dislike type 2.
            private fun onDislikeV2(payload: Array<out Any?>, holder: AdHolder) {
                if (payload.isNotEmpty() && payload[0] != null) {
                    val viewType = payload[0] as Int
                    data.viewType = viewType
                    holder.data.selectedDislikeType = 2
                    holder?.actionHelper?.reportDislikeUndo(holder)
                }
            }

            private fun onDislike(payload: Array<out Any?>) {
                var reason: DislikeReason? = null

                // payload[0] is the reason as a JSON string; a parse failure is swallowed, so the
                // dislike still goes through with a null reason.
                if (payload.isNotEmpty() && payload[0] != null && payload[0] is String) {
                    try {
                        reason = JSON.parseObject(payload[0] as String, DislikeReason::class.java)
                    } catch (ignored: Exception) {
                    }

                }

                // payload[1] becomes the cover only if it is a String; a missing element or any
                // other type clears the cover to null.
                data.cover = payload.getOrNull(1) as? String
                data.selectedDislikeType = 0
                data.selectedDislikeReason = reason
                // elapsedRealtime is monotonic, so the timestamp is unaffected by changes to the
                // wall clock.
                data.dislikeTimestamp = SystemClock.elapsedRealtime()
                holder?.actionHelper?.reportDislike(holder, 0, reason)
                // Playback is stopped so a disliked card does not keep playing.
                pausePlayerIfShowing()
            }
        })
    }

    private fun pausePlayerIfShowing() {
        val container = holder?.getContainer()
        // Releases the shared list player only when it is playing inside this card's container; a
        // player elsewhere in the list is left alone.
        if (ListPlayerManager.getInstance().isSameContainer(container)) {
            ListPlayerManager.getInstance().release()
        }
    }

    private fun handleCardClick() {
        // Returns silently when the card currently has no holder.
        val holder = holder ?: return
        // openPlayer is called here with both flags false, whereas refresh passes true, true; bind
        // reports that play started, and onClick forwards the tap to the proxy item view before
        // reporting the stop.
        holder?.actionHelper?.openPlayer(holder, false, false, object : CardActionListener {
            override fun bind() {
                AdRouter.reportVideoPlay(holder?.getContainer(), data.cardType, data.adInfo)
            }

            override fun onClick() {
                holder?.proxyHolder?.itemView?.performClick()
                AdRouter.reportVideoStop()
            }

        })
    }

    /**
     * Adapts a view holder created by the router-provided section to the card framework; the
     * proxy's item view doubles as this holder's item view.
     */
    class AdHolder(val proxyHolder: RecyclerAdapterBase.ViewHolderBase) :
        BaseCardHolder<ADItem>(proxyHolder.itemView), PlayerEventListener2,
        CardContainer {

        /**
         * Assigned by createHolder right after construction; reading it before that throws.
         */
        lateinit var adSection: EventSection

        override fun onEvent(eventType: Int, vararg payload: Any?) {
            // The whole payload array is handed on as a single argument
            adSection.onEvent(eventType.toString(), payload)
        }

        override fun bindData() {
            // The proxy receives the item as a fastjson string rather than as an object.
            proxyHolder.bindData(JSON.toJSONString(data))
        }

        override fun getContainer(): ViewGroup? {
            // Returns null when the layout has no view tagged list_player_container, which turns
            // refresh into a no-op.
            return proxyHolder.itemView.findViewWithTag("list_player_container")
        }

        /**
         * Auto-play cards and a missing container do nothing. If the list player is already in
         * this container, it resumes. Otherwise canPlay 1 opens the player, and any other value
         * tries a danmaku overlay instead.
         */
        override fun refresh() {
            val argument = Bundle()
            argument.putString("data", JSON.toJSONString(data))
            val autoPlay = Router.getGlobal().withExtras(argument)
                .open("action://ad/is_auto_play_card") as Boolean

            if (!autoPlay && getContainer() != null) {
                if (ListPlayerManager.getInstance().isSameContainer(getContainer())) {
                    ListPlayerManager.getInstance().resume()
                } else {
                    if (data.canPlay == 1) {
                        actionHelper?.openPlayer(this, true, true, object : CardActionListener {
                            override fun bind() {
                                AdRouter.reportVideoPlay(getContainer(), data.cardType, data.adInfo)
                            }

                            override fun onClick() {
                                proxyHolder.itemView.performClick()
                                AdRouter.reportVideoStop()
                            }
                        })
                    } else {
                        val danmakuArgument = Bundle()
                        danmakuArgument.putString("data", JSON.toJSONString(data))
                        // The router result is cast to a nullable list, and a null or empty list
                        // means no overlay is shown.
                        val danmaku = Router.getGlobal().withExtras(danmakuArgument)
                            .open("action://ad/feed/get_danmaku") as List<String>?

                        if (!isActivityFinished && danmaku != null && !danmaku.isEmpty() && !DanmakuOverlayManager.isAttached(
                                getContainer()
                            )
                        ) {
                            // Any active list player is released before the overlay is attached,
                            // and the isAttached check keeps a second refresh from showing the
                            // overlay twice.
                            ListPlayerManager.getInstance().release()
                            DanmakuOverlayManager.show(danmaku, getContainer())
                            AdRouter.reportDanmakuPlay(data.cardType, data.adInfo)
                        }
                    }
                }
            }
        }

        private val isActivityFinished: Boolean
            get() {
                // When no activity can be found from the context, it counts as finished, so no
                // overlay is shown.
                val activity = ThemeUtils.findActivity(itemView.context)
                return activity == null || activity.isFinishing
            }

    }

    companion object {
        /**
         * Returns null if the router does not yield an EventSection or the section cannot create a
         * holder for layoutResId.
         */
        fun createHolder(parent: ViewGroup, layoutResId: Int, info: PromoCardInfo?): AdHolder? {
            val argument = Bundle()
            argument.putInt("view_type", layoutResId)
            argument.putLong("cancel_time", 120000L)

            if (info != null) {
                // Without card info, the style_1 flag defaults to true.
                argument.putBoolean("style_1", info.isStyle1())
            } else {
                argument.putBoolean("style_1", true)
            }

            argument.putBoolean("directly_play", false)

            val adSection = Router.getGlobal().withExtras(argument)
                .open("action://blank/ad/feed/ad_section") as EventSection?
                ?: return null

            val holder = adSection.createViewHolder(parent, layoutResId) ?: return null

            // adSection is set before the holder is handed out, so bindHolder and onEvent can rely
            // on it.
            return AdHolder(holder).also {
                it.adSection = adSection
            }
        }
    }
}
