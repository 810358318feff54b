/*
 * Loads the dynamic-card feed for a chosen place in two phases and hands it to the view page by
 * page. While loadedOnce is false, each guarded onPoiChanged call pages through getLbsPoi in
 * fetchFirstPage. For a precise address, once that feed reports no more or fails, it switches to
 * getLbsNearbyPage in fetchCards and passes along the cards already built so they lead the first
 * nearby page. nextOffset, seenTopicTypes and the loaded flags are shared across calls and are
 * restored by reset. Requests run on the io scheduler, and results are handled on the Android main
 * thread.
 */
package app.player

import android.text.TextUtils
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.PoiInfo
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.net.ErrorToastHelper
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NearbyPoiPresenter2(mView: LbsContract.LbsView) : BaseFeedPresenter<LbsContract.LbsView>(mView), LbsContract.LbsPresenter {
    /**
     * False sends the next onPoiChanged to fetchFirstPage. It turns true only when a precise
     * address moves on to the nearby feed, and a non-precise failure sets it back to false.
     */
    protected var loadedOnce: Boolean = false
    /**
     * True once any card has been handed to the view since reset. It decides between showEmpty and
     * keeping the shown cards on failure, and lets an empty nearby page still be delivered instead
     * of showError.
     */
    protected var hasLoadedCards: Boolean = false


    /**
     * Set before a request starts and cleared when its chain ends, so overlapping onPoiChanged
     * calls are dropped. While fetchFirstPage hands over to fetchCards, it stays set across both
     * requests.
     */
    protected val loading = AtomicBoolean(false)
    protected val hasMore = AtomicBoolean(true)
    /**
     * Offset for the next request; empty means the current feed is at its first page. It is
     * replaced by the response offset only on success, so a failed request is retried from the
     * same place.
     */
    protected var nextOffset: String = ""
    /**
     * Topic names that already got a header card, kept across pages until reset so each header
     * appears once. moreDynamicText is also stored here to mark its header as inserted.
     */
    protected val seenTopicTypes: HashSet<String>
    val moreDynamicText: String
    /**
     * Starts true and is cleared when a place of type 1 or 2 arrives. Only reset sets it back, so
     * once cleared the nearby phase is never entered again.
     */
    private var preciseAddress: Boolean = false
    protected val cityId: Int

    init {
        nextOffset = ""
        loadedOnce = false
        hasLoadedCards = false
        seenTopicTypes = HashSet()
        // Read once at construction; the !! throws if the helper yields null.
        cityId = FollowingRouteHelper.getFlag(mView.getHostContext())!!
        preciseAddress = true
        moreDynamicText = mView.getHostContext().getString(AppResources8.StringRes2.following_near_more_dynamic)
    }

    /**
     * Restores every field to its constructor value, so the next onPoiChanged starts again with
     * fetchFirstPage from an empty offset. Subscriptions are not kept, so requests already running
     * still deliver their callbacks.
     */
    fun reset() {
        loading.set(false)
        preciseAddress = true
        hasMore.set(true)
        this.nextOffset = ""
        loadedOnce = false
        this.hasLoadedCards = false
        seenTopicTypes.clear()
    }

    fun getPreciseAddress(): Boolean {
        return preciseAddress
    }


    override fun onPoiChanged(poiInfo: PoiInfo) {
        // Returns without touching loading when a request is running, the feed is finished or the
        // place has no location, so a skipped call never leaves loading set.
        if (loading.get() || !hasMore.get()) {
            return
        }
        poiInfo.location ?: return
        loading.set(true)
        // Types 1 and 2 are tagged city and country in updateTraceMsg, and they disable the switch
        // to the nearby feed.
        if (poiInfo.type == 1 || poiInfo.type == 2) {
            preciseAddress = false
        }
        if (!loadedOnce) { // 第一次加载
            fetchFirstPage(poiInfo)
        } else { // 继续请求cards
            // Continues the nearby feed with no carried-over cards and firstLoad false.
            fetchCards(poiInfo, null, "", false)
        }
    }

    /**
     * Requests one nearby page at the place's coordinates from nextOffset. cachedCards are the
     * POI-feed cards carried over from fetchFirstPage and go before the new ones. initLoadOffSet
     * is the offset that POI-feed request used, and together with an empty nextOffset it tells
     * whether the combined list is the first page. firstLoad is true only for that hand-over call.
     */
    private fun fetchCards(poiInfo: PoiInfo, cachedCards: List<FollowingCard<*>>?, initLoadOffSet: String, firstLoad: Boolean) {
        Observable.fromCallable {
            FollowingNetApi.getLbsNearbyPage(
                poiInfo.location!!.lat, poiInfo.location!!.lng, poiInfo.poi,
                poiInfo.type, this@NearbyPoiPresenter2.nextOffset, cityId)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ lbsCards ->
                if (isViewDetached()) return@subscribe
                // Only a hand-over that started from a fresh POI feed clears the empty state here.
                if (TextUtils.isEmpty(this@NearbyPoiPresenter2.nextOffset) && TextUtils.isEmpty(initLoadOffSet) && firstLoad) {
                    mView.setEmptyState(false)
                }
                val cards = ArrayList<FollowingCard<*>>()
                if (lbsCards.cards != null) {
                    CardDeserializeHelper.parseCards(lbsCards.cards)
                    cards.addAll(lbsCards.cards!!)
                }
                // An empty first nearby page is shown as an error only if nothing was loaded
                // before. Otherwise, even with no new cards, the cached cards are delivered and
                // the paging state is updated.
                if ("" != this@NearbyPoiPresenter2.nextOffset || cards.size != 0 || hasLoadedCards) {
                    val needEmthyCard = cards.size != 0
                    if (needEmthyCard) {
                        for (info in cards) {
                            updateTraceMsg(info, poiInfo, true)
                        }
                        // The more-dynamic header goes in front of the first non-empty nearby page
                        // only once per reset, since its text is recorded in seenTopicTypes.
                        if (!seenTopicTypes.contains(this.moreDynamicText)) {
                            val text = this.moreDynamicText
                            seenTopicTypes.add(text)
                            val moreCard = FollowingCard<Any>(-10088)
                            moreCard.cardInfo = TopicTitleCard(text)
                            cards.add(0, moreCard)
                        }
                    }
                    if (cachedCards != null && cachedCards.size != 0) {
                        // The last POI-feed card loses its divider only when new nearby cards, and
                        // so the header, follow it.
                        if (needEmthyCard) {
                            val lastCard = cachedCards.lastOrNull()
                            lastCard?.hideDivider = true
                        }
                        cards.addAll(0, cachedCards)
                    }
                    // Example: if the POI feed finished on its first request, initLoadOffSet is
                    // empty and the cached plus nearby cards are reported as the first page. If it
                    // paged once, initLoadOffSet holds that offset and the combined list is
                    // reported as a later page.
                    val firstPage = "" == this@NearbyPoiPresenter2.nextOffset && "" == initLoadOffSet
                    if (cards.size != 0) {
                        this@NearbyPoiPresenter2.hasLoadedCards = true
                    }
                    mView.onCardsLoaded(firstPage, cards)
                    if (lbsCards.hasMore == 0) {
                        hasMore.set(false)
                        mView.addNoMoreCard()
                    }
                    this@NearbyPoiPresenter2.nextOffset = lbsCards.offset
                } else {
                    mView.showError()
                }
                loading.set(false)
            }
                , { throwable ->
                if (isViewDetached()) {
                    return@subscribe
                }
                // The cast throws ClassCastException if the view does not implement
                // ResultListener.
                ErrorToastHelper.showError(mView as ResultListener, throwable)
                val firstPage = "" == this@NearbyPoiPresenter2.nextOffset && "" == initLoadOffSet
                // With nothing shown yet, the view switches to the empty state. Otherwise any
                // handed-over POI-feed cards are still delivered, so they are not lost with the
                // failed nearby page.
                if (!this@NearbyPoiPresenter2.hasLoadedCards) {
                    mView.showEmpty()
                } else if (cachedCards != null) {
                    mView.onCardsLoaded(firstPage, cachedCards)
                }
                mView.setEmptyState(false)
                loading.set(false)
            })
    }

    /**
     * Requests one page of the place's own feed with getLbsPoi from the current nextOffset. For a
     * precise address, later onPoiChanged calls keep paging this feed until the response reports
     * no more, then it hands over to fetchCards. For type 1 or 2, it stays on this feed for good.
     */
    private fun fetchFirstPage(poiInfo: PoiInfo) {
        Observable.fromCallable { FollowingNetApi.getLbsPoi(poiInfo.poi, poiInfo.type, this@NearbyPoiPresenter2.nextOffset, cityId) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ lbsCards ->
                if (isViewDetached()) return@subscribe
                var cards = ArrayList<FollowingCard<*>>()
                // Follow states in the response refresh the shared AttentionCache before the cards
                // are built.
                AttentionCache.getInstance().updateFromAttention(lbsCards.attentions)
                if (lbsCards.cards != null && lbsCards.cards!!.size != 0) {
                    CardDeserializeHelper.parseCards(lbsCards.cards)
                    cards.addAll(lbsCards.cards!!)
                }
                cards = buildCardList(cards, false, poiInfo)
                if (cards.size != 0) {
                    hasLoadedCards = true

                }
                // Hand-over: the offset used for this request is saved as initLoadOffSet, and
                // nextOffset is cleared so the nearby feed starts at its first page. loading stays
                // set until fetchCards finishes.
                if (lbsCards.hasMore == 0 && getPreciseAddress()) {
                    loadedOnce = true
                    val initLoadOffSet = this@NearbyPoiPresenter2.nextOffset
                    this@NearbyPoiPresenter2.nextOffset = ""
                    fetchCards(poiInfo, cards, initLoadOffSet, true)
                } else {
                    if (TextUtils.isEmpty(this@NearbyPoiPresenter2.nextOffset)) {
                        mView.setEmptyState(false)
                    }
                    val firstPage = "" == this@NearbyPoiPresenter2.nextOffset
                    if (cards.size != 0) {
                        mView.onCardsLoaded(firstPage, cards)
                    }

                    // Only a non-precise place ends paging here; a precise one leaves this feed
                    // only through the hand-over branch.
                    if (!getPreciseAddress()) {
                        if (firstPage && !hasLoadedCards) {
                            mView.showError()
                        } else if (lbsCards.hasMore == 0) {
                            hasMore.set(false)
                            mView.addNoMoreCard()
                        }
                    }
                    this@NearbyPoiPresenter2.nextOffset = lbsCards.offset
                    loading.set(false)
                }
            }) { throwable ->
                if (isViewDetached()) {
                    return@subscribe
                }
                // With a non-precise place the failure ends the call as fetchCards does. With a
                // precise one the POI feed is abandoned and the nearby feed starts with no cached
                // cards.
                if (!getPreciseAddress()) {
                    loadedOnce = false
                    ErrorToastHelper.showError(mView as ResultListener, throwable)
                    if (!hasLoadedCards) {
                        mView.showEmpty()
                    }
                    mView.setEmptyState(false)
                    loading.set(false)
                } else {
                    loadedOnce = true
                    val initLoadOffSet = this@NearbyPoiPresenter2.nextOffset
                    this@NearbyPoiPresenter2.nextOffset = ""
                    fetchCards(poiInfo, null, initLoadOffSet, true)
                }
            }
    }


    fun isViewDetached(): Boolean {
        return mView == null || mView.isViewAttached()
    }

    /**
     * Fetches the place's picture apart from the card feed and its loading guard; failures are
     * dropped by the empty error handler.
     */
    fun loadPoiPicture(poiInfo: PoiInfo) {
        Observable.fromCallable { FollowingNetApi.getPoiPic2(poiInfo.poi, poiInfo.type) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ poiPic -> if (mView != null) mView.showPoiPic(poiPic) }
            , { })
    }

    /**
     * Example: cards with topic names A, A, B give [header A, A1, A2, header B, B1], with A2's
     * divider hidden. Names already in seenTopicTypes from earlier pages get no new header.
     * isSurrounding only selects the trace tag.
     */
    private fun buildCardList(list: List<FollowingCard<*>>, isSurrounding: Boolean, poiInfo: PoiInfo): ArrayList<FollowingCard<*>> {
        val cardList = ArrayList<FollowingCard<*>>()
        if (list.size != 0) {
            for (card in list) {
                updateTraceMsg(card, poiInfo, isSurrounding)
                if (!TextUtils.isEmpty(card.getDescription()?.topicTypeName) && !TextUtils.isEmpty(card.getDescription()?.topicType) && !seenTopicTypes.contains(card.getDescription()!!.topicTypeName)) {
                    seenTopicTypes.add(card.getDescription()!!.topicTypeName!!)

                    val moreCard = FollowingCard<Any>(-10088)
                    moreCard.cardInfo = TopicTitleCard(card.getDescription()!!.topicTypeName!!)
                    val lastCard = cardList.lastOrNull()
                    lastCard?.hideDivider = true
                    cardList.add(moreCard)
                }
                cardList.add(card)
            }
        }
        return cardList
    }

    /**
     * Marks the card as a topic card and tags its trace by place type. Types 1 and 2 get city and
     * country; other places get address, or address_surrounding for nearby-feed cards.
     */
    private fun updateTraceMsg(card: FollowingCard<*>, poiInfo: PoiInfo, isSurrounding: Boolean) {
        card.setAsTopicCard()
        val pageName: String
        if (poiInfo.type == 1) {
            pageName = "city"
        } else if (poiInfo.type == 2) {
            pageName = "country"
        } else {
            pageName = if (isSurrounding) "address_surrounding" else "address"
        }
        card.commonTracemsg2 = pageName
    }

}
