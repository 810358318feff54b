/*
 * Shows a list of cards, where any card may be null, as holders sized so three fit across the
 * screen. A holder's follow click arrives in onFollowClick, which sends a toggle request through
 * EntranceRepository and blocks repeat clicks per season until the request answers. It then writes
 * the new favour flag into the matching card and redraws that card. A favour stream subscribed at
 * construction updates cards the same way. Both subscriptions share one CompositeSubscription,
 * which is cleared on detach.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CallbackRegistry
import app.player.ResourceIds2
import app.player.ToastHelper
import com.bilibili.bangumi.common.rxutils.addTo
import com.bilibili.bangumi.common.rxutils.subscribeLogged
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.base.BiliContext
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class PlayReadyCardAdapter(mDataList: List<CommonCard?>?) : RecyclerView.Adapter<PlayReadyCardViewHolder>(),
        CallbackRegistry.Listener,
        CardNavigator,
        IExposureReporter {

    var cards: List<CommonCard?>? = mDataList

    /**
     * Season ids whose follow request is still pending; onFollowClick uses it to drop duplicate
     * clicks.
     */
    private val followingSeasonIds: HashSet<Long> = hashSetOf()
    val subscriptions = CompositeSubscription()

    /**
     * Each event pairs a season id (first) with a state whose isFollowed becomes the card's favour
     * flag (second); only the first card with that id is changed.
     */
    init {
        EntranceRepository.observeFavorActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged({
                    // With no list, the event is dropped by returning from the lambda.
                    for ((index, card) in cards?.withIndex() ?: return@subscribeLogged) {
                        if (card?.seasonId == it.first) {
                            card.status?.isFavor = it.second.isFollowed
                            notifyItemChanged(index)
                            break
                        }
                    }
                }).addTo(subscriptions)
    }

    override fun onBindViewHolder(holder: PlayReadyCardViewHolder, index: Int) {
        val card = cards?.get(index)
        holder.bind(card)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayReadyCardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.LayoutIds.bangumi_item_home_play_ready_card, parent, false)
        val dm = parent.resources.displayMetrics
        // three cards across the screen, separated by four 16dp gaps
        val width = dm.widthPixels - 4 * BangumiHelper.dpToPx(parent.context, 16f)

        // The holder's init reads this width to size its cover, so it must be set before the
        // holder is built; e.g. 1080px wide at 48px per 16dp gives (1080 - 192) / 3 = 296px.
        view.layoutParams.width = width / 3
        return PlayReadyCardViewHolder(view, this)
    }

    /**
     * Called through CallbackRegistry while the adapter is registered; redraws every card.
     */
    override fun onEvent() {
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        CallbackRegistry.getInstance().register(this)
    }

    /**
     * clear() also ends the favour stream from init, which is not subscribed again if the adapter
     * is later reattached.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        subscriptions.clear()
        CallbackRegistry.getInstance().unregister(this)
    }

    override fun getItemCount(): Int {
        return cards?.size ?: 0
    }

    /**
     * Returns null for a null or empty list or an out-of-range position instead of throwing.
     */
    fun getCard(position: Int): CommonCard? {
        if (cards.isNullOrEmpty() || position < 0 || position >= cards!!.size) return null
        return cards!![position]
    }

    override fun onFollowClick(context: Context, card: CommonCard) {
        // A card with no status counts as not favoured, so the click asks for a follow.
        val favored = card.status?.isFavor ?: false
        val seasonId = card.seasonId
        val seasonType = card.seasonType

        if (!BangumiHelper.isLoggedIn(context)) {
            BangumiRouter.openLogin(context)
            return
        }

        // The id is removed in both the success and the error callback, so a season is blocked
        // only while its request is pending.
        if (followingSeasonIds.contains(seasonId)) return
        followingSeasonIds.add(seasonId)

        // favored is the state the toggle starts from; success gives the card the opposite state,
        // and an error writes the old state back and redraws.
        EntranceRepository.toggleFollow(favored, seasonId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    followingSeasonIds.remove(seasonId)

                    updateFavorState(!favored, seasonId)
                    showFollowToast(!favored, seasonType, false, null)
                }, {
                    followingSeasonIds.remove(seasonId)

                    updateFavorState(favored, seasonId)
                    showFollowToast(!favored, seasonType, true, it.message)
                }).addTo(subscriptions)
    }

    /**
     * False for a missing position or a null card, and for a card already marked; true only for a
     * card not yet reported.
     */
    override fun shouldReportExposure(position: Int, type: IExposureReporter.ReporterCheckerType): Boolean {
        return cards?.getOrNull(position)?.isExposureReported?.not() ?: false
    }

    fun markExposureReported(position: Int, type: IExposureReporter.ReporterCheckerType) {
        cards?.get(position)?.isExposureReported = true
    }

    /**
     * Sends the card's page name and order id, then marks the card so shouldReportExposure returns
     * false for it afterwards.
     */
    override fun reportExposure(position: Int, type: IExposureReporter.ReporterCheckerType, view: View?) {
        val card = cards?.get(position) ?: return

        UpcomingReporter.reportUpcomingShow(card.newPageName, card.orderId.toString())
        markExposureReported(position, type)
    }

    override fun onViewRecycled(holder: PlayReadyCardViewHolder) {
        super.onViewRecycled(holder)
    }

    /**
     * Changes only the first card with this season id and redraws only that item.
     */
    private fun updateFavorState(favor: Boolean, seasonId: Long) {
        if (cards == null) return
        for ((index, card) in (cards as MutableList<CommonCard?>).withIndex()) {
            if (card?.seasonId == seasonId) {
                card.status?.isFavor = favor
                notifyItemChanged(index)
                break
            }
        }
    }

    /**
     * On failure shows the error message, or a default string when it is null or empty. On a
     * follow, picks the subscribe or favourite toast by season type and then opens notification
     * settings. On an unfollow, shows the unsubscribe toast.
     */
    private fun showFollowToast(favor: Boolean, seasonType: Int, failed: Boolean, message: String?) {
        if (failed) {
            if (TextUtils.isEmpty(message)) {
                ToastHelper.showShort(BiliContext.getApplication(), ResourceIds2.Strings.bangumi_drm_check_fail_default_toast)
            } else {
                ToastHelper.showShort(BiliContext.getApplication(), message)
            }
        } else {
            if (favor) {
                val app = BiliContext.getApplication()
                ToastHelper.showShort(app, if (BangumiSeasonHelper.isFormalSeasonType(seasonType)) ResourceIds2.Strings.bangumi_subscribe_success else ResourceIds2.Strings.bangumi_favorite_success)
                BangumiRouter.openNotificationSetting(app, app?.getString(ResourceIds2.Strings.bangumi_notification_setting_tips))
            } else {
                ToastHelper.showShort(BiliContext.getApplication(), ResourceIds2.Strings.bangumi_unsubscribe_success)
            }
        }
    }
}
