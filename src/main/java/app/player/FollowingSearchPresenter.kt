/*
 * Runs a paged search. Each search call fetches one page on the io scheduler, builds the card list
 * on the main thread, hands it to the view and then advances page. loading blocks overlapping
 * requests, canLoad stops paging once a response reports no more results, and reset() clears both
 * and returns to page 0. State updates lock the FollowingSearchPresenter class object, so all
 * instances share that lock. A response is applied only while page still equals the page it was
 * started for.
 */
package app.player

import android.content.Context
import app.player.PublishContract2.Presenter
import app.player.PublishContract2.View2
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.FollowingInfoVerticalSearch
import com.bilibili.bplus.followingcard.api.entity.cardBean.SearchDynamicCountCard
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.net.FollowingNetApi
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLPeerUnverifiedException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class FollowingSearchPresenter(view: View2) :
    BaseFeedPresenter<View2>(view), Presenter {
    /**
     * The flags are atomic, and the private setters keep the same objects in place, so state
     * changes go through set() on them.
     */
    protected var loading = AtomicBoolean(false)
        private set
    protected var page = 0
    /**
     * Set to true only when a first page carries a topic, and cleared by reset(). The response's
     * own hasMore drives canLoad instead.
     */
    var hasMore = false
    protected var canLoad = AtomicBoolean(true)
        private set


    /**
     * Lets search() start again at page 0. An in-flight response for a later page, say page 2,
     * then fails its page check and is dropped.
     */
    fun reset() {
        synchronized(FollowingSearchPresenter::class.java) {
            loading.set(false)
            canLoad.set(true)
            page = 0
            hasMore = false
        }
    }

    fun search(context: Context, query: String) {
        // A call while a request is outstanding, or after the last page was reached, does nothing.
        if (!loading.get() && canLoad.get()) {
            loading.set(true)
            if (page == 0) {
                view!!.showEmpty()
            }
            // Page this request was started for; stale responses are ignored
            val requestPage = page
            Observable.fromCallable(object : Callable<FollowingInfoVerticalSearch> {


                // Reads page when the callable runs on the io thread. A null flag throws here,
                // which routes to the error handler below.
                fun loadResult(): FollowingInfoVerticalSearch? {
                    val flag = FollowingRouteHelper.getFlag(context)
                    if (flag != null) {
                        return FollowingNetApi.getVerticalSearch2(query, page, flag)
                    }
                    throw NullPointerException()
                }

                override fun call(): FollowingInfoVerticalSearch? {
                    return loadResult()
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<FollowingInfoVerticalSearch> {
                override fun call(followingInfoVerticalSearch: FollowingInfoVerticalSearch) {
                    // Only a FollowingSearchResultFragment view receives the track id, and a null
                    // trackId is passed as an empty string.
                    if (view is FollowingSearchResultFragment) {
                        (view as FollowingSearchResultFragment).setTrackId(followingInfoVerticalSearch.trackId ?: "")
                    }
                    val resultList = ArrayList<FollowingCard<*>>()
                    val topics = followingInfoVerticalSearch.topics
                    val cards = followingInfoVerticalSearch.cards
                    AttentionCache.getInstance().addUids(followingInfoVerticalSearch.attentions)
                    // A first page counts as empty when it has neither a non-null first topic nor
                    // a non-null first card. The empty view is shown and no list is delivered,
                    // though the final block still advances page.
                    if (page == 0 && (topics == null || topics.firstOrNull() == null) && (cards == null || cards.firstOrNull() == null)) {
                        synchronized(FollowingSearchPresenter::class.java) {
                            if (requestPage == page && requestPage == 0) {
                                view!!.showEmptyView()
                            }
                            FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo.FollowingReportPageInfoBuilder.create("search_result_view").setLoginStatus().setArgs1("0").setArgs2("0").build())
                        }
                    } else {
                        // Only the first page gets header cards: card type -11007 wrapping the
                        // first topic when there is one, then card type -11008 built from the
                        // query and totalCnt.
                        if (page == 0) {
                            if (topics != null && topics.firstOrNull() != null) {
                                hasMore = true
                                resultList.add(FollowingCard<Any>(-11007, topics.get(0)))
                                FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo.FollowingReportPageInfoBuilder.create("search_result_view").setLoginStatus().setArgs1("1").setArgs2(followingInfoVerticalSearch.totalCnt.toString()).build())
                            } else {
                                FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo.FollowingReportPageInfoBuilder.create("search_result_view").setLoginStatus().setArgs1("0").setArgs2(followingInfoVerticalSearch.totalCnt.toString()).build())
                            }
                            resultList.add(FollowingCard<Any>(-11008, SearchDynamicCountCard(query, followingInfoVerticalSearch.totalCnt)))
                        }
                        if (cards != null) {
                            CardDeserializeHelper.parseCards(cards)
                            for (followingCard in cards) {
                                followingCard.setAsSearchResultCard()
                            }
                            // Example: page 0 with one topic and ten cards, hasMore true, yields
                            // the topic card, the count card and the ten cards, twelve items in
                            // all. They are delivered as onSearchResult(0, list), and page then
                            // becomes 1.
                            resultList.addAll(cards)
                            if (!followingInfoVerticalSearch.hasMore) {
                                // With no more results, the last list item loses its divider. When
                                // cards is empty, that item is a header card.
                                val lastCard = resultList.lastOrNull()
                                if (lastCard != null) {
                                    lastCard.hideDivider = true
                                }
                            }
                        }
                        synchronized(FollowingSearchPresenter::class.java) {
                            if (requestPage == page) {
                                view!!.hideLoading()
                                view!!.onSearchResult(requestPage, resultList)
                            }
                        }
                    }
                    synchronized(FollowingSearchPresenter::class.java) {
                        if (requestPage == page) {
                            // Paging stops only when the response has a cards list and reports no
                            // more. A null cards list leaves canLoad set, so another page can be
                            // requested.
                            if (cards != null && !followingInfoVerticalSearch.hasMore) {
                                canLoad.set(false)
                                view!!.addNoMoreCard()
                            }
                            loading.set(false)
                            // Advances after every successful response for the current page,
                            // including an empty first page.
                            page += 1
                        }
                    }
                }
            }, object : Action1<Throwable> {
                override fun call(error: Throwable) {
                    synchronized(FollowingSearchPresenter::class.java) {
                        // Errors are shown only for a first page that is still current:
                        // SSLPeerUnverifiedException maps to showError and anything else to
                        // showErrorView. Failures on later pages show nothing.
                        if (requestPage == page && requestPage == 0) {
                            if (error is SSLPeerUnverifiedException) {
                                view!!.showError()
                            } else {
                                view!!.showErrorView()
                            }
                        }
                    }
                    // Cleared without the page check and with page unchanged, so the next search()
                    // call asks for the same page again.
                    loading.set(false)
                }
            })
        }
    }
}
