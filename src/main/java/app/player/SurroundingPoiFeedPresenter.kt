/*
 * Loads the nearby card feed around a coordinate page by page for the surrounding view.
 * loadSurroundingPois is guarded by loading and hasMore and fetches one page with getLbsNearby on
 * the io scheduler. On the main thread it parses the cards, tags them through buildCardList and
 * passes them on. nextOffset is empty at the first page and advances only on success.
 * seenTopicTypes remembers which topic headers were inserted across pages, and reset restores the
 * starting state.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.PoiLocation
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.net.ErrorToastHelper
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import java.util.concurrent.atomic.AtomicBoolean
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SurroundingPoiFeedPresenter(mView: SurroundingPoiContract.SurroundingPoiView) : BaseFeedPresenter<SurroundingPoiContract.SurroundingPoiView>(mView), SurroundingPoiContract.SurroundingPoiPresenter {
    /**
     * Set before each request and cleared when it completes, so calls arriving meanwhile are
     * ignored.
     */
    protected val loading = AtomicBoolean(false)
    protected val hasMore = AtomicBoolean(true)
    protected var nextOffset: String = ""
    private val seenTopicTypes = HashSet<String>()

    /**
     * Call before reloading; the next load then asks for the first page, and headers can appear
     * again.
     */
    fun reset() {
        loading.set(false)
        hasMore.set(true)
        nextOffset = ""
        seenTopicTypes.clear()
    }


    fun loadSurroundingPois(context: Context, poiLocation: PoiLocation) {
        if (loading.get() || !hasMore.get()) return
        loading.set(true)
        Observable.fromCallable {
            // Resolved per request on the io thread; if the !! throws, fromCallable routes it to
            // the error callback.
            val cityId = FollowingRouteHelper.getFlag(context)!!
            FollowingNetApi.getLbsNearby(poiLocation.lat, poiLocation.lng, nextOffset, cityId)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cardLbs ->
                if (isViewDetached()) return@subscribe
                if (TextUtils.isEmpty(nextOffset)) {
                    mView.setEmptyState(false)
                }
                val cards = ArrayList<FollowingCard<*>>()
                AttentionCache.getInstance().updateFromAttention(cardLbs.attentions)

                if (cardLbs.cards != null) {
                    CardDeserializeHelper.parseCards(cardLbs.cards)
                    cards.addAll(cardLbs.cards!!)
                }
                // An empty first page counts as an error. An empty later page is still delivered
                // and updates the offset.
                if ("" != nextOffset || cards.size != 0) {
                    mView.onCardsLoaded("" == nextOffset, buildCardList(cards))
                    if (cardLbs.hasMore == 0) {
                        hasMore.set(false)
                        mView.addNoMoreCard()
                    }
                    nextOffset = cardLbs.offset
                } else {
                    mView.showError()
                }
                loading.set(false)
            }) { throwable ->
                if (isViewDetached()) {
                    return@subscribe
                }
                ErrorToastHelper.showError(mView as ResultListener, throwable)
                // Only a failed first page shows the empty state. Later failures keep what is
                // shown, and the unchanged offset lets the next call retry that page.
                if ("" == nextOffset) {
                    mView.showEmpty()
                }
                mView.setEmptyState(false)
                loading.set(false)
            }
    }

    fun isViewDetached(): Boolean {
        return mView == null || mView.isViewAttached()
    }

    /**
     * Marks every card as a topic card with trace surrounding. A header card goes before the first
     * card of each topic name not seen since reset, and the entry before the header has its
     * divider hidden.
     */
    private fun buildCardList(list: List<FollowingCard<*>>): ArrayList<FollowingCard<*>> {
        val cardList = ArrayList<FollowingCard<*>>()
        for (card in list) {
            card.setAsTopicCard()
            card.commonTracemsg2 = "surrounding"
            if (!TextUtils.isEmpty(card.getDescription()?.topicTypeName) && !TextUtils.isEmpty(card.getDescription()?.topicType) && !seenTopicTypes.contains(card.getDescription()!!.topicTypeName)) {
                seenTopicTypes.add(card.getDescription()!!.topicTypeName!!)

                val moreCard = FollowingCard<Any>(-10088)
                moreCard.cardInfo = TopicTitleCard(card.getDescription()!!.topicTypeName)
                val lastCard = cardList.lastOrNull()
                lastCard?.hideDivider = true
                cardList.add(moreCard)
            }

            cardList.add(card)
        }
        return cardList
    }
}
